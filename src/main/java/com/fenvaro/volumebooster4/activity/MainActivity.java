/*
 * Main volume screen. A seek bar and eight preset buttons set the playback volume: progress 0–100
 * maps onto the music stream, and values above 100 are a boost on top of the system maximum. User
 * input from the bar, the buttons and the drawer menu goes into VolumeController and AppSettings.
 * A broadcast receiver carries volume, playback and exit events back into the bar and the
 * visualizer. initComponents runs in a fixed order because later steps read the handler, audio
 * manager and views made earlier. A main-looper handler shows the drawer promotion again every ten
 * seconds until onDestroy clears it.
 */
package com.fenvaro.volumebooster4.activity;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fenvaro.volumeboost.view.AdLayout;
import com.fenvaro.volumebooster4.service.VbService;
import com.fenvaro.volumebooster4.view.LeftVisualizerView;
import com.fenvaro.volumebooster4.view.LevelButton;
import com.fenvaro.volumebooster4.view.RightVisualizerView;
import com.fenvaro.volumebooster4.view.VolumeSeekBar;
import com.google.android.material.navigation.NavigationView;

import java.lang.ref.WeakReference;

import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.feedback.FeedbackActivity;
import net.fenvaro.android.xmlparser.gift.GiftWithGameActivity;
import net.fenvaro.android.xmlparser.utils.PromotionUtils;

import shared.BroadcastActions;
import shared.OverlayPermission;
import permission.ActivityResultHelper;
import base.BaseActivity;
import dialog.DialogBuilder;
import util.PermissionManager;
import util.RateHelper;
import helper.VolumeHelper;
import volume.VolumeController;
import promotion.UpdateHelper;
import core.AppSettings;
import core.VisualizerController;
import version.VersionHelper;
import volumebooster.sound.speaker.R;

public class MainActivity extends BaseActivity {

    private ImageView             menuIcon;
    private ImageView             themeIcon;
    private ImageView             giftIcon;
    private AdLayout adLayout;
    private DrawerLayout          drawerLayout;
    private NavigationView        navigationView;
    private VolumeSeekBar         volumeSeekBar;
    private LevelButton levelButton0, levelButton30, levelButton60, levelButton100;
    private LevelButton levelButton125, levelButton150, levelButton175,
            levelButton200;

    private ViewGroup promotionIconLayout;
    private ImageView              promotionIcon;
    private TextView               promotionAppInfo;
    private CheckBox               vibrationCheckBox;

    /**
     * Drives both visualizer views; updatePlaybackState starts and stops it, onPause stops it, and
     * onDestroy releases it.
     */
    private VisualizerController visualizerController;

    private AudioManager audioManager;
    private Vibrator     vibrator;
    /**
     * Stream maximum read in refreshVolumeUi; the receiver divides by it to turn a stream index
     * into a 0–100 progress.
     */
    private int          maxVolume;

    /**
     * Last known music-stream index, not a percentage; the receiver compares against it to ignore
     * repeated volume broadcasts, and applyVolumeLevel overwrites it from a progress value.
     */
    private int currentVolume;

