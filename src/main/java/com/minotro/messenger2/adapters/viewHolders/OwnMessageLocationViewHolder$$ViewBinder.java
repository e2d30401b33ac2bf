/*
 * Binds the six view fields of an OwnMessageLocationViewHolder to views found by id in the source,
 * and returns an unbinder that sets those six fields to null. Each lookup is required, so a layout
 * without one of these ids makes bind fail rather than leave a field null.
 */
package com.minotro.messenger2.adapters.viewHolders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.minotro.messenger2.R;

public class OwnMessageLocationViewHolder$$ViewBinder<T extends OwnMessageLocationViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.date = finder.castView(finder.findRequiredView(source, R.id.date, "field 'date'"), R.id.date, "field 'date'");
    target.username = finder.castView(finder.findRequiredView(source, R.id.username, "field 'username'"), R.id.username, "field 'username'");
    // playerInfo is typed as a plain View, so it is assigned without castView.
    target.playerInfo = finder.findRequiredView(source, R.id.playerInfo, "field 'playerInfo'");
    target.mapImage = finder.castView(finder.findRequiredView(source, R.id.map_image, "field 'mapImage'"), R.id.map_image, "field 'mapImage'");
    target.teamIcon = finder.castView(finder.findRequiredView(source, R.id.teamIcon, "field 'teamIcon'"), R.id.teamIcon, "field 'teamIcon'");
    // The field message is bound to the view with id messageText.
    target.message = finder.castView(finder.findRequiredView(source, R.id.messageText, "field 'message'"), R.id.messageText, "field 'message'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends OwnMessageLocationViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    protected void unbind(T target) {
      target.date = null;
      target.username = null;
      target.playerInfo = null;
      target.mapImage = null;
      target.teamIcon = null;
      target.message = null;
    }

    @Override
    public final void unbind() {
      // Unbinding twice throws, because target is nulled after the first pass.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      unbind(target);

      this.target = null;
    }
  }
}
