/*
 * Binds the seven view fields of an OtherMessageTextViewHolder to views looked up by id in the
 * source, and returns an unbinder that nulls the same seven. Every lookup is required, so bind
 * fails at once on a layout lacking one of these ids. castView checks each view against its
 * field's type.
 */
package com.minotro.messenger2.adapters.viewHolders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.minotro.messenger2.R;

public class OtherMessageTextViewHolder$$ViewBinder<T extends OtherMessageTextViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder only remembers the target until its unbind runs.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.messageText = finder.castView(finder.findRequiredView(source, R.id.messageText, "field 'messageText'"), R.id.messageText, "field 'messageText'");
    target.username = finder.castView(finder.findRequiredView(source, R.id.username, "field 'username'"), R.id.username, "field 'username'");
    // playerInfo is a plain View field, so no cast is needed.
    target.playerInfo = finder.findRequiredView(source, R.id.playerInfo, "field 'playerInfo'");
    target.date = finder.castView(finder.findRequiredView(source, R.id.date, "field 'date'"), R.id.date, "field 'date'");
    target.distance = finder.castView(finder.findRequiredView(source, R.id.distance, "field 'distance'"), R.id.distance, "field 'distance'");
    target.teamIcon = finder.castView(finder.findRequiredView(source, R.id.teamIcon, "field 'teamIcon'"), R.id.teamIcon, "field 'teamIcon'");
    target.background = finder.castView(finder.findRequiredView(source, R.id.background, "field 'background'"), R.id.background, "field 'background'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends OtherMessageTextViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Clears the holder's references so it no longer holds the row's views.
     */
    protected void unbind(T target) {
      target.messageText = null;
      target.username = null;
      target.playerInfo = null;
      target.date = null;
      target.distance = null;
      target.teamIcon = null;
      target.background = null;
    }

    @Override
    public final void unbind() {
      // Throws on a second call, since target is cleared after the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      unbind(target);

      this.target = null;
    }
  }
}
