/*
 * Abstract chat screen that inflates the chat layout, binds it, and picks its message source from
 * the subclass's getChatType: the shared open-chat provider, or a team provider for the team
 * stored in prefs. It listens to that chat provider for loaded messages and to the location
 * provider for fixes. It registers with both during setup and again on attach, and unregisters on
 * detach. The send button does double duty: with text it sends a message, and when the box is
 * empty it opens a location preview whose description is posted by sendLocation. The constructor
 * calls onFinishInflate itself, so binding and provider setup happen while the object is being
 * constructed.
 */
package com.minotro.messenger2.chat.chatviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.google.android.gms.location.LocationListener;
import com.minotro.messenger2.R;
import com.minotro.messenger2.adapters.ChatAdapter;
import com.minotro.messenger2.data.Levels;
import com.minotro.messenger2.listeners.FirebaseHelperListener;
import com.minotro.messenger2.models.FireMessage;
import com.minotro.messenger2.providers.ChatProvider;
import com.minotro.messenger2.providers.LocationProvider;
import com.minotro.messenger2.providers.TeamChatProvider;
import com.minotro.messenger2.utils.AnimationHelper;
import com.minotro.messenger2.utils.Prefs;
import com.minotro.messenger2.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class ChatView extends FrameLayout implements LocationListener, FirebaseHelperListener {
    /**
     * Supplies the username and team attached to every outgoing message, and the team used to pick
     * the team provider.
     */
    protected Prefs prefs = Prefs.getInstance();

    @BindView(R.id.background)
    ImageView background;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    public ChatAdapter adapter;
    @BindView(R.id.chat_send)
    ImageView sendButton;
    @BindView(R.id.loading_messages)
    View loadingMessages;
    @BindView(R.id.chat_edittext)
    EditText chatEditText;
    @BindView(R.id.loading_location_container)
    View loadingLocationContainer;
    @BindView(R.id.location_preview)
    ImageView locationPreview;
    @BindView(R.id.location_preview_box)
    View locationPreviewBox;
    @BindView(R.id.location_edittext)
    EditText locationEditText;
    @BindView(R.id.no_messages)
    View noMessages;
    @BindView(R.id.no_messages_public)
    TextView noMessagesPublic;
    @BindView(R.id.no_messages_team)
    TextView noMessagesTeam;
    @BindView(R.id.chat_send_box)
    View chatSendBox;
    @BindView(R.id.no_team)
    View noTeam;

    private Context context;
    private ChatProvider chatProvider;
    private String chatType;
    private LocationProvider locationProvider;

    /**
     * Captured when the location preview opens. sendLocation posts this fix, not any newer one
     * reported while the preview is shown.
     */
    Location lastLocation;

    public ChatView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.chat_view, this);
        // The inflater does not call onFinishInflate on the root view passed in, so it is called
        // here. That means the subclass's getChatType runs before the subclass constructor body.
        onFinishInflate();
    }

    /**
     * Only the key-down of Enter is consumed. Enter with an empty box is consumed without sending,
     * so unlike the send button it never opens the location preview; every other key returns false
     * and reaches the EditText.
     */
    final boolean handleKeyEvent(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (!chatEditText.getText().toString().isEmpty()) {
                    onSendMessage();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Called from onFinishInflate during construction; it must return "open_chat" or "team_chat"
     * to select a provider.
     */
    abstract String getChatType();

    /**
     * The same drawable backs both the message box and the location preview box, so the two match.
     */
    public void setSendBoxBackground(Drawable background) {
        chatSendBox.setBackgroundDrawable(background);
        locationPreviewBox.setBackgroundDrawable(background);
    }

    /**
     * Hides the loading spinner on every load. An empty list shows the empty-state view with the
     * text that fits this chat type.
     */
    @Override
    public void onMessagesLoaded(List<FireMessage> messages) {
        loadingMessages.setVisibility(GONE);
        if (messages.size() == 0) {
            switch (chatType) {
                case "open_chat":
                    noMessagesPublic.setVisibility(View.VISIBLE);
                    noMessagesTeam.setVisibility(View.GONE);
                    break;
                case "team_chat":
                    noMessagesPublic.setVisibility(View.GONE);
                    noMessagesTeam.setVisibility(View.VISIBLE);
                    break;
            }
            noMessages.setVisibility(View.VISIBLE);
        } else {
            noMessages.setVisibility(View.GONE);
            int scrollOffset = recyclerView.computeVerticalScrollOffset();
            int scrollExtent = recyclerView.computeVerticalScrollExtent();
            int scrollRange = recyclerView.computeVerticalScrollRange();
            // Measured before setMessages, so it reflects the position in the old list. For
            // example, offset 900, extent 100 and range 1000 give 100 * 900 / 900 = 100, so the
            // list scrolls to the newest message. At 99.9% the int cast truncates to 99 and the
            // position is left alone.
            int percentage = (int) (100.0 * scrollOffset / (float) (scrollRange - scrollExtent));
            adapter.setMessages(messages);
            // Keep the list pinned to the newest message when it was scrolled to the bottom
            if (percentage == 100 || percentage < 0) {
                recyclerView.scrollToPosition(messages.size() - 1);
            }
        }
    }

    /**
     * Replaces the adapter with one over a new empty list; messages appear again on the next
     * onMessagesLoaded.
     */
    protected void initAdapter(boolean isPublicChat) {
        adapter = new ChatAdapter(new ArrayList<>(), context, isPublicChat);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Slides the preview out, clears the description and hides the keyboard only if the
     * description had focus. sendLocation reuses this to close the preview after posting.
     */
    @OnClick(R.id.location_send_cancel)
    protected void cancelLocationSend() {
        AnimationHelper.hideView(Techniques.SlideOutDown, 400L, locationPreviewBox);
        locationEditText.setText("");
        if (locationEditText.hasFocus()) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(locationEditText.getWindowToken(), 0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listens again after a detach. Both providers keep their listeners in sets, so on the first
        // attach this view is not added twice.
        chatProvider.addListener(this);
        locationProvider.addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (chatProvider != null) chatProvider.removeListener(this);
        if (locationProvider != null) locationProvider.removeListener(this);
        super.onDetachedFromWindow();
    }

    /**
     * Binding must come first because every later step touches bound fields. chatType must be
     * known before the provider switch, and the provider before the adapter, which starts from
     * that provider's current messages.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        chatType = getChatType();
        sendButton.setBackgroundResource(R.drawable.ic_add_location_white_24dp);
        switch (chatType) {
            case "open_chat":
                chatProvider = ChatProvider.getInstance();
                break;
            case "team_chat":
                chatProvider = TeamChatProvider.forTeam(prefs.getTeam());
                break;
        }
        adapter = new ChatAdapter(chatProvider.getMessages(), context, chatType == "open_chat");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // addListener returns the provider, so the same call registers this view and stores the
        // reference that onDetachedFromWindow unregisters.
        locationProvider = LocationProvider.getInstance().addListener(this);
        chatProvider.addListener(this);
        chatEditText.setOnKeyListener((v, keyCode, event) -> handleKeyEvent(v, keyCode, event));
        sendButton.setBackgroundResource(R.drawable.ic_add_location_white_24dp);
        // Swaps the send button icon: an empty box shows the location icon because a tap then
        // opens the location preview, and any text shows the send icon.
        chatEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    sendButton.setBackgroundResource(R.drawable.ic_add_location_white_24dp);
                } else {
                    sendButton.setBackgroundResource(R.drawable.ic_send_white_24dp);
                }
            }
        });
        // The spinner is shown only when the provider has nothing cached yet; onMessagesLoaded
        // hides it.
        if (chatProvider.getMessages().size() == 0) loadingMessages.setVisibility(View.VISIBLE);
    }

    /**
     * Null fixes are ignored. The first real fix hides the location loading container and gives
     * the adapter a location.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            adapter.setLocation(location);
            loadingLocationContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Sends and clears the text when there is any. An empty box opens the location preview
     * instead.
     */
    @OnClick(R.id.chat_send)
    protected void onSendMessage() {
        String text = chatEditText.getText().toString();
        if (!text.isEmpty()) {
            chatEditText.setText("");
            Levels.getInstance().setContext(context);
            chatProvider.sendMessage(text, prefs.getUsername(), prefs.getTeam());
        } else {
            // An empty message means the user wants to share the current location
            lastLocation = LocationProvider.getInstance().getLastKnownLocation();
            // With no known fix, the user gets a toast and the preview stays closed, leaving
            // lastLocation null.
            if (lastLocation == null) {
                Toast.makeText(context, context.getString(R.string.cant_find_location), Toast.LENGTH_LONG).show();
                return;
            }
            AnimationHelper.showView(Techniques.SlideInUp, 400L, locationPreviewBox);
            // The preview image is a map loaded by Glide from a URL built from the fix's latitude
            // and longitude.
            Glide.with(context)
                    .load(Utils.getMapUrl(lastLocation.getLatitude(), lastLocation.getLongitude())).into(locationPreview);
            locationEditText.requestFocus();
        }

    }

    /**
     * Posts lastLocation, captured when the preview opened, with a description that may be empty,
     * then closes and clears the preview.
     */
    @OnClick(R.id.send_location)
    protected void sendLocation() {
        String description = locationEditText.getText().toString();
        Log.d("ChatView", "send loc with desc: " + description);
        chatProvider.postMessage(lastLocation, prefs.getUsername(), prefs.getTeam(), description);
        cancelLocationSend();
    }

    @OnClick(R.id.share_app)
    protected void shareApp() {
        Intent sendIntent = new Intent();
        // NEW_TASK allows the share chooser to start even when context is not an activity.
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey chat with me on Messenger for GO at: https://play.google.com/store/apps/details?id=" + context.getPackageName());
        sendIntent.setType("text/plain");
        context.startActivity(sendIntent);
    }
}
