package com.minotro.messenger2.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.minotro.messenger2.utils.Prefs;

/**
 * Base activity: subclasses supply the layout id; the layout is set and its views are bound in
 * onCreate, and prefs is set from then on.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Prefs prefs;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = Prefs.getInstance();
        setContentView(getLayoutId());
        ButterKnife.bind(this);
    }
}
