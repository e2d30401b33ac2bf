/*
 * Wires a ChatLayer to its layout: ten views are looked up and stored in its fields, and four
 * buttons get click listeners that call closeChat, openSettings, closeSettings and saveSettings.
 * The returned unbinder keeps its own reference to each clickable view, so unbind can detach the
 * listeners after the target's fields are nulled. Each lookup is required, so bind fails if the
 * layout lacks any of these ids.
 */
package com.minotro.messenger2.chat;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.minotro.messenger2.R;

public class ChatLayer$$ViewBinder<T extends ChatLayer> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.viewPager = finder.castView(finder.findRequiredView(source, R.id.chatLayerPager, "field 'viewPager'"), R.id.chatLayerPager, "field 'viewPager'");
    target.tabLayout = finder.castView(finder.findRequiredView(source, R.id.tabs, "field 'tabLayout'"), R.id.tabs, "field 'tabLayout'");
    target.topBar = finder.castView(finder.findRequiredView(source, R.id.top_bar, "field 'topBar'"), R.id.top_bar, "field 'topBar'");
    target.topBarTitle = finder.castView(finder.findRequiredView(source, R.id.top_bar_title, "field 'topBarTitle'"), R.id.top_bar_title, "field 'topBarTitle'");
    target.settingsContainer = finder.findRequiredView(source, R.id.settings_container, "field 'settingsContainer'");
    target.settingsUsername = finder.castView(finder.findRequiredView(source, R.id.settings_username, "field 'settingsUsername'"), R.id.settings_username, "field 'settingsUsername'");
    target.radiusSeekbar = finder.castView(finder.findRequiredView(source, R.id.radius_seekbar, "field 'radiusSeekbar'"), R.id.radius_seekbar, "field 'radiusSeekbar'");
    target.radiusText = finder.castView(finder.findRequiredView(source, R.id.radius_text, "field 'radiusText'"), R.id.radius_text, "field 'radiusText'");
    // One view variable is reused for each clickable lookup. The close view is both stored in a
    // target field and handed to the unbinder.
    View view;
    view = finder.findRequiredView(source, R.id.close, "field 'close' and method 'closeChat'");
    target.close = view;
    unbinder.closeButton = view;
    // The debouncing listener ignores further clicks until it re-enables itself, so a quick double
    // tap does not run closeChat twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.closeChat(clickedView);
      }
    });
    target.teamSpinner = finder.castView(finder.findRequiredView(source, R.id.teamSpinner, "field 'teamSpinner'"), R.id.teamSpinner, "field 'teamSpinner'");
    // The settings, back and save buttons have only methods bound, so the target has no field for
    // them and the unbinder alone holds them.
    view = finder.findRequiredView(source, R.id.settings_btn, "method 'openSettings'");
    unbinder.settingsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.openSettings();
      }
    });
    view = finder.findRequiredView(source, R.id.settings_back, "method 'closeSettings'");
    unbinder.settingsBackButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.closeSettings();
      }
    });
    view = finder.findRequiredView(source, R.id.settings_save, "method 'saveSettings'");
    unbinder.settingsSaveButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.saveSettings();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ChatLayer> implements Unbinder {
    private T target;

    View closeButton;

    View settingsButton;

    View settingsBackButton;

    View settingsSaveButton;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // unbind may run only once: the target is cleared after the views, so a second call throws
      // here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);
      target = null;
    }

    protected void unbindViews(T target) {
      target.viewPager = null;
      target.tabLayout = null;
      target.topBar = null;
      target.topBarTitle = null;
      target.settingsContainer = null;
      target.settingsUsername = null;
      target.radiusSeekbar = null;
      target.radiusText = null;
      // Listeners are removed through the unbinder's own references, because the target's close
      // field is nulled next and the other three buttons have no target field.
      closeButton.setOnClickListener(null);
      target.close = null;
      target.teamSpinner = null;
      settingsButton.setOnClickListener(null);
      settingsBackButton.setOnClickListener(null);
      settingsSaveButton.setOnClickListener(null);
    }
  }
}