    /**
     * Cleared on the first playback seen, so the permission check in runFirstTimeTasks happens at
     * most once per activity instance.
     */
    private boolean              firstRun          = true;
    private PermissionManager    permissionManager;
    private ActivityHandler      messageHandler;
    /**
     * Registered in initComponents and unregistered in onDestroy; a receiver registered this way
     * runs on the main thread, so it can update views directly.
     */
    private BroadcastReceiver    volumeReceiver    = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadcastActions.Playback.playingAction(context).equals(action)) {
                boolean isPlaying = intent.getBooleanExtra("isPlaying", false);
                updatePlaybackState(isPlaying);
            } else if ("volumebooster.sound.speaker.VOLUME_CHANGED".equals(action)) {
                boolean fromUser = intent.getBooleanExtra("fromUser", false);
                int     volume   = intent.getIntExtra("currentVolume", 0);
                int     progress = (int) (volume * 100.0F / maxVolume);
                // A user-caused change is animated only while the bar is not being dragged, so the
                // bar does not fight the finger.
                if (fromUser) {
                    if (volumeSeekBar != null && !volumeSeekBar.isFromUser()) {
                        volumeSeekBar.setProgressAnimated(progress, true);
                    }
                } else if (currentVolume != volume) {
                    currentVolume = volume;
                    if (volumeSeekBar != null && !volumeSeekBar.isFromUser()) {
                        // A boosted bar above 100 animates back down to the stream level, while a
                        // change inside 0–100 jumps there directly.
                        if (volumeSeekBar.getProgress() > 100) {

                            volumeSeekBar.setProgressAnimated(progress, true);
                        } else {

                            volumeSeekBar.setProgress(progress);
                        }
                    }
                }
            } else if ("volumebooster.sound.speaker.UPDATE_UI_VOLUME_PROGRESS".equals(action)) {
                // This progress is used as sent, with no division by maxVolume, so it may carry a
                // boost value above 100.
                int progress = intent.getIntExtra("progress", 0);

                if (volumeSeekBar != null) {
                    volumeSeekBar.setProgress(progress);
                }
            } else if ("volumebooster.sound.speaker.MAIN_EXIT_ACTION".equals(action)) {
                // Starts this activity again with a main_exit extra and finishes the current
                // instance.
                Intent relaunchIntent = new Intent(MainActivity.this, MainActivity.class);
                relaunchIntent.putExtra("main_exit", true);
                startActivity(relaunchIntent);
                finish();
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected Class<? extends Service> getServiceClass() {
        return VbService.class;
    }

    @Override
    protected void onServiceStarted() {
    }

    @Override
    protected void initComponents() {
        // The handler must exist before bindViews, because setupNavigationHeader posts the first
        // promotion message through it. The audio manager must exist before refreshVolumeUi reads
        // the stream volumes.
        messageHandler = new ActivityHandler(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        bindViews();

        // The starting progress is set before setupListeners attaches the seek bar listener, so
        // this value never reaches that listener.
        refreshVolumeUi();
        setupListeners();

        registerVolumeReceiver();

        initBase();

        permissionManager = PermissionManager.create(this);

        ActivityResultHelper.register(this);
    }

    private void bindViews() {

        menuIcon = findViewById(R.id.iv_menu);
        themeIcon = findViewById(R.id.iv_theme);
        giftIcon = findViewById(R.id.iv_gift);

        adLayout = findViewById(R.id.ad_layout);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation);

        LeftVisualizerView  left  = findViewById(R.id.leftVisualizerView);
        RightVisualizerView right = findViewById(R.id.rightVisualizerView);
        visualizerController = new VisualizerController(this, left, right);

        volumeSeekBar = findViewById(R.id.seek_bar);

        levelButton0 = findViewById(R.id.btn0);
        levelButton30 = findViewById(R.id.btn30);
        levelButton60 = findViewById(R.id.btn60);
        levelButton100 = findViewById(R.id.btn100);
        levelButton125 = findViewById(R.id.btn125);
        levelButton150 = findViewById(R.id.btn150);
        levelButton175 = findViewById(R.id.btn175);
        levelButton200 = findViewById(R.id.btn200);

        // Called last, because it needs navigationView bound above.
        setupNavigationHeader();
    }

    private void refreshVolumeUi() {

        // The round theme flag chooses both the toggle icon and the bar's orientation.
        themeIcon.setImageResource(AppSettings.getInstance().roundTheme ? R.drawable.ic_nav_toggle_round : R.drawable.ic_nav_toggle_vertical);
        volumeSeekBar.setVertical(AppSettings.getInstance().roundTheme);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // at the system maximum the stored boost is shown on top of 100
        int progress = currentVolume == maxVolume ? VolumeHelper.getLoudnessLevel(this) + 100 : (int) (currentVolume * 100.0F / maxVolume);
        // For example, with a maximum of 15 and a stored loudness level of 50 the bar shows 150;
        // at index 6 it shows (int)(600 / 15) = 40.
        volumeSeekBar.setProgress(progress);

        updateLevelButtons(progress);

        // The service may not be running yet, hence the null check; when it is running, it gets
        // the same level the bar shows.
        if (VbService.getInstance() != null) {
            VbService.getInstance().setVolumeLevel(progress);
        }
    }

    private void setupNavigationHeader() {
        // A null tint list keeps the menu icons in their own colors instead of the default tint.
        navigationView.setItemIconTintList(null);
        View headerView = navigationView.getHeaderView(0);
        promotionIconLayout = headerView.findViewById(R.id.promotion_play_icon_layout);
        promotionIcon = headerView.findViewById(R.id.promotion_play_icon_layout_icon);
        promotionAppInfo = headerView.findViewById(R.id.promotion_play_icon_layout_app_info);
        promotionAppInfo.setSelected(true);

        if (PromotionUtils.shouldShowPromotion(this)) {
            promotionIconLayout.setVisibility(View.VISIBLE);
            if (messageHandler != null) {
                // Removing any pending message 100 first keeps only one promotion loop running,
                // even if this method runs again.
                messageHandler.removeMessages(100);
                messageHandler.sendEmptyMessage(100);
            }
        } else {
            promotionIconLayout.setVisibility(View.GONE);
        }

        // The vibration switch sits in the menu item's action view, and its checked state starts
        // from the stored setting.
        vibrationCheckBox = navigationView.getMenu().findItem(R.id.nav_vibration).getActionView().findViewById(R.id.cb_swtich);
        vibrationCheckBox.setChecked(AppSettings.getInstance().vibrationEnabled);

        TextView textView = navigationView.getMenu().findItem(R.id.nav_check_update).getActionView().findViewById(R.id.tv_version);
        // The version row shows the installed version name with a leading "v".
        textView.setText("v" + VersionHelper.getVersionName(this));
    }

    private void setupListeners() {

        setClickListeners(menuIcon, themeIcon, giftIcon, levelButton0, levelButton30, levelButton60, levelButton100, levelButton125, levelButton150, levelButton175, levelButton200);

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // hide the ad banner while the start drawer is shown
                if (drawerLayout.isDrawerVisible(Gravity.START)) {
                    adLayout.setVisibility(View.INVISIBLE);
                } else {
                    adLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.nav_vibration) {
                    // Tapping anywhere on the row toggles the switch: the new state is the inverse
                    // of the box and is saved at once.
                    boolean enabled = !vibrationCheckBox.isChecked();
                    vibrationCheckBox.setChecked(enabled);
                    AppSettings.getInstance().setVibration(MainActivity.this, enabled);
                } else if (itemId == R.id.nav_rate) {
                    RateHelper.openRating(MainActivity.this);
                } else if (itemId == R.id.nav_privacy) {
                    PrivacyActivity.start(MainActivity.this, getString(R.string.privacyUrl));
                } else if (itemId == R.id.nav_feedback) {
                    FeedbackActivity.start(MainActivity.this, AppCompatDelegate.getDefaultNightMode());
                } else if (itemId == R.id.nav_check_update) {
                    UpdateHelper.checkUpdate(MainActivity.this);
                }
                // Returning false leaves the tapped item unselected in the drawer.
                return false;
            }
        });

        volumeSeekBar.setOnSeekBarListener(new VolumeSeekBar.OnSeekBarListener() {
            @Override
            public void onProgressChanged(VolumeSeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user reach the controller; the adjusting flag stays set until
                // the touch ends.
                if (fromUser) {
                    VolumeController.setAdjusting(true);
                    applyVolumeLevel(progress);
                    // Every drag step passes true, whereas the touch release and the preset
                    // buttons pass false for the value they settle on.
                    VolumeController.setVolume(progress, true);
                    updateLevelButtons(progress);
                }
            }

            @Override
            public void onStopTrackingTouch(VolumeSeekBar seekBar) {

                int progress = seekBar.getProgress();
                // The final value is committed, and the adjusting flag cleared, only for a user
                // drag; the buttons are refreshed either way.
                if (seekBar.isFromUser()) {
                    VolumeController.setVolume(progress, false);
                    VolumeController.setAdjusting(false);
                }
                updateLevelButtons(progress);
            }

            @Override
            public void onBoundReached() {
                if (AppSettings.getInstance().vibrationEnabled) {
                    // The pattern is no delay and then 15 ms on, and -1 means no repeat, which
                    // gives one short tick when the bar hits a bound.
                    vibrator.vibrate(new long[]{0L, 15}, -1);
                }
            }
        });
    }

    @Override
    public void onViewClick(View view, int viewId) {
        super.onViewClick(view, viewId);
        if (viewId == R.id.iv_menu) {
            drawerLayout.openDrawer(Gravity.START);
        } else if (viewId == R.id.iv_theme) {
            // Flips the stored theme and applies it to the icon and the bar at once, without
            // recreating the activity.
            AppSettings.getInstance().setRoundTheme(this, !AppSettings.getInstance().roundTheme);
            themeIcon.setImageResource(AppSettings.getInstance().roundTheme ? R.drawable.ic_nav_toggle_round : R.drawable.ic_nav_toggle_vertical);
            volumeSeekBar.setVertical(AppSettings.getInstance().roundTheme);
        } else if (viewId == R.id.iv_gift) {
            startActivity(new Intent(this, GiftWithGameActivity.class));
        } else if (viewId == R.id.btn0) {
            // Each preset passes its own progress; 100 is the full stream, and values above it are
            // boost levels.
            onLevelSelected(0);
        } else if (viewId == R.id.btn30) {
            onLevelSelected(30);
        } else if (viewId == R.id.btn60) {
            onLevelSelected(60);
        } else if (viewId == R.id.btn100) {
            onLevelSelected(100);
        } else if (viewId == R.id.btn125) {
            onLevelSelected(125);
        } else if (viewId == R.id.btn150) {
            onLevelSelected(150);
        } else if (viewId == R.id.btn175) {
            onLevelSelected(175);
        } else if (viewId == R.id.btn200) {
            onLevelSelected(200);
        }
    }

    @Override
    protected void loadAds() {
        if (adLayout != null) {
            adLayout.loadAd();
        }
    }

    @Override
    protected void setGiftVisibility(int visibility) {
        if (giftIcon != null) {
            giftIcon.setVisibility(visibility);
        }
    }

    private void onLevelSelected(final int progress) {
        // Tapping the level the bar already shows does nothing.
        if (progress == volumeSeekBar.getProgress()) {
            return;
        }

        // Runs the same steps as the direct path below, plus resetting the overlay shown flag, but
        // only when the dialog's positive action is chosen.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OverlayPermission.setShown(MainActivity.this, false);
                updateLevelButtons(progress);
                applyVolumeLevel(progress);
                VolumeController.setVolume(progress, false);
                volumeSeekBar.setProgressAnimated(progress, true);
            }
        };

        // Only the bar's top value, and only when overlay drawing is available, asks for
        // confirmation first; every other level applies immediately.
        if (progress == volumeSeekBar.getMax() && OverlayPermission.canDraw(this)) {
            new DialogBuilder(this).setPositiveClick(onClickListener).show();
        } else {
            // The order is buttons, cached index, controller, then the animated bar.
            updateLevelButtons(progress);
            applyVolumeLevel(progress);

            VolumeController.setVolume(progress, false);
            volumeSeekBar.setProgressAnimated(progress, true);
        }
    }

    private void updateLevelButtons(int progress) {
        // The presets are distinct, so at most one button is highlighted; a value in between, such
        // as 47 from a drag, leaves all eight unselected.
        levelButton0.setSelected(progress == 0);
        levelButton30.setSelected(progress == 30);
        levelButton60.setSelected(progress == 60);
        levelButton100.setSelected(progress == 100);
        levelButton125.setSelected(progress == 125);
        levelButton150.setSelected(progress == 150);
        levelButton175.setSelected(progress == 175);
        levelButton200.setSelected(progress == 200);
    }

    private void applyVolumeLevel(int progress) {
        // Keeps currentVolume equal to the index for this progress, so a later VOLUME_CHANGED that
        // reports that same index is skipped by the receiver's inequality check.
        currentVolume = VolumeController.volumeFromProgress(progress);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pressing volume up when the stream is already at its maximum shakes the bar as feedback;
        // the key still goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) && volumeSeekBar != null) {
            volumeSeekBar.shake();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The notification update is scheduled only when the helper recognises and handles the
        // request code.
        if (ActivityResultHelper.handleActivityResult(this, requestCode)) {
            if (VbService.getInstance() != null) {
                VbService.getInstance().scheduleNotificationUpdate();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, instead of leaving the screen.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause stopped the visualizer, so on resume it is restarted only if music is playing
        // now.
        updatePlaybackState(isMusicPlaying());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (visualizerController != null) {
            visualizerController.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped in a try because unregisterReceiver throws if the receiver is not
            // registered.
            unregisterReceiver(volumeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (messageHandler != null) {
            // A null token removes every pending message, which ends the ten-second promotion
            // loop.
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (visualizerController != null) {
            visualizerController.release();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (permissionManager != null) {
            // Results go to both the permission manager and the result helper, in that order.
            permissionManager.handleResult(requestCode, permissions, grantResults);
        }
        ActivityResultHelper.onPermissionsResult(this, requestCode, grantResults);
    }

    private void registerVolumeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // The playback action is built from the context, while the other three are fixed strings
        // that must match the receiver's branches exactly.
        intentFilter.addAction(BroadcastActions.Playback.playingAction(this));
        intentFilter.addAction("volumebooster.sound.speaker.VOLUME_CHANGED");
        intentFilter.addAction("volumebooster.sound.speaker.UPDATE_UI_VOLUME_PROGRESS");
        intentFilter.addAction("volumebooster.sound.speaker.MAIN_EXIT_ACTION");
        registerReceiver(volumeReceiver, intentFilter);
    }

    private boolean isMusicPlaying() {
        return audioManager != null && audioManager.isMusicActive();
    }

    private void updatePlaybackState(boolean isPlaying) {
        if (isPlaying) {
            if (visualizerController != null) {
                visualizerController.start();
            }
        } else {
            if (visualizerController != null) {
                visualizerController.stop();
            }
        }

        if (isPlaying) {
            // First-time tasks wait for playback, so the permission check only starts once
            // something is playing.
            runFirstTimeTasks();
        }
    }

    private void runFirstTimeTasks() {
        if (firstRun) {
            firstRun = false;
            if (permissionManager != null) {
                permissionManager.checkPermissions(null);
            }
        }
    }

    /**
     * Static, holding a weak reference, so pending delayed messages do not keep a destroyed
     * activity alive; a message that arrives after the activity is collected is dropped.
     */
    private static class ActivityHandler extends Handler {

        private WeakReference<MainActivity> activityRef;

        public ActivityHandler(MainActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 100:
                    UpdateHelper.showPromotion(activity, activity.promotionIconLayout, activity.promotionIcon, activity.promotionAppInfo);
                    // Re-posts itself every 10000 ms, so one message keeps the promotion
                    // refreshing until onDestroy removes it.
                    sendEmptyMessageDelayed(100, 10000);
                    break;
            }
        }
    }
}
