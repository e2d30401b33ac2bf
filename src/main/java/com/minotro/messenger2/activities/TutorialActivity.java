/*
 * Runs a two-step onboarding screen: the first next press saves a username of at least three
 * characters and the spinner's team position, then animates the form away; the second press checks
 * the location permission and, once it is held, marks the tutorial complete and opens MainActivity
 * as a fresh task. A chat-head switch runs alongside: turning it on asks for the overlay
 * permission through an intent whose outcome returns in onActivityResult, and turning it off
 * disables the preference and posts StopChatHeadEvent. The permissionGranted flag set along that
 * switch path decides whether ChatBubbleService is started at completion, while profileSaved
 * chooses which step onNextClick runs.
 */
package com.minotro.messenger2.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.minotro.messenger2.R;
import com.minotro.messenger2.events.StopChatHeadEvent;
import com.minotro.messenger2.providers.ChatProvider;
import com.minotro.messenger2.services.ChatBubbleService;
import com.minotro.messenger2.utils.PermissionChecker;
import com.minotro.messenger2.utils.PermissionUtils;
import com.minotro.messenger2.utils.Utils;

import org.greenrobot.eventbus.EventBus;

public class TutorialActivity extends BaseActivity {

    @BindView(R.id.username_register)
    TextInputEditText usernameEdit;

    @BindView(R.id.teamSpinner)
    AppCompatSpinner teamSpinner;

    @BindView(R.id.next)
    View nextButton;

    @BindView(R.id.welcome_message)
    TextView welcomeMessage;

    @BindView(R.id.nickname)
    View nickname;

    @BindView(R.id.logo)
    View logo;

    @BindView(R.id.chathead_switch)
    SwitchCompat chatHeadSwitch;

    @BindView(R.id.switchContainer)
    View switchContainer;

    // store permission status locally
    private boolean permissionGranted = false;
    /**
     * Switches onNextClick from the profile step to the permission step; it is set only after a
     * valid username is stored and never reset, so a recreated activity starts at the profile step
     * again.
     */
    private boolean profileSaved = false;

