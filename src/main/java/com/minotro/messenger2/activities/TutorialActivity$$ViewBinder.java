/*
 * Wires a TutorialActivity's annotated fields to views looked up by id in a source, attaches the
 * switch and next-button listeners that forward to the activity's handlers, and returns an
 * unbinder that later detaches those listeners and nulls every field. bind is the untyped entry
 * point and casts the target before delegating to bindViews. The two views that carry listeners
 * are stored on the unbinder during binding so releaseViews can still reach them after the
 * activity's fields are cleared.
 */
package com.minotro.messenger2.activities;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.minotro.messenger2.R;

public class TutorialActivity$$ViewBinder<T extends TutorialActivity> implements ViewBinder {
  /**
   * Every lookup goes through findRequiredView, so a missing id fails binding instead of leaving a
   * field null; each description string names the field and method for that failure message.
   */
  public Unbinder bindViews(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createInnerUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.chathead_switch, "field 'chatHeadSwitch' and method 'onChatHeadSwitchChanged'");
    target.chatHeadSwitch = finder.castView(view, R.id.chathead_switch, "field 'chatHeadSwitch'");
    // Kept on the unbinder because releaseViews must remove this view's checked-change listener
    // even after target.chatHeadSwitch has been nulled.
    unbinder.chatHeadSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // castParam converts the CompoundButton argument to the handler's SwitchCompat parameter
          // type.
          target.onChatHeadSwitchChanged(finder.castParam(buttonView, "onCheckedChanged", 0, "onChatHeadSwitchChanged", 0));
        }
      });
    target.usernameEdit = finder.castView(finder.findRequiredView(source, R.id.username_register, "field 'usernameEdit'"), R.id.username_register, "field 'usernameEdit'");
    target.switchContainer = finder.findRequiredView(source, R.id.switchContainer, "field 'switchContainer'");
    target.nickname = finder.findRequiredView(source, R.id.nickname, "field 'nickname'");
    target.welcomeMessage = finder.castView(finder.findRequiredView(source, R.id.welcome_message, "field 'welcomeMessage'"), R.id.welcome_message, "field 'welcomeMessage'");
    target.logo = finder.findRequiredView(source, R.id.logo, "field 'logo'");
    target.teamSpinner = finder.castView(finder.findRequiredView(source, R.id.teamSpinner, "field 'teamSpinner'"), R.id.teamSpinner, "field 'teamSpinner'");
    view = finder.findRequiredView(source, R.id.next, "field 'nextButton' and method 'onNextClick'");
    target.nextButton = view;
    unbinder.nextButtonView = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onNextClick(view);
        }
      });
    return unbinder;
  }

  protected InnerUnbinder<T> createInnerUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target until unbind; a null target marks the bindings as already released.
   */
  protected static class InnerUnbinder<T extends TutorialActivity> implements Unbinder {
    private T target;

    View chatHeadSwitchView;

    View nextButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    protected void releaseViews(T target) {
      ((CompoundButton) chatHeadSwitchView).setOnCheckedChangeListener(null);
      target.chatHeadSwitch = null;
      target.usernameEdit = null;
      target.switchContainer = null;
      target.nickname = null;
      target.welcomeMessage = null;
      target.logo = null;
      target.teamSpinner = null;
      nextButtonView.setOnClickListener(null);
      target.nextButton = null;
    }

    @Override
    public final void unbind() {
      // A second unbind throws, because the first one set target to null after releasing the
      // views.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseViews(target);
      target = null;
    }
  }

  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    return bindViews(finder, (T) target, source);
  }
}
