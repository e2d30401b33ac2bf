/*
 * Settings screen that loads stored preferences into its controls in onCreate and writes changed
 * ones back in onStop. Turning the chat-head switch on saves the flag and starts
 * ChatBubbleService, first opening an overlay-permission screen with request code 2121 when the
 * permission is missing; onActivityResult then starts the service or turns the switch back off.
 * Turning it off posts StopChatHeadEvent. The radius seekbar holds offsets from the minimum
 * radius, the team spinner position is the stored team, and a team change posts TeamChangedEvent.
 * The username is edited in a dialog and saved on OK.
 */
package com.minotro.messenger2.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.minotro.messenger2.R;
import com.minotro.messenger2.events.StopChatHeadEvent;
import com.minotro.messenger2.events.TeamChangedEvent;
import com.minotro.messenger2.providers.ChatProvider;
import com.minotro.messenger2.services.ChatBubbleService;
import com.minotro.messenger2.utils.PermissionChecker;
import com.minotro.messenger2.utils.Prefs;

import org.greenrobot.eventbus.EventBus;

public class SettingsActivity extends BaseActivity {

    /**
     * These fields are written directly by SettingsActivity$$ViewBinder, so they cannot be
     * private.
     */
    @BindView(R.id.chathead_switch)
    SwitchCompat chatHeadSwitch;
    @BindView(R.id.radius_seekbar)
    AppCompatSeekBar radiusSeekbar;
    @BindView(R.id.radius_text)
    TextView radiusText;
    @BindView(R.id.teamSpinner)
    AppCompatSpinner teamSpinner;
    @BindView(R.id.version)
    TextView versionTextView;
    @BindView(R.id.username)
    TextView username;

    /**
     * Created in onCreate; the switch handler and onActivityResult both rely on it being set.
     */
    private PermissionChecker permissionChecker;
    private ChatProvider chatProvider;

    @Override
    protected int getLayoutId() {
        // This layout must contain every id the view binder requires.
        return R.layout.activity_settings;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("robin", "result: " + requestCode);
        // Only the overlay-permission request is handled; resultCode is ignored and the permission
        // is checked again directly.
        if (requestCode == 2121) {
            if (!permissionChecker.hasPermission(2121, this)) {
                Toast.makeText(this, "Required permission is not granted. Please restart the app and grant required permission.", Toast.LENGTH_LONG).show();
                // Unchecking fires onChatHeadSwitchChanged again, which stores false and posts
                // StopChatHeadEvent.
                chatHeadSwitch.setChecked(false);
            } else {
                startService(new Intent(SettingsActivity.this, ChatBubbleService.class));
            }
        }
    }

    @OnCheckedChanged(R.id.chathead_switch)
    protected void onChatHeadSwitchChanged(SwitchCompat chatHead) {
        // The flag is saved before the permission check, so it stays true while the permission
        // screen is open.
        prefs.setChatHeadEnabled(chatHead.isChecked());
        if (chatHead.isChecked()) {
            if (!permissionChecker.hasPermission(2121, this)) {
                // The outcome arrives in onActivityResult under the same request code.
                startActivityForResult(permissionChecker.createOverlayPermissionIntent(), 2121);
            } else {
                startService(new Intent(SettingsActivity.this, ChatBubbleService.class));
            }
        } else {
            EventBus.getDefault().post(new StopChatHeadEvent());
        }
    }

    @OnClick(R.id.enable_chathead_box)
    protected void onChatHeadSwitchBoxClicked() {
        // toggle goes through the checked-change listener, so tapping the whole row behaves like
        // tapping the switch.
        chatHeadSwitch.toggle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionChecker = new PermissionChecker(this);
        chatProvider = ChatProvider.getInstance();
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.primary_text));
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.setings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        username.setText(prefs.getUsername());

        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);


        upArrow.setColorFilter(getResources().getColor(R.color.primary_text), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // The binder has attached the switch listener by now, so restoring true here also runs
        // onChatHeadSwitchChanged and starts the service or the permission flow.
        chatHeadSwitch.setChecked(prefs.isChatHeadEnabled());

        // The stored team is used directly as the spinner position.
        teamSpinner.setSelection(prefs.getTeam());

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            versionTextView.setText("Version " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The seekbar starts at 0, so its range and progress are offsets from the minimum radius;
        // with a minimum of 1 and maximum of 50, the max is 49 and a stored 10 becomes progress 9.
        radiusSeekbar.setMax(Prefs.getMaxGeofireRadius() - Prefs.getMinGeofireRadius());
        radiusSeekbar.setProgress(prefs.getGeofireRadius() - Prefs.getMinGeofireRadius());
        radiusText.setText(prefs.getGeofireRadius() + "km");

        radiusSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The two ints are added before the string is appended, so minimum 1 and progress
                // 9 show as 10km; the value is saved only in onStop.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_info:
                WebView wv = new WebView(this);
                // A plain WebViewClient keeps link navigation inside this view instead of handing
                // it to another app.
                wv.setWebViewClient(new WebViewClient());
                wv.loadUrl("file:///android_asset/licenses.html");
                new AlertDialog.Builder(this)
                        .setTitle("License Information")
                        .setView(wv)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStop() {
        // Reverses the onCreate offset: progress 9 with minimum 1 gives 10.
        int newRadius = radiusSeekbar.getProgress() + Prefs.getMinGeofireRadius();
        if (newRadius != prefs.getGeofireRadius()) {
            prefs.setGeofireRadius(newRadius);
        }

        // Only a changed team is saved and broadcast, so leaving without a change posts no
        // TeamChangedEvent.
        if (teamSpinner.getSelectedItemPosition() != prefs.getTeam()) {
            prefs.setTeam(teamSpinner.getSelectedItemPosition());
            EventBus.getDefault().post(new TeamChangedEvent(teamSpinner.getSelectedItemPosition()));
        }

        super.onStop();
    }

    @OnClick(R.id.username_box)
    public void onUsernameClicked() {
        // Inflated with a null parent because the dialog supplies its own container.
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_change_username, null);
        final EditText editText = dialogView.findViewById(R.id.edit_username);
        editText.setText(prefs.getUsername());
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme))
                .setTitle(getString(R.string.welcome_username))
                .setView(dialogView)
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> doNothing(dialog, which))
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    // The local username shadows the TextView field, hence this.username below; an
                    // empty trimmed name is stored as given.
                    String username = editText.getText().toString().trim();
                    this.username.setText(username);
                    prefs.setUsername(username);
                })
                .create()
                .show();
        // Delayed briefly so the dialog is showing before the keyboard is requested for its field.
        editText.postDelayed(() -> showKeyboard(editText), 50);
    }

    /**
     * Negative-button handler; the dialog still dismisses itself after it returns.
     */
    static void doNothing(DialogInterface dialog, int which) {
    }

    private void showKeyboard(EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT makes this a non-explicit request, so the system may choose not to show
        // the keyboard.
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

}
