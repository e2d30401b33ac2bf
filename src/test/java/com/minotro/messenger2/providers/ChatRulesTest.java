/*
 * Checks small chat rules on a freshly set-up app: the GeoFire path chosen for each team number,
 * which "lvl" messages the bot answers instead of storing, the reward HTML per level, when a
 * message falls back to its send time, and which row view type ChatAdapter picks. Each test calls
 * the app classes directly and asserts on what they return or on childCount of messages.
 */
package com.minotro.messenger2.providers;

import com.minotro.messenger2.TestSupport;
import com.minotro.messenger2.adapters.ChatAdapter;
import com.minotro.messenger2.data.Levels;
import com.minotro.messenger2.models.FireMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.minotro.messenger2.TestSupport.app;
import static com.minotro.messenger2.TestSupport.childCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * The rules the chat jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
    }

    @Test
    public void geoFirePathPerTeam() {
        // Team numbers 0 and below share the plain path, and 1 to 3 each get their own team path;
        // 4 is expected to throw NullPointerException rather than fall back to the plain path.
        assertEquals("geofire", ChatProvider.getGeoFirePath(-1));
        assertEquals("geofire", ChatProvider.getGeoFirePath(0));
        assertEquals("geofire_valor", ChatProvider.getGeoFirePath(1));
        assertEquals("geofire_mystic", ChatProvider.getGeoFirePath(2));
        assertEquals("geofire_instinct", ChatProvider.getGeoFirePath(3));
        assertThrows(NullPointerException.class, () -> ChatProvider.getGeoFirePath(4));
    }

    @Test
    public void onlyASingleNumberAfterLvlIsABotCommand() {
        TestSupport.grantLocation();
        ChatProvider provider = ChatProvider.getInstance();
        TestSupport.moveTo(TestSupport.LAT, TestSupport.LNG);
        Levels.getInstance().setContext(app());

        // Case and surrounding spaces are ignored, so "  LVL 7 " counts as a bot command: nothing
        // is stored under messages, and the first message in the provider's list is the bot's
        // reply.
        provider.sendMessage("  LVL 7 ", "ann", 0);
        assertEquals(0, childCount("messages"));
        assertEquals("Messenger BOT", provider.getMessages().get(0).getUserName());

        // A number followed by more words, or a word in place of the number, is plain chat, so
        // both messages are stored and the count becomes 2.
        provider.sendMessage("lvl 5 now", "ann", 0);
        provider.sendMessage("lvl seven", "ann", 0);
        assertEquals(2, childCount("messages"));
    }

    @Test
    public void levelsTwoToTwentyHaveRewards() {
        Levels levels = Levels.getInstance();
        levels.setContext(app());
        // Levels 2 and 20 are the ends of the range with rewards, and level 0 gets the fallback
        // text. These checks pin the exact markup, so changing tags or item wording breaks them.
        assertTrue(levels.getRewardsHtml(2).contains("Rewards for level 2</h3><li>10x Normal Ball</li></ul>"));
        assertTrue(levels.getRewardsHtml(20).contains("<li>2x Lucky Egg</li></ul>"));
        assertTrue(levels.getRewardsHtml(0).contains("No rewards for this level"));
    }

    @Test
    public void serverTimestampFallsBackToTheSendTimeWhenUnset() {
        // The last argument is the server timestamp. Both 0 and 9999 give back the send time 1234,
        // while 10000 is returned unchanged.
        assertEquals(1234L, new FireMessage("a", "b", 0, 0, 1234L, 0, 0, "u", 0).getServerTimestamp());
        assertEquals(1234L, new FireMessage("a", "b", 0, 0, 1234L, 0, 0, "u", 9999L).getServerTimestamp());
        assertEquals(10000L, new FireMessage("a", "b", 0, 0, 1234L, 0, 0, "u", 10000L).getServerTimestamp());
    }

    @Test
    public void viewTypesMarkOwnRowsNegativeAndNewerApiZero() {
        // The signed-in uid is given as the sender of the first two messages, which makes them the
        // user's own rows.
        String me = com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser().getUid();
        List<FireMessage> messages = new ArrayList<>();
        messages.add(new FireMessage("t", "me", 0, 0, 1, FireMessage.TYPE_TEXT, 0, me, 0));
        messages.add(new FireMessage("t", "me", 0, 0, 1, FireMessage.TYPE_LOCATION, 0, me, 0));
        messages.add(new FireMessage("t", "bob", 0, 0, 1, FireMessage.TYPE_TEXT, 0, "bob", 0));
        messages.add(new FireMessage("t", "bob", 0, 0, 1, FireMessage.TYPE_LOCATION, 0, "bob", 0));
        messages.add(new FireMessage("t", "bot", 0, 0, 1, FireMessage.TYPE_BOT, 0, null, 0));
        messages.add(new FireMessage("t", "bob", 0, 0, 1, 2, 0, "bob", 0));
        FireMessage newer = new FireMessage("t", "bob", 0, 0, 1, FireMessage.TYPE_TEXT, 0, "bob", 0);
        // Raising minAPI above CURRENT_API is expected to give view type 0, even though this is a
        // plain text message from another user.
        newer.minAPI = FireMessage.CURRENT_API + 1;
        messages.add(newer);

        ChatAdapter adapter = new ChatAdapter(messages, app(), true);
        int[] types = new int[messages.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = adapter.getItemViewType(i);
        }
        // Expected, in order: own text -1, own location -2, others' text 1, others' location 2,
        // bot 3, then 0 both for the message with raw type 2 and for the one that needs a newer
        // API.
        assertEquals("[-1, -2, 1, 2, 3, 0, 0]", java.util.Arrays.toString(types));
    }
}
