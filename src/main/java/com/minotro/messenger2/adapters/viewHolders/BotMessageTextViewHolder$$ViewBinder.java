/*
 * Wires a BotMessageTextViewHolder's three view fields to views found by id in the source, and
 * returns an unbinder that clears them again. bind must run before the holder touches any of these
 * fields.
 */
package com.minotro.messenger2.adapters.viewHolders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.minotro.messenger2.R;

public class BotMessageTextViewHolder$$ViewBinder<T extends BotMessageTextViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is made first but only holds the target; it clears nothing until its unbind is
    // called.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.messageText = finder.castView(finder.findRequiredView(source, R.id.messageText, "field 'messageText'"), R.id.messageText, "field 'messageText'");
    target.description = finder.castView(finder.findRequiredView(source, R.id.desciption, "field 'description'"), R.id.desciption, "field 'description'");
    target.webView = finder.castView(finder.findRequiredView(source, R.id.webView, "field 'webView'"), R.id.webView, "field 'webView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends BotMessageTextViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    protected void unbind(T target) {
      target.messageText = null;
      target.description = null;
      target.webView = null;
    }

    @Override
    public final void unbind() {
      // A second unbind call fails here, since target is set to null after the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      unbind(target);

      this.target = null;
    }
  }
}
