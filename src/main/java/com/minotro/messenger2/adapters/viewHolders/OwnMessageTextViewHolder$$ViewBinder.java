/*
 * Binds the five views of an own-message row into the holder's fields and returns an unbinder that
 * later nulls them. bind looks each view up by id in the source and fails if one is absent, then
 * casts the typed ones. unbind may run only once, and a second call throws.
 */
package com.minotro.messenger2.adapters.viewHolders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.minotro.messenger2.R;

public class OwnMessageTextViewHolder$$ViewBinder<T extends OwnMessageTextViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // findRequiredView fails when the id is missing from the layout. castView then converts the
    // result to the field's declared type, and the quoted description names the field in any
    // error.
    target.messageText = finder.castView(finder.findRequiredView(source, R.id.messageText, "field 'messageText'"), R.id.messageText, "field 'messageText'");
    target.playerInfo = finder.findRequiredView(source, R.id.playerInfo, "field 'playerInfo'");
    target.date = finder.castView(finder.findRequiredView(source, R.id.date, "field 'date'"), R.id.date, "field 'date'");
    target.username = finder.castView(finder.findRequiredView(source, R.id.username, "field 'username'"), R.id.username, "field 'username'");
    target.teamIcon = finder.castView(finder.findRequiredView(source, R.id.teamIcon, "field 'teamIcon'"), R.id.teamIcon, "field 'teamIcon'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends OwnMessageTextViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);
      // Clearing the target is what makes a repeated unbind hit the exception above.
      target = null;
    }

    protected void unbindViews(T target) {
      target.messageText = null;
      target.playerInfo = null;
      target.date = null;
      target.username = null;
      target.teamIcon = null;
    }
  }
}
