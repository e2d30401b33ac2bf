package com.minotro.messenger2.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.minotro.messenger2.utils.Prefs;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base activity: subclasses supply the layout id; the layout is set and its views are bound in
 * onCreate, and prefs is set from then on.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Prefs prefs;

    protected abstract int getLayoutId();

    /**
     * Calligraphy's inflater goes under AppCompat's, so the views can be inflated again from a
     * Calligraphy-wrapped context of this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = Prefs.getInstance();
        setContentView(getLayoutId());
        ButterKnife.bind(this);
    }
}
