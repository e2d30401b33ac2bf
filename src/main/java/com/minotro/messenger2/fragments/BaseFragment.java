/*
 * Common base for the app's fragments. onCreate fetches the shared Prefs, and onCreateView
 * inflates the layout the subclass names through getLayoutId. onViewCreated then binds annotated
 * views with ButterKnife and, if a toolbar was found, installs it as the activity's support action
 * bar. toolbar stays null until onViewCreated runs.
 */
package com.minotro.messenger2.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.minotro.messenger2.R;
import com.minotro.messenger2.utils.Prefs;

public abstract class BaseFragment extends Fragment {

    /**
     * Simple name of the runtime subclass, not of BaseFragment, because getClass is evaluated on
     * each instance.
     */
    protected final String tag = getClass().getSimpleName();
    @BindView(R.id.toolbar) protected
    Toolbar toolbar;

    protected Prefs prefs;

    @Override public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        prefs = Prefs.getInstance();
            }

    protected abstract int getLayoutId();

        @Override public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself; the container is still used for layout parameters.
            return inflater.inflate(getLayoutId(), container, false);
        }

        @Override public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // The cast requires the host activity to be an AppCompatActivity whenever the layout has a
        // toolbar.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);}
        }

        @Override public void onDestroyView() {
            super.onDestroyView();
            }

            }
