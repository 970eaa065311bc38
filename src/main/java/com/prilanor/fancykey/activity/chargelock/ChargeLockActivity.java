/*
 * Shows a full-screen charging lock screen: date, time, battery, RAM and storage figures over a
 * blurred copy of the wallpaper, dismissed by swiping from the left edge. onInitViews binds the
 * views, builds the swipe-back layout, subscribes to LockScreenManager for battery and message
 * callbacks, and wires the clicks; onPostCreate then attaches the swipe layout. onResume re-reads
 * every figure, and the listener callbacks keep battery and time current in between. A small menu
 * fades in and out through one shared animator. Its settings entry opens MainActivity and finishes
 * the activities LockScreenManager lists as observers, and onDestroy undoes the three
 * registrations made at start.
 */
package com.prilanor.fancykey.activity.chargelock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.activity.MainActivity;
import com.prilanor.fancykey.activity.chargelock.blur.BitmapBlur;
import com.prilanor.fancykey.activity.chargelock.blur.SwipeBackHelper;
import com.prilanor.fancykey.util.SystemUtils;
import com.prilanor.fancykey.views.PhoneStatusView;
import com.prilanor.fancykey.views.RobotoTextView;
import com.prilanor.fancykey.views.ShimmerLayout;
import com.prilanor.fancykey.views.SwipeBackLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import bralator.b.Observer;
import bralator.f.BatteryListener;
import bralator.f.MessageListener;
import bralator.h.LockScreenManager;
import bralator.model.Battery;
import bralator.model.Notice;

public class ChargeLockActivity extends Observer implements View.OnClickListener {

    Unbinder unbinder;
    @BindView(R.id.charge_date)
    TextView chargeDate;
    @BindView(R.id.charge_time)
    TextView chargeTime;
    @BindView(R.id.shimmer_view_container)
    ShimmerLayout shimmerContainer;
    @BindView(R.id.charge_menu)
    View chargeMenu;
    @BindView(R.id.menu_about)
    View settingMenu;
    @BindView(R.id.menu_content)
    LinearLayout menuContent;
    @BindView(R.id.adContainer)
    ViewGroup adContainer;
    @BindView(R.id.phone_status)
    PhoneStatusView phoneStatusView;
    @BindView(R.id.moveView)
    ViewGroup moveView;

    /**
     * Destroyed in onDestroy only when non-null.
     */
    NativeExpressAdView adView;
    /**
     * Kept in fields so onDestroy can remove exactly the instances that registerListeners added.
     */
    private MessageListener chargeListener;
    private BatteryListener lockListener;
    /**
     * Shared by showMenu and hideMenu, holding the most recent fade. Both return early while it is
     * running, so a show and a hide never overlap.
     */
    private Animator menuAnimator;

    @BindView(R.id.native_outer_view)
    ViewGroup mopubAdView;

    @BindView(R.id.native_main_image)
    SimpleDraweeView mopubMainImg;

    @BindView(R.id.native_title)
    RobotoTextView mopubTitleView;

    @BindView(R.id.native_text)
    RobotoTextView mopubInfoView;

    @BindView(R.id.native_privacy_information_icon_image)
    SimpleDraweeView mopubIconView;

