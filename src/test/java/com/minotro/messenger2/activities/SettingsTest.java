/*
 * Drives SettingsActivity through Robolectric for user ann of team 1. It covers the username
 * dialog, the team spinner and radius seek bar, the chat head switch with its overlay permission,
 * and the version label, licences and up navigation. Each test starts from fresh singletons and a
 * screen already set up and settled. TestSupport.Events records what the screen posts on the
 * EventBus, so the tests check both the stored prefs and the events the chat providers receive.
 */
package com.minotro.messenger2.activities;

import android.content.DialogInterface;
import android.provider.Settings;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.minotro.messenger2.R;
import com.minotro.messenger2.TestSupport;
import com.minotro.messenger2.events.GeofireRadiusChangedEvent;
import com.minotro.messenger2.events.StopChatHeadEvent;
import com.minotro.messenger2.events.TeamChangedEvent;
import com.minotro.messenger2.services.ChatBubbleService;
import com.minotro.messenger2.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import static com.minotro.messenger2.TestSupport.app;
import static com.minotro.messenger2.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Prefs prefs;
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        prefs = Prefs.getInstance();
        prefs.setUsername("ann");
        prefs.setTeam(1);
        // setup takes the activity through resume, so the views already show the stored name and
        // team.
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        settings = controller.get();
        settle();
    }

    /**
     * Depth-first search that returns the first view of the type, the root included, or null if
     * there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void usernameDialogSavesTheTrimmedName() {
        assertEquals("ann", ((TextView) settings.findViewById(R.id.username)).getText().toString());
        settings.findViewById(R.id.username_box).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = (EditText) dialog.findViewById(R.id.edit_username);
        assertEquals("ann", edit.getText().toString());
        // The surrounding spaces check that the dialog trims the name before saving it.
        edit.setText("  zed  ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        // Both the stored name and the screen's label must show the trimmed name.
        assertEquals("zed", prefs.getUsername());
        assertEquals("zed", ((TextView) settings.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void teamAndRadiusAreSavedWhenTheScreenStops() {
        TestSupport.Events events = new TestSupport.Events();
        AppCompatSeekBar radius = (AppCompatSeekBar) settings.findViewById(R.id.radius_seekbar);
        // Progress runs from 0 to 49 and stands for the radius minus one. Prefs' range of 1 to 50
        // and default of 5 give max 49 and progress 4; below, progress 9 shows as 10km.
        assertEquals(49, radius.getMax());
        assertEquals(4, radius.getProgress());
        assertEquals("5km", ((TextView) settings.findViewById(R.id.radius_text)).getText().toString());

        ((AppCompatSpinner) settings.findViewById(R.id.teamSpinner)).setSelection(2);
        radius.setProgress(9);
        assertEquals("10km", ((TextView) settings.findViewById(R.id.radius_text)).getText().toString());
        // Moving the controls saves nothing yet; the team stays 1 until the screen stops.
        assertEquals(1, prefs.getTeam());

        // Stopping saves both values. The indexes show the radius event is posted first, then the
        // team event.
        controller.pause().stop();
        assertEquals(2, prefs.getTeam());
        assertEquals(10, prefs.getGeofireRadius());
        assertEquals(2, ((TeamChangedEvent) events.posted.get(1)).getTeam());
        assertEquals(10, ((GeofireRadiusChangedEvent) events.posted.get(0)).getRadius());

        events.posted.clear();
        // A second stop with nothing changed posts no event at all.
        controller.start().resume().pause().stop();
        assertTrue(events.posted.isEmpty());
    }

    @Test
    public void chatHeadSwitchStartsAsksForOrStopsTheChatHead() {
        TestSupport.Events events = new TestSupport.Events();
        View row = settings.findViewById(R.id.enable_chathead_box);
        // Without the overlay permission, the click asks for it by starting the system settings
        // screen for a result.
        row.performClick();
        settle();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(settings).getNextStartedActivityForResult().intent.getAction());
        // 2121 is the overlay request code and result 0 is a cancel. With canDrawOverlays still
        // false, the screen shows a toast, leaves the switch off and posts StopChatHeadEvent.
        settings.onActivityResult(2121, 0, null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Required permission is not granted."));
        assertFalse(prefs.isChatHeadEnabled());
        assertTrue(events.has(StopChatHeadEvent.class));

        // Once the app may draw overlays, a click turns the switch on and starts ChatBubbleService
        // right away. A second click turns it off and posts the stop event.
        ShadowSettings.setCanDrawOverlays(true);
        events.posted.clear();
        row.performClick();
        settle();
        assertTrue(prefs.isChatHeadEnabled());
        assertEquals(ChatBubbleService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        row.performClick();
        settle();
        assertFalse(prefs.isChatHeadEnabled());
        assertTrue(events.has(StopChatHeadEvent.class));
    }

    @Test
    public void versionLicencesAndUpNavigation() {
        assertEquals("Version 2.0", ((TextView) settings.findViewById(R.id.version)).getText().toString());

        // The info item opens a dialog whose WebView loads the licences page from the app's
        // assets.
        shadowOf(settings).clickMenuItem(R.id.action_info);
        WebView licences = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        assertEquals("file:///android_asset/licenses.html", shadowOf(licences).getLastLoadedUrl());

        // clickMenuItem returns true because the activity handles home. The activity's parent is
        // MainActivity.
        assertTrue(shadowOf(settings).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(settings).getComponent().getClassName());
    }
}
