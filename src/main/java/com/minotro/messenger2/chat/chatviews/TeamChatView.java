/*
 * Team chat variant of ChatView: reports "team_chat" so ChatView builds its provider for the team
 * stored in prefs, and shows a per-team background. getChatType also applies the stored team's
 * background, since ChatView calls it during construction right after binding. setTeam later
 * rebuilds an empty private-chat adapter and reapplies the background for a new team.
 */
package com.minotro.messenger2.chat.chatviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;

import com.minotro.messenger2.R;
import com.minotro.messenger2.models.FireMessage;
import com.minotro.messenger2.utils.Prefs;

public class TeamChatView extends ChatView {

    public TeamChatView(Context context) {
        super(context);
    }

    @Override
    String getChatType() {
        updateTeamBackground(Prefs.getInstance().getTeam());
        return "team_chat";
    }

    /**
     * TEAM_NONE hides the background and shows the no-team view. A team code not listed here
     * leaves teamResId at 0, so the background is left as it was.
     */
    public void updateTeamBackground(int team){
        if (team == FireMessage.TEAM_NONE) {
            background.setVisibility(GONE);
            noTeam.setVisibility(View.VISIBLE);
        } else {
            noTeam.setVisibility(View.GONE);
            int teamResId = 0;
            switch (team) {
                case FireMessage.TEAM_VALOR:
                    teamResId = R.drawable.bkgrd_teamchat_red;
                    break;
                case FireMessage.TEAM_MYSTIC:
                    teamResId = R.drawable.bkgrd_teamchat_blue;
                    break;
                case FireMessage.TEAM_INSTINCT:
                    teamResId = R.drawable.bkgrd_teamchat_yellow;
                    break;
            }
            if (teamResId != 0) {
                Drawable teamBackground = ResourcesCompat.getDrawable(getResources(), teamResId, null);
                background.setImageDrawable(teamBackground);
                background.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only the adapter and the background change here; the chat provider chosen at construction
     * stays in place.
     */
    public void setTeam(int team) {
        initAdapter(false);
        updateTeamBackground(team);
    }
}
