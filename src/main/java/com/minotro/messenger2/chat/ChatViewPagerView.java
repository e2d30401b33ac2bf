/*
 * A two-page ViewPager that shows the public chat and the team chat, with the second tab titled by
 * the current team name. It listens on the event bus only while attached to a window. On a team
 * change it points the team chat at the new team and retitles the second page.
 */
package com.minotro.messenger2.chat;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.minotro.messenger2.R;
import com.minotro.messenger2.adapters.ChatLayerPagerAdapter;
import com.minotro.messenger2.chat.chatviews.PublicChatView;
import com.minotro.messenger2.chat.chatviews.TeamChatView;
import com.minotro.messenger2.events.TeamChangedEvent;
import com.minotro.messenger2.utils.Prefs;
import com.minotro.messenger2.models.FireMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ChatViewPagerView extends ViewPager {

    PublicChatView publicChatView;
    TeamChatView teamChatView;
    private final Context context;
    private ChatLayerPagerAdapter pagerAdapter;

    public ChatViewPagerView(Context context) {
        this(context, null);
    }

    public ChatViewPagerView(Context context, AttributeSet attrs) {
        // Only the superclass gets the font-wrapped context. The field and both chat views use the
        // context as passed.
        super(CalligraphyContextWrapper.wrap(context), attrs);
        this.context = context;
        publicChatView = new PublicChatView(context);
        teamChatView = new TeamChatView(context);

        // The chat views are added as children and are also registered with the adapter, public
        // first and team second.
        addView(publicChatView);
        addView(teamChatView);

        pagerAdapter = new ChatLayerPagerAdapter();

        pagerAdapter.addPage(publicChatView, publicChatView.getTitle());
        pagerAdapter.addPage(teamChatView, FireMessage.getTeamName(Prefs.getInstance().getTeam()));
        setAdapter(pagerAdapter);
    }

    public void applyBackground() {
        publicChatView.setSendBoxBackground(ContextCompat.getDrawable(context, R.drawable.chat_send_activity_background));
        teamChatView.setSendBoxBackground(ContextCompat.getDrawable(context, R.drawable.chat_send_activity_background));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onTeamChanged(TeamChangedEvent event) {
        teamChatView.setTeam(event.getTeam());
        // The title is read from Prefs, not from the event. ChatLayer.saveSettings stores the team
        // before posting, so the two agree there.
        pagerAdapter.replaceSecondTitle(FireMessage.getTeamName(Prefs.getInstance().getTeam()));
    }
}
