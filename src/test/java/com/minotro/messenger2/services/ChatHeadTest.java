/*
 * Drives ChatBubbleService under Robolectric and inspects the windows it adds: at first the head
 * alone, then, after a tap, the head hidden and a ChatLayer added as a second window. The tests
 * send a message from the overlay and read it back, change name, team and radius in the settings
 * panel and check Prefs and TeamChangedEvent, and close the overlay with the back key, a minimize
 * event and a stop event. setUp stores a user and team and grants location before creating the
 * service. The open and assertClosed helpers rely on the head being the first window.
 */
package com.minotro.messenger2.services;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatSpinner;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.minotro.messenger2.R;
import com.minotro.messenger2.TestSupport;
import com.minotro.messenger2.chat.ChatLayer;
import com.minotro.messenger2.events.MinimizeChatOverlayEvent;
import com.minotro.messenger2.events.StopChatHeadEvent;
import com.minotro.messenger2.events.TeamChangedEvent;
import com.minotro.messenger2.utils.Prefs;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.Map;

import static com.minotro.messenger2.TestSupport.app;
import static com.minotro.messenger2.TestSupport.read;
import static com.minotro.messenger2.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat head and its overlay, as ChatBubbleService shows them over other apps.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatHeadTest {

    private Prefs prefs;
    private ServiceController<ChatBubbleService> controller;
    /**
     * The head view, taken as the first window once the service exists. Later window lists are
     * compared against it.
     */
    private View head;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        prefs = Prefs.getInstance();
        // Name and team are stored before the service is created, which is why the settings panel
        // shows ann and team 1 and the second tab reads valor.
        prefs.setUsername("ann");
        prefs.setTeam(1);
        TestSupport.grantLocation();
        controller = Robolectric.buildService(ChatBubbleService.class).create();
        settle();
        // The head is read only after settle, because windows().get(0) expects the service to have
        // added it by then.
        head = windows().get(0);
    }

    private static List<View> windows() {
        // Robolectric's window manager shadow lists the views that are currently added, so removed
        // windows drop out of this list.
        ShadowWindowManagerImpl windowManager = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    private ChatLayer open() {
        head.performClick();
        // The test waits one second after the tap; after that the head must be GONE and the layer
        // must be the second window.
        TestSupport.waitFor(1000);
        assertEquals(View.GONE, head.getVisibility());
        assertEquals(2, windows().size());
        return (ChatLayer) windows().get(1);
    }

    private void assertClosed() {
        // Closed means the layer window has been removed, only the head is left, and the head is
        // visible again.
        assertEquals(List.of(head), windows());
        assertEquals(View.VISIBLE, head.getVisibility());
    }

    @Test
    public void tapOpensTheChatOverlayAndCloseBringsTheHeadBack() {
        assertEquals(List.of(head), windows());
        ChatLayer layer = open();
        TabLayout tabs = (TabLayout) layer.findViewById(R.id.tabs);
        assertEquals("Public", tabs.getTabAt(0).getText());
        assertEquals("valor", tabs.getTabAt(1).getText());

        TestSupport.moveTo(TestSupport.LAT, TestSupport.LNG);
        View publicChat = ((ViewGroup) layer.findViewById(R.id.chatLayerPager)).getChildAt(0);
        ((EditText) publicChat.findViewById(R.id.chat_edittext)).setText("from the overlay");
        publicChat.findViewById(R.id.chat_send).performClick();
        settle();
        // The first child under messages is taken. On a fresh app it is the only child, so its
        // text must be the one typed into the overlay.
        Map<?, ?> message = (Map<?, ?>) ((Map<?, ?>) read("messages")).values().iterator().next();
        assertEquals("from the overlay", message.get("text"));

        layer.findViewById(R.id.close).performClick();
        settle();
        assertClosed();
    }

    @Test
    public void settingsPanelSavesNameTeamAndRadius() {
        TestSupport.Events events = new TestSupport.Events();
        ChatLayer layer = open();
        View panel = layer.findViewById(R.id.settings_container);
        layer.findViewById(R.id.settings_btn).performClick();
        // Opening and closing the panel are also checked only after a one-second wait.
        TestSupport.waitFor(1000);
        assertEquals(View.VISIBLE, panel.getVisibility());
        EditText name = (EditText) layer.findViewById(R.id.settings_username);
        assertEquals("ann", name.getText().toString());
        AppCompatSpinner team = (AppCompatSpinner) layer.findViewById(R.id.teamSpinner);
        assertEquals(1, team.getSelectedItemPosition());
        assertEquals("5km", ((TextView) layer.findViewById(R.id.radius_text)).getText().toString());

        layer.findViewById(R.id.settings_back).performClick();
        TestSupport.waitFor(1000);
        assertEquals(View.GONE, panel.getVisibility());

        layer.findViewById(R.id.settings_btn).performClick();
        TestSupport.waitFor(1000);
        // The surrounding spaces are expected to be trimmed on save, which gives zed.
        name.setText("  zed ");
        team.setSelection(3);
        ((AppCompatSeekBar) layer.findViewById(R.id.radius_seekbar)).setProgress(14);
        layer.findViewById(R.id.settings_save).performClick();
        TestSupport.waitFor(1000);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("zed", prefs.getUsername());
        assertEquals(3, prefs.getTeam());
        assertEquals(15, prefs.getGeofireRadius());
        // events is created before the overlay opens, so it catches the TeamChangedEvent posted on
        // save. The second tab then follows the new team 3 to instinct.
        assertTrue(events.has(TeamChangedEvent.class));
        assertEquals("instinct", ((TabLayout) layer.findViewById(R.id.tabs)).getTabAt(1).getText());
    }

    @Test
    public void backMinimizeAndStopCloseTheOverlay() {
        ChatLayer layer = open();
        // true means the layer consumed the back key. The overlay is closed right after, with no
        // wait.
        assertTrue(layer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertClosed();

        open();
        // A minimize event posted on the default EventBus leaves the overlay closed right after
        // the post, with no wait.
        EventBus.getDefault().post(new MinimizeChatOverlayEvent());
        assertClosed();

        open();
        EventBus.getDefault().post(new StopChatHeadEvent());
        // The stop event makes the service stop itself. After the controller destroys it, no
        // window is left, the head included.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        assertTrue(windows().isEmpty());
    }
}