    /**
     * Assigned in onCreate before the switch is first set, because the switch's listener calls
     * into it.
     */
    private PermissionChecker permissionChecker;
    private ChatProvider chatProvider;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tutorial;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 2121 is the request code sent with the overlay intent in requestChatHeadPermission; the
        // permission is re-queried instead of trusting resultCode.
        if (requestCode == 2121) {
            // Check if the permission is granted or not.
            if (!permissionChecker.hasPermission(2121, this)) {
                Toast.makeText(this, "Required permission is not granted.", Toast.LENGTH_LONG).show();
                // reset preference & toggle
                chatHeadSwitch.setChecked(false);
                // If the switch was checked, unchecking it already runs onChatHeadSwitchChanged,
                // which also disables the preference and posts StopChatHeadEvent.
                prefs.setChatHeadEnabled(false);
            } else {
                prefs.setChatHeadEnabled(true);
                permissionGranted = true;
            }
        }
    }

    @OnCheckedChanged(R.id.chathead_switch)
    protected void onChatHeadSwitchChanged(SwitchCompat chatHeadSwitch) {
        // Check if the switch is checked or not.
        // If yes, request its required permissions.
        // If no - stop the chat bubble service.
        if (chatHeadSwitch.isChecked()) {
            // Check permissions =>
            requestChatHeadPermission();
        } else {
            // Disable the chat head and stop it
            prefs.setChatHeadEnabled(false);
            // Cleared so a later completion won't start ChatBubbleService.
            permissionGranted = false;
            EventBus.getDefault().post(new StopChatHeadEvent());
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // usernameEdit is used right after super.onCreate, so the bound fields must already be set
        // by then.
        usernameEdit.setHighlightColor(Color.BLACK);
        usernameEdit.setHintTextColor(Color.BLACK);

        usernameEdit.setText(prefs.getUsername());

        permissionChecker = new PermissionChecker(this);
        // If the permission is already held and this changes the switch's state, its listener runs
        // requestChatHeadPermission, which takes the granted branch and sets permissionGranted;
        // that is why permissionChecker is assigned on the line above.
        chatHeadSwitch.setChecked(permissionChecker.hasPermission(2121, this));

        chatProvider = ChatProvider.getInstance();


        // Spinner positions follow the order of the teams array, and that position is what
        // onNextClick stores as the team.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.teams, R.layout.spinner_tutorial);
        teamSpinner.setAdapter(adapter);


        /*
        * Update dialog!
        * */
        final AppCompatDialog dialog = new AppCompatDialog(this);
        // Built and shown on every onCreate, so the dialog also reappears whenever the activity is
        // recreated.
        dialog.setTitle("Thank you awesome user!!");
        dialog.setContentView(R.layout.update_dialog);
        TextView playStoreTextView = ButterKnife.findById(dialog, R.id.playstore);
        playStoreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayStore(dialog, v);
            }
        });

        // Show the dialog!
        dialog.show();


    }


    private void openPlayStore(AppCompatDialog dialog, final View view) {
        dialog.cancel();

        try {
            // Tries the market scheme first; if no activity handles it, the same listing is opened
            // as a web page instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.minotro.messenger")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.minotro.messenger")));
        }

    }


    /**
     * Runs slide_out_left after offset milliseconds; when it ends the view is made INVISIBLE at
     * once and GONE 200 ms later, so the layout collapses its space only after a short pause.
     */
    private void slideOutView(final View v, int offset) {
        Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        slideOut.setStartOffset(offset);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideView(v);
                    }
                }, 200);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        v.startAnimation(slideOut);
    }

    private void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Fades tv out, swaps in the new text while it is INVISIBLE, then fades it back in after a 500
     * ms start offset and makes it VISIBLE when that ends, so the new text shows only through the
     * fade-in.
     */
    private void fadeTextChange(final TextView tv, final String text) {
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tv.setVisibility(View.INVISIBLE);
                tv.setText(text);
                Animation fadeIn = AnimationUtils.loadAnimation(TutorialActivity.this, R.anim.fade_in);
                fadeIn.setStartOffset(500);
                fadeIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        tv.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                tv.startAnimation(fadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        tv.startAnimation(fadeOut);
    }

    @OnClick(R.id.next)
    protected void onNextClick(View v) {

        if (profileSaved) {
            Animation shortPress = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_pressed);
            v.startAnimation(shortPress);

            // check that the user granted the location permission
            if (permissionChecker.hasPermission(2123, this)) {
                // finishing with permissions
                prefs.completeTutorial();
                // permissionGranted is true only if the switch reached its granted branch in this
                // instance; the running check avoids calling startService and showing the toast
                // again.
                if (permissionGranted && !Utils.isServiceRunning(ChatBubbleService.class, this)) {
                    startService(new Intent(this, ChatBubbleService.class));
                    Toast.makeText(this, getString(R.string.welcome_bubble_explanation), Toast.LENGTH_LONG).show();
                }

                // Launch success with the new user.
                Intent intent = new Intent(this, MainActivity.class);

                // NEW_TASK with CLEAR_TASK clears the existing task, so going back from
                // MainActivity can't return to this tutorial.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                // Request the fine location permission
                permissionChecker.requestPermission(this, 2123, Manifest.permission.ACCESS_FINE_LOCATION, false);
            }

        } else {

            String username = usernameEdit.getText().toString();

            // Example: "ab" shows the error and keeps the form; "abc" is accepted. Length counts
            // raw characters, so spaces count too.
            if (username.length() < 3) {
                Toast.makeText(this, getString(R.string.welcome_error_username), Toast.LENGTH_SHORT).show();
            } else {

                int team = teamSpinner.getSelectedItemPosition();

                // Launch success
                prefs.setUsername(username);
                prefs.setTeam(team);

                // show next words
                fadeTextChange(welcomeMessage, getString(R.string.welcome_description_long));
                // slide out the views one after another
                int delay = 50;
                // Staggers the slide-outs: the logo's offset is 0 (50 * 0 added to 0), then
                // nickname 50, teamSpinner 100, switchContainer 150 and nextButton 200 ms.
                int counter = 0;


                slideOutView(logo, counter += delay * counter);

                slideOutView(nickname, counter += delay);
                slideOutView(teamSpinner, counter += delay);
                slideOutView(switchContainer, counter += delay);

                slideOutView(nextButton, counter += delay);


                // animate next button comeback
                Animation nextButtonReAppear = AnimationUtils.loadAnimation(this, R.anim.fade_in);
                // The 1300 ms offset brings the button back after the staggered slide-outs have
                // had time to run.
                nextButtonReAppear.setStartOffset(1300);

                nextButton.startAnimation(nextButtonReAppear);

                // Set synchronously, so a press while the animations still run already goes to the
                // permission step.
                profileSaved = true;


            }


        }
    }

    /**
     * Handles the location request made in onNextClick: a grant completes the tutorial the same
     * way as its granted branch, while a refusal unchecks the chat-head switch, whose listener
     * then also disables the chat head.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Check if the only required permission has been granted
        if (PermissionUtils.isPermissionGranted(permissions, grantResults, Manifest.permission.ACCESS_FINE_LOCATION)) {

            // finishing with permissions
            prefs.completeTutorial();
            if (permissionGranted && !Utils.isServiceRunning(ChatBubbleService.class, this)) {
                startService(new Intent(this, ChatBubbleService.class));
                Toast.makeText(this, getString(R.string.welcome_bubble_explanation), Toast.LENGTH_LONG).show();
            }

            // Launch success with the new user.
            Intent intent = new Intent(this, MainActivity.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

        } else {
            Toast.makeText(this, "Required permission is not granted.", Toast.LENGTH_LONG).show();
            chatHeadSwitch.setChecked(false);
        }
    }

    /**
     * Already holding the permission enables the chat head at once; otherwise the overlay intent
     * is started with 2121 and onActivityResult records the outcome.
     */
    private void requestChatHeadPermission() {
        // Check permissions => if not granted, ask for them
        if (!permissionChecker.hasPermission(2121, this)) {
            Intent permissionIntent = permissionChecker.createOverlayPermissionIntent();
            startActivityForResult(permissionIntent, 2121);
        } else {
            prefs.setChatHeadEnabled(true);
            permissionGranted = true;
        }
    }


}
