/*
 * Builds a ChatLayer straight over the ChatProvider singleton, with a callback that counts its
 * calls in changes. The tests then check when adjustForKeyboard hides the bars and how Back is
 * treated before the overlay is shown.
 */
package com.minotro.messenger2.chat;

import android.view.KeyEvent;
import android.view.View;

import com.minotro.messenger2.R;
import com.minotro.messenger2.TestSupport;
import com.minotro.messenger2.providers.ChatProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.minotro.messenger2.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The overlay's rules: the keyboard's threshold, and Back while the overlay is still hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatLayerTest {

    private int changes;
    private ChatLayer layer;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        // Each callback call adds one, so changes stays 0 unless the layer reports a change.
        layer = new ChatLayer(app(), ChatProvider.getInstance(), () -> changes++);
        TestSupport.settle();
    }

    @Test
    public void keyboardOfMoreThan100dpHidesTheBars() {
        // At density 3, 300 px over the layer's height is exactly 100 dp and keeps the bars. 303
        // px is 101 dp and hides close, tabs and top bar; going back to the plain height shows all
        // three again.
        int height = layer.getHeight();
        layer.adjustForKeyboard(height + 300, 3f);
        assertEquals(View.VISIBLE, layer.findViewById(R.id.close).getVisibility());

        layer.adjustForKeyboard(height + 303, 3f);
        for (int id : new int[]{R.id.close, R.id.tabs, R.id.top_bar}) {
            assertEquals(View.GONE, layer.findViewById(id).getVisibility());
        }

        layer.adjustForKeyboard(height, 3f);
        for (int id : new int[]{R.id.close, R.id.tabs, R.id.top_bar}) {
            assertEquals(View.VISIBLE, layer.findViewById(id).getVisibility());
        }
    }

    @Test
    public void backPassesWhileTheOverlayIsHidden() {
        // Back returns false, so the key is left to others, and the callback is not called.
        assertFalse(layer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(0, changes);
    }
}
