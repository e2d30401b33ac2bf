/*
 * Wires SettingsActivity's views to its fields and listeners. bind looks up each required view in
 * source, casts it into the activity's field, and attaches checked-change and click listeners that
 * call back into the activity. The three views that carry listeners are recorded in the returned
 * InnerUnbinder, so unbind can later detach those listeners and null the activity's view fields.
 * unbind works once per binding and throws if called again.
 */
package com.minotro.messenger2.activities;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.minotro.messenger2.R;

public class SettingsActivity$$ViewBinder<T extends SettingsActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so each view that gets a listener can be recorded on it as
    // soon as it is found.
    InnerUnbinder<T> unbinder = createUnbinder(target);

    View view;
    // The description string names this binding in ButterKnife's error when the id is absent from
    // source.
    view = finder.findRequiredView(source, R.id.chathead_switch, "field 'chatHeadSwitch' and method 'onChatHeadSwitchChanged'");
    target.chatHeadSwitch = finder.castView(view, R.id.chathead_switch, "field 'chatHeadSwitch'");
    unbinder.chatHeadSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton button, boolean checked) {
          // castParam casts the callback's button to the handler's parameter type, so the activity
          // receives the switch itself rather than the checked flag.
          target.onChatHeadSwitchChanged(finder.castParam(button, "onCheckedChanged", 0, "onChatHeadSwitchChanged", 0));
        }
      });
    target.radiusSeekbar = finder.castView(finder.findRequiredView(source, R.id.radius_seekbar, "field 'radiusSeekbar'"), R.id.radius_seekbar, "field 'radiusSeekbar'");
    target.radiusText = finder.castView(finder.findRequiredView(source, R.id.radius_text, "field 'radiusText'"), R.id.radius_text, "field 'radiusText'");
    target.teamSpinner = finder.castView(finder.findRequiredView(source, R.id.teamSpinner, "field 'teamSpinner'"), R.id.teamSpinner, "field 'teamSpinner'");
    target.versionTextView = finder.castView(finder.findRequiredView(source, R.id.version, "field 'versionTextView'"), R.id.version, "field 'versionTextView'");
    target.username = finder.castView(finder.findRequiredView(source, R.id.username, "field 'username'"), R.id.username, "field 'username'");
    view = finder.findRequiredView(source, R.id.enable_chathead_box, "method 'onChatHeadSwitchBoxClicked'");
    unbinder.chatHeadBoxView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap runs the handler
    // once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View clicked) {
          target.onChatHeadSwitchBoxClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.username_box, "method 'onUsernameClicked'");
    unbinder.usernameBoxView = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View clicked) {
          target.onUsernameClicked();
        }
      });
    return unbinder;
  }

  /**
   * Kept as an overridable factory so a subclass binder can supply its own InnerUnbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends SettingsActivity> implements Unbinder {
    /**
     * Non-null while bindings are live; unbind sets it to null, which is how a second unbind is
     * detected.
     */
    private T target;

    View chatHeadSwitchView;

    View chatHeadBoxView;

    View usernameBoxView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Detaches every listener set in bind and nulls every field bind assigned, so the activity
     * keeps no view references through them.
     */
    protected void releaseFields(T target) {
      ((CompoundButton) chatHeadSwitchView).setOnCheckedChangeListener(null);
      target.chatHeadSwitch = null;
      target.radiusSeekbar = null;
      target.radiusText = null;
      target.teamSpinner = null;
      target.versionTextView = null;
      target.username = null;

      chatHeadBoxView.setOnClickListener(null);
      usernameBoxView.setOnClickListener(null);
    }

    @Override public final void unbind() {
      T target = this.target;
      // A repeated call reaches this check because target is cleared below after the first
      // release.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseFields(target);
      this.target = null;
    }
  }
}
