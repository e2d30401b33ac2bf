/*
 * Binds and unbinds the toolbar field of a BaseFragment or subclass. bind looks up the view with
 * the toolbar id in the source and stores it in target.toolbar. It then returns an unbinder that
 * keeps the target until unbind sets that field back to null.
 */
package com.minotro.messenger2.fragments;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.minotro.messenger2.R;

public class BaseFragment$$ViewBinder<T extends BaseFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Optional lookup, so a layout without this id leaves the field null rather than failing;
    // BaseFragment checks for that null.
    view = finder.findOptionalView(source, R.id.toolbar, null);
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    return unbinder;
  }

  /**
   * Protected factory so that a subclass binder can supply an unbinder that also resets its own
   * fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends BaseFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      resetViews(target);
      // Clearing the reference is what makes a second unbind call hit the exception above.
      target = null;
    }

    protected void resetViews(T target){
      target.toolbar = null;

    }
  }
}
