/*
 * Robolectric tests run MainActivity for a returning user on team 0 over the test database and
 * GeoFire. They check what is written under "messages" and the geofire nodes, and which rows each
 * chat page shows. Some tests seed data or prefs before calling start(), so start() is left to
 * each test, not setUp. rows() reads the text of list children that are laid out, while
 * itemCount() asks the adapter, which also counts rows off screen.
 */
package com.minotro.messenger2.providers;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.minotro.messenger2.R;
import com.minotro.messenger2.TestSupport;
import com.minotro.messenger2.activities.MainActivity;
import com.minotro.messenger2.events.TeamChangedEvent;
import com.minotro.messenger2.utils.Prefs;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.minotro.messenger2.TestSupport.LAT;
import static com.minotro.messenger2.TestSupport.LNG;
import static com.minotro.messenger2.TestSupport.childCount;
import static com.minotro.messenger2.TestSupport.moveTo;
import static com.minotro.messenger2.TestSupport.postAs;
import static com.minotro.messenger2.TestSupport.read;
import static com.minotro.messenger2.TestSupport.send;
import static com.minotro.messenger2.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat's data jobs, run from the chat screen: a second user writes through the same database
 * and GeoFire, once nearby (1 km) and once outside the 5 km radius (20 km).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatDataTest {

    /**
     * 0.009 degrees of latitude is about 1 km and 0.18 degrees about 20 km: inside and outside a 5
     * km radius, and both inside 25 km.
     */
    private static final double NEAR_LAT = LAT + 0.009;
    private static final double FAR_LAT = LAT + 0.18;

    private Prefs prefs;
    private View publicChat;
    private View teamChat;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        prefs = Prefs.getInstance();
        TestSupport.returningUser(0);
    }

    /**
     * Builds the activity and keeps pager children 0 and 1 as the public and team pages.
     */
    private void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.chatLayerPager);
        publicChat = pager.getChildAt(0);
        teamChat = pager.getChildAt(1);
        settle();
    }

    private static List<String> rows(View chat) {
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.messageText)).getText().toString());
        }
        return rows;
    }

    private static int itemCount(View chat) {
        return ((RecyclerView) chat.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void sentTextIsStoredAndReachesNearbyUsersOnly() {
        start();
        moveTo(LAT, LNG);
        // Before anything is sent, both empty-state views show on the public page.
        assertEquals(View.VISIBLE, publicChat.findViewById(R.id.no_messages).getVisibility());
        assertEquals(View.VISIBLE, publicChat.findViewById(R.id.no_messages_public).getVisibility());

        send(publicChat, "hello");

        Map<?, ?> messages = (Map<?, ?>) read("messages");
        assertEquals(1, messages.size());
        String id = (String) messages.keySet().iterator().next();
        Map<?, ?> message = (Map<?, ?>) messages.get(id);
        assertEquals("hello", message.get("text"));
        assertEquals("ann", message.get("userName"));
        // The GeoFire key joins serverTimestamp and message id with "%%%": a serverTimestamp of
        // 123 and id k1 give "123%%%k1".
        String geoKey = (String) ((Map<?, ?>) read("geofire")).keySet().iterator().next();
        assertEquals(message.get("serverTimestamp") + "%%%" + id, geoKey);
        assertEquals(List.of("hello"), rows(publicChat));
        assertEquals(View.GONE, publicChat.findViewById(R.id.no_messages).getVisibility());

        // The later timestamps sort after "hello". Bob at 1 km shows up; carl at 20 km is outside
        // the radius and never appears.
        postAs("bob-uuid", "bob", "near", NEAR_LAT, LNG, System.currentTimeMillis() + 5, "geofire");
        postAs("carl-uuid", "carl", "far", FAR_LAT, LNG, System.currentTimeMillis() + 10, "geofire");
        assertEquals(List.of("hello", "near"), rows(publicChat));
    }

    @Test
    public void startFetchesTheNewest40AndRemovesEntriesAnHourOld() {
        long now = System.currentTimeMillis();
        // 40 messages, one second apart from now back to 39 s ago, plus one 50 minutes old and one
        // 70 minutes old: 42 entries in all.
        for (int i = 0; i < 40; i++) {
            postAs("bob-uuid", "bob", "m" + i, NEAR_LAT, LNG, now - i * 1000L, "geofire");
        }
        String young = postAs("bob-uuid", "bob", "young", NEAR_LAT, LNG, now - 50 * 60000L, "geofire");
        String old = postAs("bob-uuid", "bob", "old", NEAR_LAT, LNG, now - 70 * 60000L, "geofire");
        start();
        moveTo(LAT, LNG);
        // Only the newest 40 load, so both older messages are left out.
        assertEquals(40, itemCount(publicChat));
        assertTrue(rows(publicChat).contains("m0"));

        // a second run of the query, with the server time known
        prefs.setGeofireRadius(6);
        settle();
        // After the second run the 70-minute entry is gone from geofire and the 50-minute one
        // stays. "messages" still has all 42, so only the geofire index is cleaned.
        assertEquals(40, itemCount(publicChat));
        Map<?, ?> geofire = (Map<?, ?>) read("geofire");
        assertTrue(geofire.containsKey(young));
        assertFalse(geofire.containsKey(old));
        assertEquals(42, childCount("messages"));
    }

    @Test
    public void radiusChangeRunsTheQueryAgain() {
        // Carl is 20 km away, outside the starting radius, so the list stays empty until the
        // radius grows to 25 and the query runs again.
        postAs("carl-uuid", "carl", "far", FAR_LAT, LNG, System.currentTimeMillis(), "geofire");
        start();
        moveTo(LAT, LNG);
        assertEquals(0, itemCount(publicChat));

        prefs.setGeofireRadius(25);
        settle();
        assertEquals(List.of("far"), rows(publicChat));
    }

    @Test
    public void teamChatUsesTheTeamsNodeAndFollowsATeamChange() {
        // Team 1 sends team chat to geofire_valor, so the message seeded under geofire_mystic
        // stays hidden at first.
        prefs.setTeam(1);
        postAs("bob-uuid", "bob", "mystic news", NEAR_LAT, LNG, System.currentTimeMillis(), "geofire_mystic");
        start();
        moveTo(LAT, LNG);

        send(teamChat, "valor news");
        assertEquals(1, childCount("geofire_valor"));
        assertEquals(0, childCount("geofire"));
        assertEquals(List.of("valor news"), rows(teamChat));
        // Nothing is written to the public geofire node, so the public page stays empty.
        assertEquals(0, itemCount(publicChat));

        // The pager is removed and added back to the screen, then team 2 is stored and
        // TeamChangedEvent posted. The team page then lists geofire_mystic and is titled "mystic".
        ViewPager pager = (ViewPager) teamChat.getParent();
        ViewGroup screen = (ViewGroup) pager.getParent();
        screen.removeView(pager);
        screen.addView(pager);
        prefs.setTeam(2);
        EventBus.getDefault().post(new TeamChangedEvent(2));
        settle();
        assertEquals(List.of("mystic news"), rows(teamChat));
        assertEquals("mystic", pager.getAdapter().getPageTitle(1));
    }

    @Test
    public void botAnswersLevelCommandsAtOnce() throws Exception {
        start();
        // The sleeps keep the three commands' timestamps apart. "LVL 21" shows the command is
        // matched without regard to case.
        send(publicChat, "lvl 5");
        Thread.sleep(2);
        send(publicChat, "lvl 1");
        Thread.sleep(2);
        send(publicChat, "LVL 21");

        assertEquals(List.of("Messenger BOT", "Messenger BOT", "Messenger BOT"), rows(publicChat));
        RecyclerView list = (RecyclerView) publicChat.findViewById(R.id.recyclerView);
        List<String> answers = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each bot row holds its answer as HTML loaded into a WebView, read back here through
            // its shadow.
            answers.add(shadowOf((WebView) list.getChildAt(i).findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
        }
        // Level 5 lists four rewards, while levels 1 and 21 have none. No command is written to
        // "messages", so the answers exist only locally.
        assertTrue(answers.get(0).contains("Rewards for level 5"));
        assertTrue(answers.get(0).contains("<li>20x Normal Ball</li><li>10x Potion</li><li>10x Revive</li><li>1x Incense</li>"));
        assertTrue(answers.get(1).contains("No rewards for this level"));
        assertTrue(answers.get(2).contains("No rewards for this level"));
        assertEquals(0, childCount("messages"));
    }

    /**
     * Presses the positive button of the latest confirm dialog, then settles.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void deletingAnOwnMessageRemovesItEverywhere() {
        start();
        moveTo(LAT, LNG);
        // "lvl 2" leaves a local bot row at index 0, so "oops" is the row at index 1.
        send(publicChat, "lvl 2");
        send(publicChat, "oops");
        RecyclerView list = (RecyclerView) publicChat.findViewById(R.id.recyclerView);
        list.getChildAt(1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_message_box).performClick();
        confirm();

        // Deleting clears the message from both "messages" and "geofire", and the local bot row
        // stays.
        assertEquals("Message deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Messenger BOT"), rows(publicChat));
        assertEquals(0, childCount("messages"));
        assertEquals(0, childCount("geofire"));
    }

    @Test
    public void ignoringASenderKeepsTheirMessagesOut() {
        start();
        moveTo(LAT, LNG);
        postAs("bob-uuid", "bob", "spam", NEAR_LAT, LNG, System.currentTimeMillis(), "geofire");
        RecyclerView list = (RecyclerView) publicChat.findViewById(R.id.recyclerView);
        list.getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ignore_box).performClick();
        confirm();
        assertEquals("bob is ignored", ShadowToast.getTextOfLatestToast());
        // The blacklist stores the sender's uuid, not their name.
        assertEquals(Set.of("bob-uuid"), prefs.getBlacklist());

        postAs("bob-uuid", "bob", "more spam", NEAR_LAT, LNG, System.currentTimeMillis() + 5, "geofire");
        postAs("dan-uuid", "dan", "hi", NEAR_LAT, LNG, System.currentTimeMillis() + 10, "geofire");
        // Bob's older "spam" row stays, his new message is dropped, and dan's still shows.
        assertEquals(List.of("spam", "hi"), rows(publicChat));
    }
}
