/*
 * A full-screen overlay window that holds the chat pager, the tabs, a top bar and a slide-in
 * settings panel. The constructor adds the view to the window manager, inflates the layout, binds
 * the views and sets the tab and spinner state, so binding depends on setupWindow having run
 * first. A global layout listener hides the top controls while the soft keyboard is open. The
 * close button or Back removes the whole window and notifies the listener. Settings edits reach
 * Prefs only on save, and a team change is also posted on the event bus.
 */
package com.minotro.messenger2.chat;

import android.content.Context;
import android.graphics.PixelFormat;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatSpinner;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daimajia.androidanimations.library.Techniques;
import com.minotro.messenger2.R;
import com.minotro.messenger2.events.TeamChangedEvent;
import com.minotro.messenger2.listeners.ChatLayerListener;
import com.minotro.messenger2.providers.ChatProvider;
import com.minotro.messenger2.utils.AnimationHelper;
import com.minotro.messenger2.utils.Prefs;

import org.greenrobot.eventbus.EventBus;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ChatLayer extends FrameLayout implements TabLayout.OnTabSelectedListener {
    @BindView(R.id.chatLayerPager)
    ViewPager viewPager;
    @BindView(R.id.tabs)
    TabLayout tabLayout;
    @BindView(R.id.top_bar)
    LinearLayout topBar;
    @BindView(R.id.top_bar_title)
    TextView topBarTitle;
    @BindView(R.id.settings_container)
    View settingsContainer;
    @BindView(R.id.settings_username)
    EditText settingsUsername;
    @BindView(R.id.radius_seekbar)
    AppCompatSeekBar radiusSeekbar;
    @BindView(R.id.radius_text)
    TextView radiusText;
    @BindView(R.id.close)
    View close;
    @BindView(R.id.teamSpinner)
    AppCompatSpinner teamSpinner;

    private Context themedContext;
    private final Prefs prefs;
    private final ChatProvider chatProvider;
    private ChatLayerListener listener;

    private View layerView;
    private WindowManager windowManager;

    public ChatLayer(final Context context, ChatProvider chatProvider, ChatLayerListener listener) {
        super(context);
        themedContext = CalligraphyContextWrapper.wrap(new ContextThemeWrapper(context, R.style.ChatLayerTheme));
        prefs = Prefs.getInstance();

        this.listener = listener;

        // setupWindow inflates the layout as a child, so the bind call after it can find the view
        // ids. Swapping these two lines would fail the required lookups.
        setupWindow();
        ButterKnife.bind(this, this);

        tabLayout.setupWithViewPager(viewPager);
        // The stored team number is used directly as the spinner position, and saveSettings writes
        // the position back the same way.
        teamSpinner.setSelection(prefs.getTeam());
        this.chatProvider = chatProvider;
    }

    /**
     * heightPx is the full display height, so once the gap to this view's height exceeds 100 dp it
     * is read as the keyboard. Example: a 1920 px screen, a 1200 px view and density 3 give 720 /
     * 3 = 240 dp, so the close button, tabs and top bar are hidden.
     */
    final void adjustForKeyboard(int heightPx, float density) {
        int keypadHeight = heightPx - getHeight();
        if (keypadHeight / density > 100) {
            Log.d("ChatLayerView", "Hiding x -> Keybaord shown, diff: " + keypadHeight / density);
            close.setVisibility(GONE);
            tabLayout.setVisibility(GONE);
            topBar.setVisibility(GONE);
        } else {
            close.setVisibility(VISIBLE);
            tabLayout.setVisibility(VISIBLE);
            topBar.setVisibility(VISIBLE);
        }
    }

    private void setupWindow() {
        // TYPE_PHONE places the layer above application windows, and FLAG_NOT_TOUCH_MODAL lets
        // touches outside the window reach what lies behind it.
        WindowManager.LayoutParams params =
                new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;

        windowManager = (WindowManager) themedContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(this, params);

        layerView = LayoutInflater.from(themedContext).inflate(R.layout.chat_layer_layout, null);
        // The content starts hidden and is shown through showLayer. Back handling checks this
        // visibility.
        layerView.setVisibility(GONE);
        addView(layerView);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // The display size is read once here and captured by the layout listener, so it is never
        // refreshed afterwards.
        final int heightPx = displayMetrics.heightPixels;
        final float density = displayMetrics.density;


        // The layout shrinks when the soft keyboard opens; compare against the full screen height
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustForKeyboard(heightPx, density);
            }
        });
    }

    public void showLayer() {
        AnimationHelper.showView(Techniques.BounceInDown, 400, layerView);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {}

    public void hideLayer() {
        windowManager.removeView(this);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {}

    @Override
    public void onTabReselected(TabLayout.Tab tab) {}

    @OnClick(R.id.close)
    protected void closeChat(View view) {
        Animation animation = AnimationUtils.loadAnimation(themedContext, R.anim.button_pressed);
        view.startAnimation(animation);
        // closeChat and Back end with the same two steps: remove the window, then notify the
        // listener.
        hideLayer();
        listener.onChatLayerChanged();
    }

    @OnClick(R.id.settings_back)
    protected void closeSettings() {
        AnimationHelper.hideView(Techniques.SlideOutUp, 400, settingsContainer);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back closes the layer only while the content is shown. Otherwise, and for every other
        // key, the event goes to the normal dispatch.
        boolean handled = false;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK: {
                // Exit only if full dialog is visible
                if (layerView.getVisibility() != GONE) {
                    Log.d("ChatLayerView", "Back pressed. Finishing.");
                    handled = true;
                    hideLayer();
                    listener.onChatLayerChanged();
                }
                break;
            }
        }

        return handled || super.dispatchKeyEvent(event);
    }

    @OnClick(R.id.settings_btn)
    protected void openSettings() {
        // The fields are refreshed from Prefs each time the panel opens, so unsaved edits from an
        // earlier visit are discarded.
        AnimationHelper.showView(Techniques.BounceInDown, 400, settingsContainer);

        settingsUsername.setText(prefs.getUsername());

        // The seekbar starts at 0, so the radius is shown as an offset from the minimum. Example:
        // a minimum of 1 and a maximum of 50 km give a bar maximum of 49, and a saved radius of 10
        // sets progress 9.
        radiusSeekbar.setMax(Prefs.getMaxGeofireRadius() - Prefs.getMinGeofireRadius());
        radiusSeekbar.setProgress(prefs.getGeofireRadius() - Prefs.getMinGeofireRadius());

        radiusText.setText(prefs.getGeofireRadius() + "km");
        // A fresh listener replaces the previous one on each open. It only updates the label, and
        // nothing reaches Prefs until save.
        radiusSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                radiusText.setText(Prefs.getMinGeofireRadius() + progress + "km");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @OnClick(R.id.settings_save)
    protected void saveSettings() {
        AnimationHelper.hideView(Techniques.SlideOutUp, 400, settingsContainer);

        // The username is written only when one was stored before and the trimmed text differs. An
        // empty field is still saved as an empty name.
        String username = prefs.getUsername();
        String newUsername = settingsUsername.getText().toString().trim();
        if (username != null && !username.equals(newUsername)) {
            Log.d("ChatLayerView", "new username ");
            prefs.setUsername(newUsername);
        }
        // The team is saved before the event is posted, so subscribers that read Prefs see the new
        // value.
        if (teamSpinner.getSelectedItemPosition() != prefs.getTeam()) {
            prefs.setTeam(teamSpinner.getSelectedItemPosition());
            EventBus.getDefault().post(new TeamChangedEvent(teamSpinner.getSelectedItemPosition()));

        }

        InputMethodManager imm = (InputMethodManager) themedContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(settingsUsername.getWindowToken(), 0);

        // Adds the minimum back to the progress, which reverses the offset set in openSettings.
        int newRadius = radiusSeekbar.getProgress() + Prefs.getMinGeofireRadius();
        if (newRadius != prefs.getGeofireRadius()) {
            prefs.setGeofireRadius(newRadius);
        }
    }
}