    private SwipeBackHelper swipeHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_charge_lock;
    }

    /**
     * Binding has to come first because every later step touches bound views. setupSwipeBack needs
     * the layout that swipeHelper.setupSwipeBack inflates.
     */
    @Override
    protected void onInitViews() {
        unbinder = ButterKnife.bind(this);
        swipeHelper = new SwipeBackHelper(this);
        swipeHelper.setupSwipeBack();
        registerListeners();
        setupSwipeBack();
        bindClickListeners();
        initAdViews();
    }

    @Override
    protected void onCreateInit() {
    }

    @Override
    protected void onWindowInit() {

    }

    @Override
    protected void onBindData() {

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has finished, so the views inflated there already exist when the
        // swipe layout is attached.
        swipeHelper.attachSwipeBack();
    }

    /**
     * Battery, time, RAM and storage are re-read on every resume; the battery listener also
     * updates the battery figure as it changes.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateBattery(LockScreenManager.getInstance().getBattery());
        updateTime(LockScreenManager.getInstance().getNotice());
        updateRamPercent();
        updateStoragePercent();
        shimmerContainer.startShimmer();
        phoneStatusView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with startShimmer in onResume, so the shimmer runs only while the screen is in the
        // foreground.
        shimmerContainer.stopShimmer();
    }


    @Override
    protected void onDestroy() {
        // The null check lets onDestroy run even if onInitViews never reached the bind call.
        if (unbinder != null){
            unbinder.unbind();
        }
        if (chargeListener != null){
            // Without these removals the manager could still call updateBattery or updateTime
            // after unbind has nulled the views they write to.
            LockScreenManager.getInstance().removeMessageListener(chargeListener);
        }
        if (lockListener != null){
            LockScreenManager.getInstance().removeBatteryListener(lockListener);
        }
        if(adView != null){
            adView.destroy();
        }
        LockScreenManager.getInstance().removeObserver(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.charge_menu:
                // Toggles on the current visibility. Any state other than VISIBLE, including
                // INVISIBLE after a hide, counts as closed.
                if (menuContent.getVisibility() == View.VISIBLE) {
                    hideMenu(true);
                } else {
                    showMenu();
                }
                break;
            case R.id.menu_about:
                openSettings();
                finishOtherActivities();
                break;
        }
    }


    public SwipeBackLayout getSwipeBackLayout() {
        return swipeHelper.getSwipeBackLayout();
    }


    /**
     * messages, battery...
     */
    private void registerListeners() {
        // Battery changes only move the power figure; RAM and storage are refreshed solely in
        // onResume.
        lockListener = new BatteryListener() {
            @Override
            public void onBatteryChanged(Battery battery) {
                updateBattery(battery);
            }
        };
        chargeListener = new MessageListener() {
            @Override
            public void onMessage(Notice notification) {
                // A null notice falls back to the current clock inside updateTime.
                updateTime(notification);
            }
        };

        LockScreenManager.getInstance().addBatteryListener(lockListener);
        LockScreenManager.getInstance().addMessageListener(chargeListener);
        // Registers this activity too, which is how finishOtherActivities can reach it through
        // getObservers.
        LockScreenManager.getInstance().addObserver(this);
    }

    private void bindClickListeners() {
        moveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the area outside the menu closes it with a fade. Taps during a running
                // fade are dropped, not queued.
                hideMenu(true);
            }
        });
        settingMenu.setOnClickListener(this);
        chargeMenu.setOnClickListener(this);
    }

    private void setupSwipeBack() {
        // Full-mode swiping tracked from the left edge only.
        getSwipeBackLayout().setSwipeMode(SwipeBackLayout.SWIPE_MODE_FULL);
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        Drawable wallpaperBack = loadWallpaperBackground();
        if (wallpaperBack != null){
            getSwipeBackLayout().setBackground(wallpaperBack);
        }
        // A transparent shadow and a zero scrim keep the edge from darkening as the layout slides,
        // leaving only the blurred wallpaper showing behind it.
        getSwipeBackLayout().setShadow(new ColorDrawable(0), SwipeBackLayout.EDGE_LEFT);
        getSwipeBackLayout().setScrimColor(0);
    }

    private void updateTime(Notice notification) {
        if (notification == null){
            notification = buildCurrentTime();
        }
        // MEDIUM style in the default locale, for example "Mar 5, 2024" in US English.
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        chargeDate.setText(df.format((notification.date)));
        // String.valueOf turns a null title into the text "null" instead of throwing.
        chargeTime.setText(String.valueOf(notification.title));
    }

    private Notice buildCurrentTime() {
        long timeLong = System.currentTimeMillis();
        long time = timeLong;
        Date date = new Date(time);
        Notice notice = new Notice();
        notice.date = date;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(notice.date);
        // The time zone is set after setTime, so the fields read below are recomputed for the same
        // instant in that zone. An ID that TimeZone.getTimeZone does not recognize falls back to
        // GMT.
        calendar.setTimeZone(TimeZone.getTimeZone(SystemUtils.getGmtOffsetString()));
        // DAY_OF_WEEK runs from 1 for Sunday to 7, and MONTH is zero-based (January is 0). Of
        // these fields, updateTime reads only date and title.
        notice.count = calendar.get(Calendar.DAY_OF_WEEK);
        notice.priority = calendar.get(Calendar.MONTH);
        notice.body = calendar.get(Calendar.DATE) + "";
        // A 24-hour clock, so 3:07 pm gives "15:07".
        notice.title = android.text.format.DateFormat.format("HH:mm", calendar).toString();
        return notice;
    }


    private void updateBattery(Battery b) {
        if (b != null){
            // The fraction is level over scale, so level 45 with scale 100 gives 0.45. This is
            // float division, so a scale of 0 gives Infinity or NaN rather than an exception.
            float percent = ((float)(b.level * 1.0f / b.scale));
            phoneStatusView.setPowerPercent(percent);
        }
    }

    private void updateRamPercent() {
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memInfo);
        double total = memInfo.totalMem;
        double available = memInfo.availMem;
        // PhoneStatusView receives the used share: with 4 GB total and 1 GB available, per is 0.25
        // and 0.75 is passed.
        double per = ((double)(available / total));
        phoneStatusView.setRamPercent(1.0f - (float) per);
    }

    private void updateStoragePercent() {
        File path = getFilesDir();
        // Free and total space are measured on the partition holding the app's files directory.
        // With 16 GB free of 64, 0.75 is passed as the used share.
        float freeSpace = path.getFreeSpace() * 1.0f;
        float totalSpace = path.getTotalSpace() * 1.0f;
        double per = freeSpace / totalSpace;
        phoneStatusView.setStoragePercent(1.0f - (float) per);
    }


    private void openSettings() {
        Intent intent = new Intent(this, MainActivity.class);
        // The "to_fragment" extra is what tells MainActivity which screen to show.
        intent.putExtra("to_fragment", "settings");
        startActivity(intent);
        finishOtherActivities();
    }


    private void showMenu() {
        // While a fade is running, a show request is ignored rather than reversing it.
        if (menuAnimator == null || !menuAnimator.isRunning()) {
            if (menuContent.getVisibility() != View.VISIBLE) {
                // Raised above its siblings so the fading menu draws over the clock and status
                // views.
                menuContent.bringToFront();
                // Alpha is zeroed before the view becomes visible so it cannot flash at full
                // opacity for one frame.
                menuContent.setAlpha(0f);
                menuContent.setVisibility(View.VISIBLE);
                menuAnimator = ObjectAnimator.ofFloat(menuContent, "alpha", 0.0f, 1.0f);
                menuAnimator.setDuration(300);
                menuAnimator.setInterpolator(new LinearInterpolator());
                menuAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // The menu button is disabled for the 300 ms fade and re-enabled at its
                        // end, so repeated taps cannot start a second animation.
                        chargeMenu.setEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        chargeMenu.setEnabled(true);
                    }
                });
                menuAnimator.start();
            }
        }
    }

    private void hideMenu(boolean animate) {
        if (menuAnimator == null || !menuAnimator.isRunning()) {
            // This checks for INVISIBLE, not VISIBLE, so a GONE menu would also be made visible
            // and then faded out.
            if (menuContent.getVisibility() != View.INVISIBLE) {
                if (animate) {
                    menuContent.setAlpha(1f);
                    menuContent.setVisibility(View.VISIBLE);
                    menuAnimator = ObjectAnimator.ofFloat(menuContent, "alpha", 1.0f, 0.0f);
                    menuAnimator.setDuration(300);
                    menuAnimator.setInterpolator(new LinearInterpolator());
                    menuAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            chargeMenu.setEnabled(false);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // The view becomes INVISIBLE only once the fade ends, so during the
                            // 300 ms it stays visible and still on top.
                            menuContent.setVisibility(View.INVISIBLE);
                            chargeMenu.setEnabled(true);
                        }
                    });
                    menuAnimator.start();
                } else {
                    // The immediate path skips the animator and leaves the menu button enabled.
                    menuContent.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private Drawable loadWallpaperBackground() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        Drawable wallpaperDrawable = wallpaperManager.getDrawable();
        // Only bitmap wallpapers can be blurred. Any other drawable is replaced by a plain
        // theme_primary colour, so this method always returns a non-null drawable.
        if (wallpaperDrawable instanceof BitmapDrawable){
            Bitmap bitmap = BitmapBlur.blur(this, ((BitmapDrawable)wallpaperDrawable).getBitmap());
            wallpaperDrawable = new BitmapDrawable(getResources(), bitmap);
        }else {
            wallpaperDrawable = new ColorDrawable(ContextCompat.getColor(this, R.color.theme_primary));
        }
        return wallpaperDrawable;
    }

    private void initAdViews() {
    }

    /**
     * finish every activity registered as an observer
     */
    private void finishOtherActivities() {
        List<WeakReference<Observer>> observers = LockScreenManager.getInstance().getObservers();
        for (int i = 0; i < observers.size();i++){
            // Cleared weak references are skipped, since their activities have already been
            // collected.
            if (observers.get(i).get() != null){
                observers.get(i).get().finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming Back and Menu means the screen can only be left by swiping or through the
        // settings entry.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
