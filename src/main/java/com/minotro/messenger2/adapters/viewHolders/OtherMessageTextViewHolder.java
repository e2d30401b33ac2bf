/*
 * Fills a list row for a text message from another user: a team-tinted bubble, an optional team
 * icon, the text, the sender name, its distance from the current location and how long ago it was
 * sent. Fields are bound once in the constructor, and populate rewrites them for each message. It
 * sets each visibility both ways, because recycled rows keep the last message's state. The
 * previous message decides whether the sender block repeats.
 */
package com.minotro.messenger2.adapters.viewHolders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.minotro.messenger2.R;
import com.minotro.messenger2.models.FireMessage;
import com.minotro.messenger2.utils.Utils;

public class OtherMessageTextViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.date)
    TextView date;
    @BindView(R.id.distance)
    TextView distance;

    @BindView(R.id.messageText)
    TextView messageText;
    @BindView(R.id.username)
    TextView username;
    @BindView(R.id.playerInfo)
    View playerInfo;
    @BindView(R.id.teamIcon)
    ImageView teamIcon;
    @BindView(R.id.background)
    LinearLayout background;

    public OtherMessageTextViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);

    }

    public TextView getDate() {
        return date;
    }

    public TextView getDistance() {
        return distance;
    }

    public ImageView getTeamIcon() {
        return teamIcon;
    }

    public View getPlayerInfo() {
        return playerInfo;
    }

    public void populate(FireMessage message, Drawable teamIcon, FireMessage previousMessage, Context context,
                         Location currentLocation, int team) {

        // mutate keeps the colour change to this row's background; without it, rows sharing the
        // drawable would recolour together. The background must be a GradientDrawable for the cast
        // to succeed.
        GradientDrawable d = (GradientDrawable) background.getBackground().mutate();
        switch (team) {
            case FireMessage.TEAM_VALOR:
                d.setColor(ContextCompat.getColor(context,R.color.team_red));
                break;
            case FireMessage.TEAM_MYSTIC:
                d.setColor(ContextCompat.getColor(context,R.color.team_blue));
                break;
            case FireMessage.TEAM_INSTINCT:
                d.setColor(ContextCompat.getColor(context,R.color.team_yellow));
                break;
            // Team values other than the three known ones fall back to the plain bubble colour.
            default:
                d.setColor(ContextCompat.getColor(context,R.color.otherSpeachBubbleColor));
                break;
        }

        // A null icon hides the icon view, so a recycled row does not keep an earlier icon.
        if (teamIcon == null) {
            getTeamIcon().setVisibility(View.GONE);
        } else {
            getTeamIcon().setVisibility(View.VISIBLE);
            getTeamIcon().setImageDrawable(teamIcon);
        }

        // Unlike the location row, the text view is shown even when the text is null or empty.
        getMessageText().setVisibility(View.VISIBLE);
        getMessageText().setText(message.getText());
        getUsername().setText(message.getUserName());

        if (currentLocation != null) {
            getDistance().setText(Utils.getDistanceText(context, currentLocation.getLatitude(),
                    currentLocation.getLongitude(), message.getLatitude(), message.getLongitude()));
        } else {
            // With no current location the distance cannot be worked out, so a fixed string is
            // shown instead.
            getDistance().setText(R.string.unknown_distance);
        }

        getDate().setText(Utils.getTimeAgo(context, message.getServerTimestamp()));

        if (message.getUserName() != null && !message.getUserName().isEmpty()) {
            if (previousMessage == null) {
                getPlayerInfo().setVisibility(View.VISIBLE);
            } else {
                // this is used to avoid showing the other user info again if its the same
                if (previousMessage.getUuid() != null && message.getUuid() != null &&
                        previousMessage.getUuid().matches(message.getUuid())) {
                    // When two messages in a row come from the same sender, only the first shows
                    // the name block.
                    getPlayerInfo().setVisibility(View.GONE);
                } else {
                    getPlayerInfo().setVisibility(View.VISIBLE);
                }
            }
        } else {
            // The placeholder replaces the name written above when the message has no username.
            getUsername().setText(context.getResources().getString(R.string.missing_username));
            getUsername().setVisibility(View.VISIBLE);
        }
    }

    public TextView getMessageText() {
        return messageText;
    }

    public TextView getUsername() {
        return username;
    }
}
