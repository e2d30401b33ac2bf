/*
 * Robolectric tests open MainActivity for a returning user and take the public and team chat pages
 * from the pager's children 0 and 1. TestSupport helpers set the device location, send from a
 * page, post messages as other users and read the database. The tests check the location sharing
 * flow, how each kind of row looks, the long-press menus and the intents sent out for maps, links
 * and sharing. Two tests bind a ChatAdapter by hand onto a bare FrameLayout to look at one row
 * without the list.
 */
package com.minotro.messenger2.chat;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.minotro.messenger2.R;
import com.minotro.messenger2.TestSupport;
import com.minotro.messenger2.activities.MainActivity;
import com.minotro.messenger2.adapters.ChatAdapter;
import com.minotro.messenger2.events.MinimizeChatOverlayEvent;
import com.minotro.messenger2.models.FireMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.minotro.messenger2.TestSupport.LAT;
import static com.minotro.messenger2.TestSupport.LNG;
import static com.minotro.messenger2.TestSupport.app;
import static com.minotro.messenger2.TestSupport.moveTo;
import static com.minotro.messenger2.TestSupport.read;
import static com.minotro.messenger2.TestSupport.send;
import static com.minotro.messenger2.TestSupport.settle;
import static com.minotro.messenger2.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat screen: sharing a location, the message rows, their menus and links.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ChatScreenTest {

    /**
     * 0.009 degrees of latitude is about 1.0 km north of LAT, which is why other users' rows read
     * "1.0 km".
     */
    private static final double NEAR_LAT = LAT + 0.009;

    private MainActivity activity;
    private View publicChat;
    private View teamChat;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        TestSupport.returningUser(1);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.chatLayerPager);
        publicChat = pager.getChildAt(0);
        teamChat = pager.getChildAt(1);
        settle();
    }

    /**
     * findViewHolderForAdapterPosition returns null for positions not laid out, so this only works
     * for rows on screen; the tall h2000dp screen config leaves room for them.
     */
    private static View row(View chat, int position) {
        return ((RecyclerView) chat.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds a message from bob at NEAR_LAT and LNG, using the same timestamp for both time
     * arguments.
     */
    private static FireMessage message(String text, int type, String uuid, long timestamp) {
        return new FireMessage(text, "bob", NEAR_LAT, LNG, timestamp, type, 2, uuid, timestamp);
    }

    /**
     * An empty send opens the location preview once a location is known. The description is typed,
     * send_location is pressed, and the wait lets the preview close.
     */
    private void shareLocation(String description) {
        send(publicChat, "");
        ((EditText) publicChat.findViewById(R.id.location_edittext)).setText(description);
        publicChat.findViewById(R.id.send_location).performClick();
        TestSupport.waitFor(1000);
    }

    @Test
    public void sharingALocationPostsItWithItsDescription() {
        // With no location yet, an empty send shows a toast and the preview stays hidden.
        send(publicChat, "");
        assertEquals("Your location is not known yet.", ShadowToast.getTextOfLatestToast());
        View preview = publicChat.findViewById(R.id.location_preview_box);
        assertEquals(View.GONE, preview.getVisibility());

        moveTo(LAT, LNG);
        // After moveTo, the same empty send opens the preview instead of posting text.
        send(publicChat, "");
        assertEquals(View.VISIBLE, preview.getVisibility());
        EditText description = (EditText) publicChat.findViewById(R.id.location_edittext);
        description.setText("x");
        // Cancelling hides the preview, clears the typed description and writes nothing, so
        // "messages" is still null.
        publicChat.findViewById(R.id.location_send_cancel).performClick();
        TestSupport.waitFor(1000);
        assertEquals(View.GONE, preview.getVisibility());
        assertEquals("", description.getText().toString());
        assertNull(read("messages"));

        shareLocation("fountain");
        // Only one message exists, so the first value is the shared location. Numbers come back as
        // Long, hence 1L for the type, and the latitude is the sender's own LAT.
        Map<?, ?> messages = (Map<?, ?>) read("messages");
        Map<?, ?> message = (Map<?, ?>) messages.values().iterator().next();
        assertEquals("fountain", message.get("text"));
        assertEquals(1L, message.get("type"));
        assertEquals(LAT, (Double) message.get("latitude"), 1e-9);
        assertEquals(View.GONE, preview.getVisibility());
        assertEquals("fountain", text(row(publicChat, 0), R.id.messageText));
    }

    @Test
    public void everyKindOfRowShowsItsViews() throws Exception {
        moveTo(LAT, LNG);
        send(publicChat, "hello");
        Thread.sleep(2);
        shareLocation("fountain");
        long now = System.currentTimeMillis();
        TestSupport.post(message("hi ann", FireMessage.TYPE_TEXT, "bob-uuid", now + 10), "geofire");
        TestSupport.post(message("over here", FireMessage.TYPE_LOCATION, "bob-uuid", now + 20), "geofire");
        Thread.sleep(30);
        send(publicChat, "lvl 3");
        FireMessage newer = message("from the future", FireMessage.TYPE_TEXT, "cat-uuid", System.currentTimeMillis() + 10);
        // A minAPI one above CURRENT_API makes cat's message unreadable to this version, so it
        // shows as the placeholder row checked below.
        newer.minAPI = FireMessage.CURRENT_API + 1;
        newer.userName = "cat";
        TestSupport.post(newer, "geofire");

        View ownText = row(publicChat, 0);
        // The sender's own text row shows "You", the text and a relative time, with the team icon
        // visible.
        assertEquals(List.of("You", "hello", "0 minutes ago"), texts(ownText));
        assertEquals(View.VISIBLE, ownText.findViewById(R.id.teamIcon).getVisibility());
        View ownLocation = row(publicChat, 1);
        // The sender's own location row shows the description and map image in place of the player
        // info block.
        assertEquals(List.of("fountain", "0 minutes ago"), texts(ownLocation));
        assertEquals(View.VISIBLE, ownLocation.findViewById(R.id.map_image).getVisibility());
        assertEquals(View.GONE, ownLocation.findViewById(R.id.playerInfo).getVisibility());
        View otherText = row(publicChat, 2);
        // Another user's text row adds their name and distance, here 1.0 km from NEAR_LAT.
        assertEquals(List.of("bob", "1.0 km", "hi ann", "0 minutes ago"), texts(otherText));
        View otherLocation = row(publicChat, 3);
        assertEquals(List.of("over here", "0 minutes ago"), texts(otherLocation));
        assertEquals(View.VISIBLE, otherLocation.findViewById(R.id.map_image).getVisibility());
        assertEquals("1.0 km", text(otherLocation, R.id.distance));
        // The "lvl 3" command adds a bot row answering with level rewards.
        assertEquals(List.of("Messenger BOT", "Level rewards"), texts(row(publicChat, 4)).subList(0, 2));
        View placeholder = row(publicChat, 5);
        // The placeholder is shown as coming from "GO Messenger" at distance "here" and names cat
        // in its text.
        assertEquals("GO Messenger", text(placeholder, R.id.username));
        assertEquals("here", text(placeholder, R.id.distance));
        assertEquals("cat sent something this version can't show. Please update the app.", text(placeholder, R.id.messageText));

        // Public rows use the default bubble colour, a team row posted to geofire_valor takes
        // team_red, and the public row keeps the default after that.
        int defaultColour = ContextCompat.getColor(activity, R.color.otherSpeachBubbleColor);
        assertEquals(defaultColour, bubbleColour(otherText));
        TestSupport.post(message("team hi", FireMessage.TYPE_TEXT, "bob-uuid", now + 50), "geofire_valor");
        assertEquals(ContextCompat.getColor(activity, R.color.team_red), bubbleColour(row(teamChat, 0)));
        assertEquals(defaultColour, bubbleColour(otherText));
    }

    /**
     * Reads the default colour of the bubble's GradientDrawable; any other background type throws
     * ClassCastException.
     */
    private static int bubbleColour(View row) {
        return ((GradientDrawable) row.findViewById(R.id.background).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void rowWithoutAKnownLocationShowsUnknownDistance() {
        // setUp never calls moveTo, so the device location is unknown and the row's distance reads
        // "unknown distance".
        List<FireMessage> messages = new ArrayList<>();
        messages.add(message("hi", FireMessage.TYPE_TEXT, "bob-uuid", 100000L));
        ChatAdapter adapter = new ChatAdapter(messages, activity, true);
        FrameLayout parent = new FrameLayout(activity);
        // The view type of position 0 is passed so the holder gets the layout that
        // onBindViewHolder expects for that message.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        assertEquals("unknown distance", text(holder.itemView, R.id.distance));
    }

    @Test
    public void ownMenuCopiesAndRefusesToDeleteWithoutAKey() {
        // The message's uuid is the signed-in user's uid, so long-press opens the menu for one's
        // own message.
        String me = FirebaseAuth.getInstance().getCurrentUser().getUid();
        List<FireMessage> messages = new ArrayList<>();
        messages.add(new FireMessage("mine", "ann", LAT, LNG, 100000L, FireMessage.TYPE_TEXT, 1, me, 100000L));
        ChatAdapter adapter = new ChatAdapter(messages, activity, true);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);

        holder.itemView.performLongClick();
        assertEquals("Message from ann", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        // The dialog is not shown as a system alert window.
        assertNotEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, ShadowDialog.getLatestDialog().getWindow().getAttributes().type);
        ShadowDialog.getLatestDialog().findViewById(R.id.copy_message_box).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("mine", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        holder.itemView.performLongClick();
        // The message was only built in memory and never written, so it has no database key and
        // delete shows the error toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_message_box).performClick();
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherMenuCopiesAndOffersToIgnoreTheSender() {
        // A message from bob is posted to the public node, so long-press opens the menu for
        // someone else's message.
        moveTo(LAT, LNG);
        TestSupport.post(message("their words", FireMessage.TYPE_TEXT, "bob-uuid", System.currentTimeMillis()), "geofire");
        row(publicChat, 0).performLongClick();
        assertEquals("Ignore bob", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ignore_text)).getText().toString());
        assertNotEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, ShadowDialog.getLatestDialog().getWindow().getAttributes().type);
        ShadowDialog.getLatestDialog().findViewById(R.id.copy_message_box).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("their words", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void mapsLinksAndSharingOpenOutside() {
        // Collects what is posted to the event bus, so the test can check that the overlay was
        // asked to minimise.
        TestSupport.Events events = new TestSupport.Events();
        moveTo(LAT, LNG);
        long now = System.currentTimeMillis();
        TestSupport.post(message("look", FireMessage.TYPE_LOCATION, "bob-uuid", now), "geofire");
        TestSupport.post(message("see www.example.com", FireMessage.TYPE_TEXT, "bob-uuid", now + 10), "geofire");

        // No app yet resolves the maps intent, so the first tap starts nothing.
        row(publicChat, 0).findViewById(R.id.map_image).performClick();
        assertNull(shadowOf(app()).getNextStartedActivity());
        // The geo URI points at the sender's position, NEAR_LAT and LNG, labelled "(Me)", and
        // targets the Google Maps package. Registering that exact intent lets the second tap start
        // it.
        Uri geo = Uri.parse("geo:" + NEAR_LAT + "," + LNG + "?q=" + NEAR_LAT + "," + LNG + "(Me)");
        Intent maps = new Intent(Intent.ACTION_VIEW, geo).setPackage("com.google.android.apps.maps");
        ResolveInfo mapsApp = new ResolveInfo();
        mapsApp.activityInfo = new ActivityInfo();
        mapsApp.activityInfo.packageName = "com.google.android.apps.maps";
        mapsApp.activityInfo.name = "Maps";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(maps, mapsApp);
        row(publicChat, 0).findViewById(R.id.map_image).performClick();
        assertEquals(geo, shadowOf(app()).getNextStartedActivity().getData());
        assertTrue(events.has(MinimizeChatOverlayEvent.class));

        // Cleared so the next check only sees events from the link click.
        events.posted.clear();
        TextView link = (TextView) row(publicChat, 1).findViewById(R.id.messageText);
        URLSpan span = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class)[0];
        assertTrue(span instanceof ChatAdapter.DefensiveURLSpan);
        span.onClick(link);
        assertEquals(Uri.parse("http://www.example.com"), shadowOf(app()).getNextStartedActivity().getData());
        assertTrue(events.has(MinimizeChatOverlayEvent.class));

        // The share button sends ACTION_SEND with non-empty text ending in the store link for the
        // messenger2 package.
        publicChat.findViewById(R.id.share_app).performClick();
        Intent share = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.minotro.messenger2"));
        assertFalse(share.getStringExtra(Intent.EXTRA_TEXT).isEmpty());
    }
}
