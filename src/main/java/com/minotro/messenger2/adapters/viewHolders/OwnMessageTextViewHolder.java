/*
 * Shows one message the current user sent, in a chat list row: the text, a relative time, an
 * optional team icon, and a player-info block that is hidden when the same sender posted the
 * previous message. The constructor binds the row's views once, and bindMessage refills them each
 * time the row is reused. For that reason every branch sets visibility explicitly.
 */
package com.minotro.messenger2.adapters.viewHolders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.minotro.messenger2.R;
import com.minotro.messenger2.models.FireMessage;
import com.minotro.messenger2.utils.Utils;

public class OwnMessageTextViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.messageText)
    TextView messageText;
    @BindView(R.id.playerInfo)
    View playerInfo;
    @BindView(R.id.date)
    TextView date;
    @BindView(R.id.username)
    TextView username;
    @BindView(R.id.teamIcon)
    ImageView teamIcon;

    public OwnMessageTextViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public ImageView getTeamIcon() {
        return teamIcon;
    }

    public View getPlayerInfo() {
        return playerInfo;
    }

    /**
     * A null teamIcon hides the icon view rather than leaving a previous row's image in place.
     * previousMessage is null for a row with no earlier message, and such a row always shows the
     * player info.
     */
    public void bindMessage(FireMessage message, Drawable teamIcon, FireMessage previousMessage, Context context) {
        if (teamIcon == null) {
            getTeamIcon().setVisibility(View.GONE);
        } else {
            getTeamIcon().setVisibility(View.VISIBLE);
            getTeamIcon().setImageDrawable(teamIcon);
        }

        getMessageText().setVisibility(View.VISIBLE);
        getMessageText().setText(message.getText());

        getDate().setText(Utils.getTimeAgo(context, message.getServerTimestamp()));

        // Player info is hidden when the previous message came from the current user as well
        if (previousMessage != null) {
            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

            // Player info stays visible when the earlier uuid or the signed-in user is missing.
            // matches requires the whole uuid to fit the uid read as a pattern.
            if (previousMessage.getUuid() == null ||
                    currentUser == null ||
                    !previousMessage.getUuid().matches(currentUser.getUid())) {

                getPlayerInfo().setVisibility(View.VISIBLE);
            } else {
                getPlayerInfo().setVisibility(View.GONE);
            }
        } else {
            getPlayerInfo().setVisibility(View.VISIBLE);
        }
    }

    public TextView getMessageText() {
        return messageText;
    }


    public TextView getDate() {
        return date;
    }
}
