/*
 * Keeps one floating chat head window over other apps for as long as the service lives. A tap
 * builds a new ChatLayer over the shared ChatProvider and hides the head. The layer's
 * onChatLayerChanged callback, or a minimize event, drops the layer and shows the head again. A
 * stop event ends the service, and onDestroy unregisters, hides any open layer and removes the
 * head window.
 */
package com.minotro.messenger2.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.minotro.messenger2.R;
import com.minotro.messenger2.chat.ChatLayer;
import com.minotro.messenger2.events.MinimizeChatOverlayEvent;
import com.minotro.messenger2.events.StopChatHeadEvent;
import com.minotro.messenger2.listeners.ChatLayerListener;
import com.minotro.messenger2.providers.ChatProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Shows the chat head, a small floating view over other apps. A tap on it opens the chat overlay
 * and hides the head until the overlay closes.
 */
public class ChatBubbleService extends Service implements ChatLayerListener {

    private WindowManager windowManager;
    private ImageView chatHead;
    /**
     * Not null only while an overlay is open. The minimize handler and onDestroy check it to know
     * whether there is a layer to hide.
     */
    private ChatLayer chatLayer;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound, so binding gives no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        chatHead = new ImageView(this);
        chatHead.setImageResource(R.drawable.chat_head);
        chatHead.setOnClickListener(v -> openChatLayer());

        // WRAP_CONTENT keeps the window to the head's size. TYPE_PHONE lets it sit above other
        // apps, and FLAG_NOT_FOCUSABLE leaves key input to the app beneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Places the head at the top, start-side corner of the screen.
        params.gravity = Gravity.TOP | Gravity.START;
        windowManager.addView(chatHead, params);

        // Registered once the head exists, since both event handlers use chatHead.
        EventBus.getDefault().register(this);
    }

    private void openChatLayer() {
        // Each tap makes a fresh layer. The service passes itself as the listener, so it hears
        // back when the layer changes.
        chatLayer = new ChatLayer(this, ChatProvider.getInstance(), this);
        chatLayer.showLayer();
        chatHead.setVisibility(View.GONE);
    }

    @Override
    public void onChatLayerChanged() {
        chatLayer = null;
        chatHead.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onStopChatHead(StopChatHeadEvent event) {
        stopSelf();
    }

    @Subscribe
    public void onMinimizeChatOverlay(MinimizeChatOverlayEvent event) {
        // With no overlay open there is nothing to minimize, and the head is already visible.
        if (chatLayer != null) {
            chatLayer.hideLayer();
            // Runs the same reset as the layer's own callback: forget the layer and show the head.
            onChatLayerChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering first means no event reaches the service while it is being torn down.
        EventBus.getDefault().unregister(this);
        if (chatLayer != null) {
            chatLayer.hideLayer();
        }
        // The head window added in onCreate must be removed here, or it would stay on screen after
        // the service ends.
        windowManager.removeView(chatHead);
        super.onDestroy();
    }
}
