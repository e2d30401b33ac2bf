/*
 * Robolectric tests walk TutorialActivity through a name and team form and then a location step.
 * They check what lands in Prefs, which toasts show, the intent that opens MainActivity and
 * whether ChatBubbleService starts. setUp resets the app and keeps the Prefs singleton. Each test
 * then calls open() to build the activity, and the helpers next() and saveProfile() press its next
 * button. The profile must be saved before the location step, and the tutorial counts as complete
 * only once location access is granted, either beforehand or through the permission callback.
 */
package com.minotro.messenger2.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;

import com.minotro.messenger2.R;
import com.minotro.messenger2.TestSupport;
import com.minotro.messenger2.services.ChatBubbleService;
import com.minotro.messenger2.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import static com.minotro.messenger2.TestSupport.app;
import static com.minotro.messenger2.TestSupport.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    /**
     * The Prefs singleton, read back after each step to see what the tutorial stored.
     */
    private Prefs prefs;
    /**
     * Set only by open(), so every helper below needs open() to have run first.
     */
    private TutorialActivity tutorial;

    @Before
    public void setUp() throws Exception {
        // Runs before Prefs.getInstance() so each test starts from the state TestSupport resets.
        TestSupport.freshApp();
        prefs = Prefs.getInstance();
    }

    private void open() {
        // setup() takes the activity through create, start and resume. settle() then follows every
        // action so the asserts see its results.
        tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        settle();
    }

    private void next() {
        tutorial.findViewById(R.id.next).performClick();
        settle();
    }

    /**
     * Fills the name and the team spinner, then presses next; checking happens on that click, so a
     * rejected name leaves Prefs as it was.
     */
    private void saveProfile(String name, int team) {
        ((EditText) tutorial.findViewById(R.id.username_register)).setText(name);
        ((AppCompatSpinner) tutorial.findViewById(R.id.teamSpinner)).setSelection(team);
        next();
    }

    /**
     * Compares the flags with equality, so the MainActivity intent must carry exactly NEW_TASK and
     * CLEAR_TASK and no other flag.
     */
    private void assertOpensChat() {
        assertTrue(prefs.isTutorialComplete());
        Intent main = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
    }

    @Test
    public void nameTeamAndLocationCompleteTheTutorial() {
        open();
        // "ab" has 2 characters, one short of the 3 the form needs, so a toast shows and Prefs
        // keeps its defaults of "" and team 0.
        saveProfile("ab", 2);
        assertEquals("Your name needs at least 3 characters.", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getUsername());
        assertEquals(0, prefs.getTeam());

        // "abc" meets the minimum of 3, so name and team are saved, but the tutorial stays open
        // for the location step.
        saveProfile("abc", 2);
        assertEquals("abc", prefs.getUsername());
        assertEquals(2, prefs.getTeam());
        assertFalse(prefs.isTutorialComplete());

        // Location is granted before next is pressed, so no permission request is made. No overlay
        // permission is held, so the chat head stays off and no service starts.
        TestSupport.grantLocation();
        next();
        assertOpensChat();
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void heldOverlayPermissionStartsTheChatHeadAtTheEnd() {
        // Overlay permission held before open() makes the chat head switch start checked and the
        // pref start enabled.
        ShadowSettings.setCanDrawOverlays(true);
        TestSupport.grantLocation();
        open();
        assertTrue(((SwitchCompat) tutorial.findViewById(R.id.chathead_switch)).isChecked());
        assertTrue(prefs.isChatHeadEnabled());

        saveProfile("abc", 1);
        next();
        assertOpensChat();
        // With the chat head enabled, finishing the tutorial also starts ChatBubbleService and
        // shows a hint toast.
        assertEquals(ChatBubbleService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals("Tap the chat head to chat from any app.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatHeadSwitchedOffAgainIsNotStarted() {
        ShadowSettings.setCanDrawOverlays(true);
        TestSupport.grantLocation();
        open();
        ((SwitchCompat) tutorial.findViewById(R.id.chathead_switch)).setChecked(false);
        assertFalse(prefs.isChatHeadEnabled());

        saveProfile("abc", 1);
        next();
        assertOpensChat();
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void locationIsAskedForAndARefusalIsToldOf() {
        open();
        saveProfile("abc", 0);
        // Location is not granted here, so this next press asks for ACCESS_FINE_LOCATION with
        // request code 2123.
        next();
        ShadowActivity.PermissionsRequest request = shadowOf(tutorial).getLastRequestedPermission();
        assertEquals(2123, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);

        // Robolectric never answers permission requests, so the result is passed in by hand with
        // the same code. A denial shows a toast and keeps the tutorial open; a grant afterwards
        // completes it.
        tutorial.onRequestPermissionsResult(2123, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Required permission is not granted.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.isTutorialComplete());

        tutorial.onRequestPermissionsResult(2123, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertOpensChat();
    }

    @Test
    public void chatHeadSwitchAsksForTheOverlayPermission() {
        open();
        SwitchCompat chatHead = (SwitchCompat) tutorial.findViewById(R.id.chathead_switch);
        // Without overlay permission, checking the switch launches the system overlay settings
        // screen for a result with code 2121.
        chatHead.setChecked(true);
        ShadowActivity.IntentForResult asked = shadowOf(tutorial).getNextStartedActivityForResult();
        assertEquals(2121, asked.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());

        // A cancelled result while the permission is still missing turns the switch back off and
        // leaves the pref disabled.
        tutorial.onActivityResult(2121, Activity.RESULT_CANCELED, null);
        assertEquals("Required permission is not granted.", ShadowToast.getTextOfLatestToast());
        assertFalse(chatHead.isChecked());
        assertFalse(prefs.isChatHeadEnabled());

        // Once overlays can be drawn, checking the switch enables the pref straight away.
        ShadowSettings.setCanDrawOverlays(true);
        chatHead.setChecked(true);
        assertTrue(prefs.isChatHeadEnabled());
    }

    @Test
    public void updateLinkOpensTheStoreOrElseTheWebPage() {
        open();
        ShadowDialog.getLatestDialog().findViewById(R.id.playstore).performClick();
        assertEquals(Uri.parse("market://details?id=com.minotro.messenger"), shadowOf(tutorial).getNextStartedActivity().getData());

        // A second activity replaces the first. The https store page is made resolvable by a
        // registered browser, and checkActivities(true) makes unresolvable intents fail, so the
        // market link fails and the button falls back to the web page.
        open();
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.minotro.messenger"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app()).checkActivities(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.playstore).performClick();
        assertEquals(web.getData(), shadowOf(tutorial).getNextStartedActivity().getData());
    }
}
