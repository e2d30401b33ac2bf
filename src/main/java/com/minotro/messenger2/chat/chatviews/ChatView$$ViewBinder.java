/*
 * Binds the views of an inflated ChatView layout into that view's fields and wires four clicks
 * (send, cancel location, send location, share app) to its methods. bindViews looks up each
 * required view by id through the Finder. It records every view that received a click listener in
 * an InnerUnbinder and returns it. A later single call to unbind nulls the fields and detaches
 * those listeners.
 */
package com.minotro.messenger2.chat.chatviews;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.minotro.messenger2.R;

/**
 * bind is the entry point for the binding library; it casts the target and hands the real work to
 * bindViews.
 */
public class ChatView$$ViewBinder<T extends ChatView> implements ViewBinder {

    public Unbinder bindViews(final Finder finder, final T target, Object source) {

        // The unbinder is created before any lookup so that each clickable view can be recorded in
        // it as soon as it is found.
        InnerUnbinder<T> unbinder = createUnbinder(target);

        // findRequiredView fails if the id is absent from source, using the quoted text to name
        // the field. castView then checks that the view fits the field's declared type, so a
        // layout with a different widget for this id fails here rather than later.
        target.background = finder.castView(finder.findRequiredView(source, R.id.background, "field 'background'"), R.id.background, "field 'background'");
        target.recyclerView = finder.castView(finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'"), R.id.recyclerView, "field 'recyclerView'");

        View view;
        // This view is both a field and a click target, so the description names both and a lookup
        // failure points at both uses.
        view = finder.findRequiredView(source, R.id.chat_send, "field 'sendButton' and method 'onSendMessage'");
        target.sendButton = finder.castView(view, R.id.chat_send, "field 'sendButton'");
        // The view is also kept on the unbinder because unbindViews nulls target.sendButton and
        // still needs this reference to clear the listener.
        unbinder.sendButtonView = view;
        // The debouncing listener drops a repeat click that arrives while an earlier click is
        // still being handled, so one tap calls onSendMessage once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onSendMessage();
            }
        });

        // Fields typed as plain View need no cast, so the looked-up view is assigned directly.
        target.loadingMessages = finder.findRequiredView(source, R.id.loading_messages, "field 'loadingMessages'");
        target.chatEditText = finder.castView(finder.findRequiredView(source, R.id.chat_edittext, "field 'chatEditText'"), R.id.chat_edittext, "field 'chatEditText'");
        target.loadingLocationContainer = finder.findRequiredView(source, R.id.loading_location_container, "field 'loadingLocationContainer'");
        target.locationPreview = finder.castView(finder.findRequiredView(source, R.id.location_preview, "field 'locationPreview'"), R.id.location_preview, "field 'locationPreview'");
        target.locationPreviewBox = finder.findRequiredView(source, R.id.location_preview_box, "field 'locationPreviewBox'");
        target.locationEditText = finder.castView(finder.findRequiredView(source, R.id.location_edittext, "field 'locationEditText'"), R.id.location_edittext, "field 'locationEditText'");
        target.noMessages = finder.findRequiredView(source, R.id.no_messages, "field 'noMessages'");
        target.noMessagesPublic = finder.castView(finder.findRequiredView(source, R.id.no_messages_public, "field 'noMessagesPublic'"), R.id.no_messages_public, "field 'noMessagesPublic'");
        target.noMessagesTeam = finder.castView(finder.findRequiredView(source, R.id.no_messages_team, "field 'noMessagesTeam'"), R.id.no_messages_team, "field 'noMessagesTeam'");
        target.chatSendBox = finder.findRequiredView(source, R.id.chat_send_box, "field 'chatSendBox'");
        target.noTeam = finder.findRequiredView(source, R.id.no_team, "field 'noTeam'");

        // This view only gets a listener and has no field on the target, so the unbinder's
        // reference is the only handle to it.
        view = finder.findRequiredView(source, R.id.location_send_cancel, "method 'cancelLocationSend'");
        unbinder.cancelLocationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.cancelLocationSend();
            }
        });

        view = finder.findRequiredView(source, R.id.send_location, "method 'sendLocation'");
        unbinder.sendLocationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.sendLocation();
            }
        });

        view = finder.findRequiredView(source, R.id.share_app, "method 'shareApp'");
        unbinder.shareAppView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.shareApp();
            }
        });
        return unbinder;
    }

    /**
     * Subclasses can override this to return their own InnerUnbinder subclass that clears extra
     * bindings.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    /**
     * Holds the bound target until unbind runs, and keeps the views whose listeners must be
     * removed.
     */
    protected static class InnerUnbinder<T extends ChatView> implements Unbinder {

        private T target;

        @Override
        public final void unbind() {
            // target is set to null after the first unbind, so a second call throws instead of
            // unbinding twice.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbindViews(target);
            target = null;
        }

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        /**
         * Listeners are removed through the views stored on the unbinder, not through the target's
         * fields, because those fields are nulled in the same pass.
         */
        protected void unbindViews(T target) {
            target.background = null;
            target.recyclerView = null;
            sendButtonView.setOnClickListener(null);
            target.sendButton = null;
            target.loadingMessages = null;
            target.chatEditText = null;
            target.loadingLocationContainer = null;
            target.locationPreview = null;
            target.locationPreviewBox = null;
            target.locationEditText = null;
            target.noMessages = null;
            target.noMessagesPublic = null;
            target.noMessagesTeam = null;
            target.chatSendBox = null;
            target.noTeam = null;
            cancelLocationView.setOnClickListener(null);
            sendLocationView.setOnClickListener(null);
            shareAppView.setOnClickListener(null);
        }

        /**
         * Set by bindViews and read only by unbindViews.
         */
        View sendButtonView;
        View cancelLocationView;
        View sendLocationView;
        View shareAppView;
    }

    @Override
    public Unbinder bind(Finder finder, Object target, Object source) {
        // target must be a ChatView or a subclass; any other object fails this cast.
        return bindViews(finder, (T) (ChatView) target, source);
    }
}
