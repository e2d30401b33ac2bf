/*
 * Holds a fixed table of per-level reward items and renders one level's rewards as an HTML
 * fragment. Callers get the single shared instance from getInstance and must call setContext on it
 * before getRewardsHtml, because every title and item name is resolved from string resources
 * through that Context. The row for a level is at index level minus one. Levels outside 2 to 20
 * get a single "nothing" heading instead of a list.
 */
package com.minotro.messenger2.data;

import android.content.Context;

import com.minotro.messenger2.R;

public class Levels {

    /**
     * Lazily created shared instance; getInstance guards its creation with the class lock.
     */
    private static Levels instance;
    /**
     * Set only through setContext; the private constructor leaves it null.
     */
    private Context context;
    /**
     * One reward line: how many of an item are given, plus the string resource id of the item's
     * display name.
     */
    private class Item {
        public int amount;
        public int nameResId;
        public Item(int amount, int nameResId) {
            this.amount = amount;
            this.nameResId = nameResId;
        }
    }
    /**
     * Row index is level minus one, so level 2 reads row 1 and level 20 reads row 19, the last
     * row. Row 0 is empty and the range check in getRewardsHtml never reaches it. A new level
     * needs a new row here and a wider range check there, together.
     */
    private Item [][] rewards = {
        {},
        {new Item(10, R.string.reward_normal_ball)},
        {new Item(15, R.string.reward_normal_ball)},
        {new Item(15, R.string.reward_normal_ball)},
        {new Item(20, R.string.reward_normal_ball), new Item(10, R.string.reward_potion), new Item(10, R.string.reward_revive), new Item(1, R.string.reward_incense)},
        {new Item(15, R.string.reward_normal_ball), new Item(10, R.string.reward_potion), new Item(5, R.string.reward_revive), new Item(1, R.string.reward_incubator)},
        {new Item(15, R.string.reward_normal_ball), new Item(10, R.string.reward_potion), new Item(5, R.string.reward_revive), new Item(1, R.string.reward_incense)},
        {new Item(15, R.string.reward_normal_ball), new Item(10, R.string.reward_potion), new Item(5, R.string.reward_revive), new Item(10, R.string.reward_berry), new Item(1, R.string.reward_lure_module)},
        {new Item(15, R.string.reward_normal_ball), new Item(10, R.string.reward_potion), new Item(5, R.string.reward_revive), new Item(3, R.string.reward_berry), new Item(1,        R.string.reward_lucky_egg)},
        {new Item(20, R.string.reward_normal_ball), new Item(20, R.string.reward_super_potion), new Item(10, R.string.reward_revive), new Item(10, R.string.reward_berry), new Item(1, R.string.reward_incense), new Item(1,R.string.reward_incubator), new Item(1, R.string.reward_lure_module), new Item(1, R.string.reward_lucky_egg)},
        {new Item(15, R.string.reward_normal_ball), new Item(10, R.string.reward_super_potion), new Item(3, R.string.reward_revive), new Item(3, R.string.reward_berry)},
        {new Item(20, R.string.reward_great_ball),  new Item(10, R.string.reward_super_potion), new Item(3, R.string.reward_revive), new Item(3, R.string.reward_berry)},
        {new Item(10, R.string.reward_great_ball), new Item(10, R.string.reward_super_potion), new Item(3, R.string.reward_revive), new Item(3, R.string.reward_berry)},
        {new Item(10, R.string.reward_great_ball), new Item(10, R.string.reward_super_potion), new Item(3, R.string.reward_revive), new Item(3, R.string.reward_berry)},
        {new Item(15, R.string.reward_great_ball), new Item(20, R.string.reward_hyper_potion), new Item(10, R.string.reward_revive), new Item(10, R.string.reward_berry), new Item(1, R.string.reward_incense), new Item(1,R.string.reward_incubator), new Item(1, R.string.reward_lure_module), new Item(1, R.string.reward_lucky_egg)},
        {new Item(10, R.string.reward_great_ball), new Item(10, R.string.reward_hyper_potion), new Item(5, R.string.reward_revive), new Item(5,  R.string.reward_incense)},
        {new Item(10, R.string.reward_great_ball), new Item(10, R.string.reward_hyper_potion), new Item(5, R.string.reward_revive), new Item(5,  R.string.reward_incense)},
        {new Item(10, R.string.reward_great_ball), new Item(10, R.string.reward_hyper_potion), new Item(5, R.string.reward_revive), new Item(5,  R.string.reward_incense)},
        {new Item(15, R.string.reward_great_ball), new Item(10, R.string.reward_hyper_potion), new Item(5, R.string.reward_revive), new Item(5,  R.string.reward_incense)},
        {new Item(20, R.string.reward_ultra_ball), new Item(20, R.string.reward_hyper_potion), new Item(20, R.string.reward_revive), new Item(20, R.string.reward_berry), new Item(2,  R.string.reward_incense), new Item(2, R.string.reward_incubator), new Item(2, R.string.reward_lure_module), new Item(2, R.string.reward_lucky_egg)},
    };

    private Levels(){}
    /**
     * Synchronizing on Levels.class makes the null check and the creation one atomic step, so
     * callers racing on first use all receive the same object.
     */
    public static Levels getInstance(){
        synchronized (Levels.class) {
            if (instance == null) {
                instance = new Levels();
            }
            return instance;
        }
    }

    public String getRewardsHtml(int level) {
        String result;
        // The bounds 2 and 20 match rows 1 to 19 of the table; level 1 is excluded even though an
        // empty row 0 exists.
        if(level>=2 && level<=20) {
            String html = "<h3>" + context.getString(R.string.reward_title, level) + "</h3>";
            // For example, level 5 reads rewards[4] and yields four list items: 20x, 10x, 10x and
            // 1x, each followed by its resolved item name.
            Item [] levelRewards = rewards[level-1];
            for(int i=0; i<levelRewards.length; i++) {
                // Each line is the amount, "x", a space and the localized name, so level 2
                // produces a single "<li>10x " line followed by the ball name.
                html+="<li>" + levelRewards[i].amount+"x "+context.getString(levelRewards[i].nameResId) +"</li>";
            }
            // The heading built above ends up inside the ul together with the li items, and the
            // white color is set on the ul.
            result= "<ul style=\"color: white\">"+html+"</ul>";
        } else {
            // Any level outside the range, including 0, 1 and negatives, gets only a white heading
            // with the "nothing" text.
            result="<h3 style=\"color: white\">"+context.getString(R.string.reward_nothing)+"</h3>";
        }
        return result;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
