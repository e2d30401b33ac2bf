/*
 * Checks MainActivity's launch routing on fresh singletons. A first start goes to the tutorial and
 * closes itself. After the tutorial, the chat screen shows its two tabs, and the settings menu
 * item opens SettingsActivity.
 */
package com.minotro.messenger2;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.minotro.messenger2.activities.MainActivity;
import com.minotro.messenger2.activities.SettingsActivity;
import com.minotro.messenger2.activities.TutorialActivity;
import com.minotro.messenger2.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // Clears the singletons and EventBus left over from earlier tests in this process.
        TestSupport.freshApp();
    }

    @Test
    public void firstStartOpensTheTutorial() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric records the started intent instead of launching it, so the test can inspect
        // it.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        // finish was called, so the activity is finishing even though it is not yet destroyed.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterTheTutorialTheChatOpensAndItsMenuTheSettings() {
        Prefs.getInstance().completeTutorial();
        // Team 3 picks the fourth entry of the teams array, whose name the second tab shows.
        Prefs.getInstance().setTeam(3);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Public", tabs.getTabAt(0).getText());
        assertEquals("instinct", tabs.getTabAt(1).getText());

        // Calls the handler directly with a fake menu item rather than going through the menu.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
