/*
 * Renders a list of chat messages in a RecyclerView, choosing among text, location, bot and
 * placeholder rows by a signed view-type code. getItemViewType turns each message's type and
 * sender into that code, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills the row and wires long-press menus: copy or delete for the signed-in user's messages, copy
 * or ignore for others. Map taps hand the coordinates to a maps app, and link spans are swapped
 * for spans that post a MinimizeChatOverlayEvent before opening the link. Binding and the dialog
 * actions share the message list, the optional viewer location and the Prefs team.
 */
package com.minotro.messenger2.adapters;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.minotro.messenger2.R;
import com.minotro.messenger2.adapters.viewHolders.BotMessageTextViewHolder;
import com.minotro.messenger2.adapters.viewHolders.OtherMessageLocationViewHolder;
import com.minotro.messenger2.adapters.viewHolders.OtherMessageTextViewHolder;
import com.minotro.messenger2.adapters.viewHolders.OwnMessageLocationViewHolder;
import com.minotro.messenger2.adapters.viewHolders.OwnMessageTextViewHolder;
import com.minotro.messenger2.events.MinimizeChatOverlayEvent;
import com.minotro.messenger2.models.FireMessage;
import com.minotro.messenger2.providers.ChatProvider;
import com.minotro.messenger2.providers.TeamChatProvider;
import com.minotro.messenger2.utils.Prefs;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    /**
     * Held by reference, so setMessages and deleteMessage change what every position-based method
     * reads, and deleteMessage's removal acts on the list the caller passed in.
     */
    private List<FireMessage> messages;
    private Context context;
    /**
     * When true, other users' bubbles get team -1 instead of the team saved in Prefs.
     */
    private boolean forceDefaultTeam;

    public void setMessages(List<FireMessage> messages) {
        this.messages = messages;
        // Full refresh, because the new list may differ at any position.
        notifyDataSetChanged();
    }

    public ChatAdapter(List<FireMessage> messages, Context context, boolean forceDefaultTeam) {
        Log.d("dana", "init ChatAdapter " + forceDefaultTeam);
        this.messages = messages;
        // The wrapped context is used for resources, dialogs and started activities; the inflater
        // below is built from the unwrapped context.
        this.context = CalligraphyContextWrapper.wrap(context);
        this.forceDefaultTeam = forceDefaultTeam;
        // prefs is declared further down the class; field order does not affect this assignment.
        this.prefs = Prefs.getInstance();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Maps a team constant to its drawable; any other index gives null, which is passed on to the
     * view holders as is.
     */
    private Drawable getTeamIcon(int index) {
        Drawable icon = null;
        switch (index) {
            case FireMessage.TEAM_INSTINCT:
                icon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.yellow_star, null);
                break;

            case FireMessage.TEAM_MYSTIC:
                icon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.blue_check, null);
                break;

            case FireMessage.TEAM_VALOR:
                icon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.red_flame, null);
                break;

            default:
                break;
        }

        return icon;
    }

    @Override
    public int getItemCount() {
        // messages must be non-null here and in every position-based method.
        return messages.size();
    }

    // 0 marks an unsupported message; negative view types mark the current user's own messages.
    @Override
    public int getItemViewType(int position) {
        FireMessage message = messages.get(position);
        // A message that needs a newer API than this build supports gets type 0 and is bound as a
        // placeholder.
        if (message.getMinAPI() > FireMessage.CURRENT_API) {
            return 0;
        } else {
            // Starting at 0 means an unrecognised type also falls to the placeholder path, and 0
            // stays 0 after the sign flip.
            int multiplier = 0;

            switch (message.type) {
                case FireMessage.TYPE_TEXT:
                    multiplier = 1;
                    break;

                case FireMessage.TYPE_LOCATION:
                    multiplier = 2;
                    break;

                case FireMessage.TYPE_BOT:
                    multiplier = 3;
                    break;
            }

            // Sign flip example: a text message (1) sent by the signed-in user becomes -1. With no
            // signed-in user or no uuid, the message is treated as someone else's.
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            String uuid = message.getUuid();
            // matches treats the user id as a regular expression and requires the whole uuid to
            // match it.
            if (uuid != null && user != null && message.getUuid().matches(user.getUid())) {
                multiplier *= -1;
            }

            return multiplier;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // Cases mirror getItemViewType: -1 and -2 are own text and location, 1 and 2 are others'
        // text and location, 3 is bot. Code 0 and any other code fall to the other-user text
        // layout, which the placeholder binding casts to.
        switch (viewType) {
            case -1:
                holder = new OwnMessageTextViewHolder(inflater.inflate(R.layout.item_own_message_layout, parent, false));
                break;

            case -2:
                holder = new OwnMessageLocationViewHolder(inflater.inflate(R.layout.item_own_loaction_message, parent, false));
                break;

            case 1:
                holder = new OtherMessageTextViewHolder(inflater.inflate(R.layout.item_other_message_layout, parent, false));
                break;

            case 2:
                holder = new OtherMessageLocationViewHolder(inflater.inflate(R.layout.item_other_location_layout, parent, false));
                break;

            case 3:
                holder = new BotMessageTextViewHolder(inflater.inflate(R.layout.item_bot_message_layout, parent, false));
                break;

            default:
                holder = new OtherMessageTextViewHolder(inflater.inflate(R.layout.item_other_message_layout, parent, false));
                break;
        }

        return holder;
    }

    /**
     * Supplies the team for bubbles and for deletion, and receives ignored uuids.
     */
    private Prefs prefs;
    /**
     * Handed to other users' view holders; stays null until setLocation. setLocation triggers no
     * refresh, so rows already bound keep the old value until they are rebound.
     */
    private Location location = null;

    public void setLocation(Location loc) {
        this.location = loc;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FireMessage currentMessage = messages.get(position);
        int teamIndex = currentMessage.team;
        Drawable teamIcon = getTeamIcon(teamIndex);
        // Stays null for the first row; the holders receive it alongside the current message.
        FireMessage previousMessage = null;
        if (position - 1 >= 0) {
            previousMessage = messages.get(position - 1);
        }

        // The view type is recomputed here, so each case's cast matches the layout that
        // onCreateViewHolder chose for the same code.
        switch (getItemViewType(position)) {
            case 1:
                OtherMessageTextViewHolder otherMessageTextViewHolder = (OtherMessageTextViewHolder) holder;
                setOtherLongClickListener(otherMessageTextViewHolder.itemView, currentMessage);
                setOtherLongClickListener(otherMessageTextViewHolder.getMessageText(), currentMessage);

                int bubbleTeam;
                // -1 is passed when forceDefaultTeam is set; otherwise the team saved in Prefs is
                // passed.
                if (forceDefaultTeam) {
                    bubbleTeam = -1;
                } else {
                    bubbleTeam = prefs.getTeam();
                }

                otherMessageTextViewHolder.populate(currentMessage, teamIcon, previousMessage, context, location, bubbleTeam);
                // Runs after populate, so the spans it rewrites are the ones populate has just set
                // on the text.
                makeUrlSpansDefensive(otherMessageTextViewHolder.getMessageText());
                break;

            case 2:
                OtherMessageLocationViewHolder otherMessageLocationViewHolder = (OtherMessageLocationViewHolder) holder;
                setOtherLongClickListener(otherMessageLocationViewHolder.itemView, currentMessage);
                setOtherLongClickListener(otherMessageLocationViewHolder.getMessage(), currentMessage);

                // bubbleTeam was declared in case 1; all switch cases share one scope, so it is
                // reused here.
                if (forceDefaultTeam) {
                    bubbleTeam = -1;
                } else {
                    bubbleTeam = prefs.getTeam();
                }

                otherMessageLocationViewHolder.populate(currentMessage, teamIcon, previousMessage, context, location, bubbleTeam);
                // The lambda captures this row's message, so a tap opens the coordinates of the
                // message bound last.
                otherMessageLocationViewHolder.getMapImage().setOnClickListener(view -> openMessageLocation(currentMessage, view));
                makeUrlSpansDefensive(otherMessageLocationViewHolder.getMessage());
                break;

            case -1:
                OwnMessageTextViewHolder ownMessageTextViewHolder = (OwnMessageTextViewHolder) holder;
                setOwnLongClickListener(ownMessageTextViewHolder.itemView, currentMessage);
                setOwnLongClickListener(ownMessageTextViewHolder.getMessageText(), currentMessage);
                ownMessageTextViewHolder.bindMessage(currentMessage, teamIcon, previousMessage, context);
                makeUrlSpansDefensive(ownMessageTextViewHolder.getMessageText());
                break;

            case -2:
                OwnMessageLocationViewHolder ownMessageLocationViewHolder = (OwnMessageLocationViewHolder) holder;
                setOwnLongClickListener(ownMessageLocationViewHolder.itemView, currentMessage);
                // Own location rows set the message text's long-press after populate, whereas
                // other rows set it before.
                ownMessageLocationViewHolder.populate(currentMessage, teamIcon, previousMessage, context);
                setOwnLongClickListener(ownMessageLocationViewHolder.getMessage(), currentMessage);
                ownMessageLocationViewHolder.getMapImage().setOnClickListener(view -> openOwnMessageLocation(currentMessage, view));
                makeUrlSpansDefensive(ownMessageLocationViewHolder.getMessage());
                break;

            case 0:
                // Placeholder rows reuse the other-user text holder but get no long-press menu and
                // no link rewriting.
                OtherMessageTextViewHolder placeholderViewHolder = (OtherMessageTextViewHolder) holder;
                placeholderViewHolder.getUsername().setText(R.string.app_name);
                placeholderViewHolder.getDistance().setText(R.string.loation_here);
                String unsupportedFeatureDetected = context.getString(R.string.unsupported_feature_detected);
                // The sender's name is formatted into the unsupported-feature string.
                String text = String.format(unsupportedFeatureDetected, currentMessage.getUserName());
                placeholderViewHolder.getMessageText().setText(text);
                break;

            case 3:
                BotMessageTextViewHolder botMessageTextViewHolder = (BotMessageTextViewHolder) holder;
                // Bot rows get no team icon, previous message or listeners.
                botMessageTextViewHolder.bindMessage(currentMessage, context);
                break;
        }
    }

    private void setOwnLongClickListener(View view, FireMessage currentMessage) {
        // Text and name are read at bind time and captured by the listener.
        String message = currentMessage.getText();
        String userName = currentMessage.getUserName();
        view.setOnLongClickListener(v -> showOwnMessageMenu(message, currentMessage, userName, v));
    }

    /**
     * Returns true so the long click is consumed. While chat heads are on, the system-alert window
     * type lets the dialog show without an activity window, which requires the overlay permission.
     */
    private boolean showOwnMessageMenu(String message, FireMessage fireMessage, String userName, View view) {
        AppCompatDialog dialog = new AppCompatDialog(context);
        dialog.setContentView(R.layout.dialog_own_chat_bubble);
        // Lookups must follow setContentView, since the dialog has no views before it.
        View copyBox = ButterKnife.findById(dialog, R.id.copy_message_box);
        View deleteBox = ButterKnife.findById(dialog, R.id.delete_message_box);

        copyBox.setOnClickListener(v -> copyMessageToClipboard(dialog, message, v));
        // The delete path receives the whole message because it needs the message key.
        deleteBox.setOnClickListener(v -> showDeleteDialog(dialog, fireMessage, v));

        if (Prefs.getInstance().isChatHeadEnabled()) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        String from = context.getString(R.string.message_from_x, userName);
        dialog.setTitle(from);

        dialog.show();
        return true;
    }

    /**
     * The menu is attached only when the sender's uuid is non-empty; it is passed on to the
     * ignore flow.
     */
    private void setOtherLongClickListener(View view, FireMessage currentMessage) {
        String userName = currentMessage.getUserName();
        String uuid = currentMessage.getUuid();
        String message = currentMessage.getText();

        // Without a uuid there is nothing to ignore, so the view keeps whatever long-press
        // listener it already had.
        if (uuid != null && !uuid.isEmpty()) {
            view.setOnLongClickListener(v -> showOtherMessageMenu(userName, message, uuid, v));
        }
    }

    /**
     * Same flow as the own-message menu, with ignore in place of delete; returns true to consume
     * the long press.
     */
    private boolean showOtherMessageMenu(String userName, String message, String uuid, View view) {
        AppCompatDialog dialog = new AppCompatDialog(context);
        dialog.setContentView(R.layout.dialog_other_chat_bubble);
        View copyBox = ButterKnife.findById(dialog, R.id.copy_message_box);
        View ignoreBox = ButterKnife.findById(dialog, R.id.ignore_box);
        TextView ignoreBoxText = ButterKnife.findById(dialog, R.id.ignore_text);

        // A missing or empty name falls back to the generic ignore string, which still receives
        // userName as a format argument.
        if (userName != null && !userName.isEmpty()) {
            String text = context.getString(R.string.ignore_user, userName);
            ignoreBoxText.setText(text);
        } else {
            String text = context.getString(R.string.ignore_user_default, userName);
            ignoreBoxText.setText(text);
        }

        copyBox.setOnClickListener(v -> copyMessageText(dialog, message, v));
        ignoreBox.setOnClickListener(v -> showIgnoreDialog(dialog, userName, uuid, v));

        if (Prefs.getInstance().isChatHeadEnabled()) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        String from = context.getString(R.string.message_from_x, userName);
        dialog.setTitle(from);

        dialog.show();
        return true;
    }

    private void showDeleteDialog(AppCompatDialog parent, FireMessage message, View view) {
        // Closes the bubble menu before the confirmation appears.
        parent.cancel();
        // Without a message key nothing can be removed from the providers, so only an error toast
        // is shown.
        if (message.getMessageKey() != null && message.getMessageKey().length() > 0) {
            // The negative button has no listener, so it only dismisses the dialog.
            AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.ServiceDialogTheme))
                    .setIcon(R.drawable.ic_delete_forever_black_24dp)
                    .setTitle(context.getString(R.string.confirm_delete_title))
                    .setMessage(context.getString(R.string.confirm_delete_text))
                    .setPositiveButton(context.getString(R.string.confirm_delete_yes), (dialog1, which) -> deleteMessage(message, dialog1, which))
                    .setNegativeButton(context.getString(R.string.confirm_delete_no), null).create();
            // The confirmation needs the same window type as the menu it replaces while chat heads
            // are on.
            if (Prefs.getInstance().isChatHeadEnabled()) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }

            dialog.show();
        } else {
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    private void showIgnoreDialog(AppCompatDialog parent, String userName, String uuid, View view) {
        // No uuid check is needed here, because setOtherLongClickListener attaches the menu only
        // for a non-empty uuid.
        parent.cancel();

        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.ServiceDialogTheme))
                .setIcon(R.drawable.ic_speaker_notes_off_black_24dp)
                .setTitle(String.format(context.getString(R.string.confirm_ignore_title), userName))
                .setMessage(String.format(context.getString(R.string.confirm_ignore_text), userName))
                .setPositiveButton(context.getString(R.string.confirm_ignore_yes), (dialog1, which) -> ignoreUser(uuid, userName, dialog1, which))
                .setNegativeButton(context.getString(R.string.confirm_ignore_no), null).create();

        if (Prefs.getInstance().isChatHeadEnabled()) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        dialog.show();
    }

    private void deleteMessage(FireMessage message, DialogInterface dialog, int which) {
        // List.remove(Object) uses equals, so FireMessage equality decides which entry is removed.
        // The local list changes first, then the same key is removed from the global chat and from
        // the chat of the team saved in Prefs.
        messages.remove(message);
        notifyDataSetChanged();
        ChatProvider.getInstance().removeMessage(message.getMessageKey());
        TeamChatProvider.forTeam(prefs.getTeam()).removeMessage(message.getMessageKey());
        String result = context.getString(R.string.confirm_delete_result);
        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
    }

    private void ignoreUser(String uuid, String userName, DialogInterface dialog, int which) {
        // Only the Prefs blacklist is updated; rows already shown are not refreshed here.
        prefs.addToBlacklist(uuid);
        String result = context.getString(R.string.confirm_ignore_result);
        String text = String.format(result, userName);
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    final void copyMessageToClipboard(AppCompatDialog parent, String message, View view) {
        // Dismisses the menu, shows the toast, then places the text on the clipboard as plain text
        // under a fixed label.
        parent.cancel();

        Toast.makeText(context, "Text has been copied to clipboard", Toast.LENGTH_LONG).show();

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("GO Messenger", message);
        clipboard.setPrimaryClip(clip);
    }

    private void copyMessageText(AppCompatDialog parent, String message, View view) {
        // Same steps as copyMessageToClipboard, used by the menu for other users' messages.
        parent.cancel();

        Toast.makeText(context, "Text has been copied to clipboard", Toast.LENGTH_LONG).show();

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("GO Messenger", message);
        clipboard.setPrimaryClip(clip);
    }

    private void openMessageLocation(FireMessage currentMessage, View view) {
        openInMaps(currentMessage.getLatitude(), currentMessage.getLongitude());
    }

    private void openOwnMessageLocation(FireMessage currentMessage, View view) {
        openInMaps(currentMessage.getLatitude(), currentMessage.getLongitude());
    }

    private void openInMaps(double latitude, double longitude) {
        // The URI both centres the map and drops a labelled pin at the point. For example, 1.5 and
        // 2.5 give geo:1.5,2.5?q=1.5,2.5(Me).
        Uri gmmIntentUri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude + "(Me)");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        // NEW_TASK lets the activity start from a context that may not be an activity.
        mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The app is started and the overlay minimised only when an activity resolves; otherwise
        // the tap does nothing.
        if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(mapIntent);
            EventBus.getDefault().post(new MinimizeChatOverlayEvent());
        }
    }

    private void makeUrlSpansDefensive(TextView messageText) {
        // Plain String text has no spans and is skipped. Any other text is cast to
        // SpannableString, and each URLSpan is replaced by a DefensiveURLSpan with the same URL
        // over the same range.
        if (!(messageText.getText() instanceof String)) {
            SpannableString spannable = (SpannableString) messageText.getText();
            URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);

            for (URLSpan span : spans) {
                // Start and end are read before removal, because a span that has been removed
                // reports -1.
                int start = spannable.getSpanStart(span);
                int end = spannable.getSpanEnd(span);
                spannable.removeSpan(span);
                DefensiveURLSpan defensiveSpan = new DefensiveURLSpan(span.getURL(), context);
                spannable.setSpan(defensiveSpan, start, end, 0);
            }
        }
    }

    /**
     * Link span whose click minimises the chat overlay and opens the URL in a new task, so links
     * work from the wrapped, non-activity context.
     */
    public static class DefensiveURLSpan extends URLSpan {
        private String url;
        private Context context;

        public DefensiveURLSpan(String url, Context ctx) {
            super(url);
            this.url = url;
            this.context = ctx;
        }

        @Override
        public void onClick(View view) {
            Log.d("dana", "onClick");
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The minimize event is posted before the view intent starts.
            EventBus.getDefault().post(new MinimizeChatOverlayEvent());
            context.startActivity(browserIntent);
        }
    }
}
