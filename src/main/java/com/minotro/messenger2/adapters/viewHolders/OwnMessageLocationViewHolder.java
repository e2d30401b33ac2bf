/*
 * Fills a list row for a location message: an optional team icon and caption, how long ago it was
 * sent, and a map image of the shared point. Unlike the other location row, it sets no team tint,
 * name or distance. The player info block is hidden only when the previous message's uuid matches
 * the signed-in Firebase user's uid.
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

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.minotro.messenger2.R;
import com.minotro.messenger2.models.FireMessage;
import com.minotro.messenger2.utils.Utils;

public class OwnMessageLocationViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.date)
    TextView date;
    @BindView(R.id.username)
    TextView username;
    @BindView(R.id.map_image)
    ImageView mapImage;
    @BindView(R.id.teamIcon)
    ImageView teamIcon;
    @BindView(R.id.messageText)
    TextView message;
    @BindView(R.id.playerInfo)
    View playerInfo;

    public OwnMessageLocationViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public ImageView getTeamIcon() {
        return teamIcon;
    }

    public TextView getMessage() {
        return message;
    }

    public View getPlayerInfo() {
        return playerInfo;
    }

    public void populate(FireMessage message, Drawable teamIcon, FireMessage previousMessage, Context context) {
        if (teamIcon == null) {
            getTeamIcon().setVisibility(View.GONE);
        } else {
            getTeamIcon().setVisibility(View.VISIBLE);
            getTeamIcon().setImageDrawable(teamIcon);
        }

        // A null or empty caption hides the text view instead of leaving a blank line.
        if (message.getText() != null && !message.getText().isEmpty()) {
            getMessage().setVisibility(View.VISIBLE);
            getMessage().setText(message.getText());
        } else {
            getMessage().setVisibility(View.GONE);
        }

        getMapImage().setVisibility(View.VISIBLE);
        getDate().setText(Utils.getTimeAgo(context, message.getServerTimestamp()));

        // Glide binds the request to this ImageView, so a recycled row drops the load for its
        // earlier message.
        Glide.with(context)
                .load(Utils.getMarkerMapUrl(message.getLatitude(), message.getLongitude()))
                .into(getMapImage());

        if (previousMessage != null) {
            // The current user is read on each call; with nobody signed in, user is null and the
            // block is shown.
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            // this is used to avoid showing the user info again if the previous message is also from the current user
            if (previousMessage.getUuid() != null && user != null &&
                    previousMessage.getUuid().matches(user.getUid())) {
                getPlayerInfo().setVisibility(View.GONE);
            } else {
                getPlayerInfo().setVisibility(View.VISIBLE);
            }
        } else {
            // With no previous message the block is always shown.
            getPlayerInfo().setVisibility(View.VISIBLE);
        }
    }

    public TextView getDate() {
        return date;
    }

    public ImageView getMapImage() {
        return mapImage;
    }
}
