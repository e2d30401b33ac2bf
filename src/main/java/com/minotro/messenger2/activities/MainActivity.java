/*
 * Routes the launch. Until the tutorial is complete it starts TutorialActivity and closes itself.
 * After that it shows a toolbar and the chat pager bound to a tab strip, and the options menu
 * leads to the settings.
 */
package com.minotro.messenger2.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.minotro.messenger2.R;
import com.minotro.messenger2.chat.ChatViewPagerView;
import com.minotro.messenger2.utils.Prefs;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Launcher: opens the tutorial until it is complete, then shows the public and team chat tabs.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * As in BaseActivity: the chat rows wrap this activity's context with Calligraphy again.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check comes before setContentView, so a first start never inflates the chat layout.
        // finish keeps this activity from staying behind the tutorial, and return stops the rest
        // of onCreate from running.
        if (!Prefs.getInstance().isTutorialComplete()) {
            startActivity(new Intent(this, TutorialActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        // The toolbar becomes the action bar here, so the menu inflated in onCreateOptionsMenu
        // shows in it.
        setSupportActionBar((Toolbar) findViewById(R.id.my_toolbar));
        ChatViewPagerView chatPager = (ChatViewPagerView) findViewById(R.id.chatLayerPager);
        // setupWithViewPager makes one tab per pager page, named by the page titles. StartTest
        // expects two tabs: Public and the team's name.
        chatPager.applyBackground();
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(chatPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        // Any other item is left to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
