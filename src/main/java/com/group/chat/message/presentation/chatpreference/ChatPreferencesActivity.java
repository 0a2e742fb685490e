/*
 * Runs an editor for how chats look, with three tabs for theme colors, background and chat
 * bubbles. Switching tabs changes which option panel is visible. Each color carousel, color-picker
 * sheet or wallpaper page writes its choice straight into the injected presenter, while the
 * preview message list, status bar and tabs are recolored live. The wallpaper ViewPager and the
 * thumbnail carousel stay on the same index through currentPage and the pager and carousel
 * callbacks. The presenter calls back through the view interface to show confirmation dialogs and
 * report wallpaper progress and load state. setSwitchEnabled then applies night mode, posts a
 * THEME_CHANGED bus event and finishes, and finish() saves the accumulated action log on an IO
 * thread.
 */
package com.group.chat.message.presentation.chatpreference;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.bumptech.glide.RequestManager;
import com.github.angads25.toggle.widget.LabeledSwitch;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.group.chat.message.ChatGlide;
import com.group.chat.message.R;
import com.group.chat.message.common.BackgroundResourceIds;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.di.component.ActivityComponent;
import com.group.chat.message.di.factory.ActivityHolder;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.event.BusEvent;
import com.group.chat.message.presentation.chat.ChatImageView;
import com.group.chat.message.presentation.chat.CustomMessageListAdapter;
import com.group.chat.message.presentation.core.BaseActivity;
import com.group.chat.message.presentation.core.BaseContract;
import com.group.chat.message.settings.ChatPreferences;
import com.picker.gallery.model.GalleryData;
import com.stfalcon.chatkit.messages.MessagesList;
import com.yarolegovich.discretescrollview.CarousalRecyclerView;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import io.alterac.blurkit.BlurLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.inject.Inject;

import me.majiajie.pagerbottomtabstrip.PageNavigationView;
import me.majiajie.pagerbottomtabstrip.c_2;

import org.greenrobot.eventbus.EventBus;

import top.defaults.colorpicker.ColorPickerView;

/**
 * Serves as the presenter's view and also as both listener types of the thumbnail carousel, so
 * item and scroll callbacks from mPreferenceList arrive in c and in the five-argument a further
 * down.
 */
public class ChatPreferencesActivity extends BaseActivity
        implements ChatPreferenceView, CarousalRecyclerView.c_2<RecyclerView.ViewHolder>,
        CarousalRecyclerView.b_2 {
    /**
     * Injected in onCreate by activityComponent. Nearly every handler reads or writes the pending
     * color and wallpaper values held here, so nothing may use it before
     * injectChatPreferencesActivity runs.
     */
    @Inject
    ChatPreferencePresenterImpl presenter;
    @BindView(R.id.content_view)
    RelativeLayout mContentView;
    @BindView(R.id.pager)
    ViewPager mViewPager;
    @BindView(R.id.preferences_list)
    CarousalRecyclerView mPreferenceList;
    @BindView(R.id.button_reset)
    Button mResetButton;
    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;
    @BindView(R.id.sentRecyclerView)
    RecyclerView mSentBubbleColorPicker;
    @BindView(R.id.received_recycler_view)
    RecyclerView mReceivedBubbleColorPicker;
    @BindView(R.id.messagesList)
    MessagesList mMessagesList;
    @BindView(R.id.options_apply_all)
    LinearLayout mApplyAllLayout;
    @BindView(R.id.apply_all_switch)
    LabeledSwitch mApplyAllSwitch;
    @BindView(R.id.apply_all_text)
    TextView mApplyAllTextView;
    @BindView(R.id.button_apply)
    Button mApplyButton;
    @BindView(R.id.button_cancel)
    Button mCancelButton;
    @BindView(R.id.background_recycler_view)
    RelativeLayout mBackgroundOptions;
    @BindView(R.id.primary_color_recycler_view)
    RecyclerView mPrimaryColorPicker;
    @BindView(R.id.accent_recycler_view)
    RecyclerView mAccentColorPicker;
    @BindView(R.id.bottom_navigation)
    PageNavigationView mPageNavigationView;
    @BindView(R.id.colors_layout)
    LinearLayout mThemeOptions;
    @BindView(R.id.bubble_options)
    LinearLayout mChatBubbleOptions;

    private ActivityComponent activityComponent;
    /**
     * Built from mPageNavigationView in onCreate after the option panels are first shown, so it is
     * still null during those first calls. Its selected index (0 theme, 1 background, 2 bubbles)
     * decides which values Reset, updateResetButton and showPreferences deal with.
     */
    c_2 tabNavigation;
    /**
     * Last index the thumbnail carousel reported or was sent to. Comparing against it in
     * onPageSelected and updateAdapterItem stops the pager and the carousel from scrolling each
     * other back and forth.
     */
    private int currentPage;
    private WallpaperPagerAdapter pagerAdapter;
    private ThumbnailAdapter thumbnailAdapter;
    private ColorAdapter primaryColorAdapter;
    private ColorAdapter accentColorAdapter;
    private ColorAdapter backgroundColorAdapter;
    private ColorAdapter receivedBubbleColorAdapter;
    private ColorAdapter sentBubbleColorAdapter;
    private CustomMessageListAdapter messagesAdapter;
    private boolean isChat;
    private BottomSheetDialog backgroundSheet;
    private BottomSheetDialog colorPickerSheet;
    /**
     * Set only by the three presenter callbacks below. The Apply handler reads it when the chosen
     * wallpaper file is not on disk: FAILED triggers a connectivity check, and any other value,
     * including null before any callback, counts as still loading.
     */
    private LoadState loadState;
    private CarouselLayoutManager sentBubbleCarousel;
    private CarouselLayoutManager receivedBubbleCarousel;
    private CarouselLayoutManager primaryCarousel;
    private CarouselLayoutManager accentCarousel;
    private CarouselLayoutManager backgroundCarousel;
    /**
     * Shared by the discard, pending-wallpaper and reset-all dialogs. Each one dismisses a showing
     * predecessor before replacing it, and onDestroy dismisses whatever is left.
     */
    private AlertDialog alertDialog;
    private RequestManager imageRequestManager;
    /**
     * Comma-terminated trail of user actions, written to ChatPreferences only in finish().
     */
    private String actionLog = "";

    /**
     * Null becomes "empty", so a null wallpaper URL still leaves a marker. For example, opening in
     * light mode and tapping Apply gives "light mode,Apply,".
     */
    private void recordAction(String action) {
        if (action == null)
            action = "empty";
        actionLog += action + ",";
    }

    private void showBackgroundColorSheet() {
        // Returns early if the sheet is already open, so a second tap does not stack two sheets.
        if (backgroundSheet != null && backgroundSheet.isShowing())
            return;

        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.layout_color_sheet,
                null);
        RecyclerView colorList = view.findViewById(R.id.color_recycler_view);
        // The adapter survives between openings and only refreshes its selection. The layout
        // manager is rebuilt each time because the sheet's RecyclerView is freshly inflated.
        if (backgroundColorAdapter == null)
            backgroundColorAdapter = new ColorAdapter(presenter, ThemeColorType.BACKGROUND);
        else
            backgroundColorAdapter.refreshSelection();
        backgroundCarousel = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, false);
        backgroundCarousel.a(new CarouselItemTransformer());
        backgroundCarousel.l(8);
        // Position 0 clears both the stored background color and the pager background. Position n
        // takes the adapter color at n - 1, so position 3 uses index 2. Exceptions while resolving
        // a color are swallowed, which leaves the previous value in place.
        backgroundCarousel.a(position -> {
            try {
                if (position == 0) {
                    presenter.setBackgroundColorValue(0);
                    mViewPager.setBackground(null);
                } else {
                    presenter.setBackgroundColorValue(backgroundColorAdapter.getColorAt(getApplicationContext(), position - 1));
                    mViewPager.setBackgroundColor(presenter.getBackgroundColorValue());
                }
                updateResetButton();
            } catch (Exception ignored) {
            }
        });
        backgroundCarousel.k(backgroundColorAdapter.getSelectedPosition());
        colorList.setLayoutManager(backgroundCarousel);
        colorList.setAdapter(backgroundColorAdapter);
        colorList.addOnScrollListener(new CenterScrollListener());
        Button customButton = view.findViewById(R.id.custom_button);
        Button okButton = view.findViewById(R.id.ok_button);
        // OK only dismisses the sheet: every carousel move has already written its color to the
        // presenter, so there is nothing left to commit.
        okButton.setOnClickListener(view1 -> {
            if (backgroundSheet != null && backgroundSheet.isShowing())
                backgroundSheet.dismiss();
        });

        // Opens the full picker for BACKGROUND; its Cancel restores the color held at the moment
        // it opened.
        customButton.setOnClickListener(v -> {
            showColorPicker(ThemeColorType.BACKGROUND);
        });
        backgroundSheet = new BottomSheetDialog(this);
        // The last setCancelable call wins, so back presses and outside touches do close the
        // sheet.
        backgroundSheet.setCancelable(false);
        backgroundSheet.setCanceledOnTouchOutside(true);
        backgroundSheet.setContentView(view);
        backgroundSheet.setCancelable(true);
        // Skips showing on a finishing activity, where attaching a dialog window can fail.
        if (isFinishing()) return;
        backgroundSheet.show();
        // Removing the dim keeps the live preview behind the sheet fully visible while colors
        // change.
        backgroundSheet.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * The background panel is the only panel that lets the pager take touches, since swiping pages
     * is how a wallpaper is chosen.
     */
    private void showBackgroundOptions() {
        mBackgroundOptions.setVisibility(View.VISIBLE);
        mThemeOptions.setVisibility(View.GONE);
        mChatBubbleOptions.setVisibility(View.GONE);
        setPagerTouchEnabled(true);
        // The thumbnail adapter is created once, so later visits keep their scroll position
        // instead of jumping back to 0.
        if (thumbnailAdapter == null) {
            thumbnailAdapter = new ThumbnailAdapter(imageRequestManager, presenter);
            mPreferenceList.setAdapter(thumbnailAdapter);
            mPreferenceList.scrollToPosition(0);
        }
        setupPreferenceCarousel();
        updateResetButton();
    }

    /**
     * Shows the bubble panel, blocks pager swipes, and rebuilds both bubble carousels so they
     * start on the adapters' current selections.
     */
    private void showChatBubbleOptions() {
        mBackgroundOptions.setVisibility(View.GONE);
        mThemeOptions.setVisibility(View.GONE);
        mChatBubbleOptions.setVisibility(View.VISIBLE);
        setPagerTouchEnabled(false);

        if (sentBubbleColorAdapter == null) {
            sentBubbleColorAdapter = new ColorAdapter(presenter, ThemeColorType.SENT_BUBBLE);
        } else
            sentBubbleColorAdapter.refreshSelection();
        sentBubbleCarousel = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL);
        sentBubbleCarousel.a(new CarouselItemTransformer());
        sentBubbleCarousel.l(8);
        // Position 1 means no custom color: the stored value becomes 0 and the preview uses the
        // presenter's default color string. A position n above 1 takes adapter color n - 2, so
        // position 4 uses index 2, and position 0 changes nothing. The sent carousel passes 0 in
        // the received slot, and the received one does the reverse.
        sentBubbleCarousel.a(position -> {
            try {
                if (position == 1) {
                    presenter.setSentBubbleColorValue(0);
                    mMessagesList.a(getThemeBackgroundColor(),
                            Color.parseColor(presenter.getSentBubbleColor()), 0);
                } else if (position > 1) {
                    int color = sentBubbleColorAdapter.getColorAt(getApplicationContext(), position - 2);
                    presenter.setSentBubbleColorValue(color);
                    mMessagesList.a(getThemeBackgroundColor(), presenter.getSentBubbleColorValue(), 0);
                }
                updateResetButton();
            } catch (Exception ignored) {
            }
        });
        mSentBubbleColorPicker.setLayoutManager(sentBubbleCarousel);
        mSentBubbleColorPicker.setAdapter(sentBubbleColorAdapter);
        mSentBubbleColorPicker.addOnScrollListener(new CenterScrollListener());
        sentBubbleCarousel.k(sentBubbleColorAdapter.getSelectedPosition());

        if (receivedBubbleColorAdapter == null)
            receivedBubbleColorAdapter = new ColorAdapter(presenter, ThemeColorType.RECEIVED_BUBBLE);
        else
            receivedBubbleColorAdapter.refreshSelection();
        receivedBubbleCarousel = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL);
        receivedBubbleCarousel.a(new CarouselItemTransformer());
        receivedBubbleCarousel.l(8);
        // Mirrors the sent carousel above, using the received value and the received default
        // string.
        receivedBubbleCarousel.a(position -> {
            try {

                if (position == 1) {
                    presenter.setReceivedBubbleColorValue(0);
                    mMessagesList.a(getThemeBackgroundColor(), 0,
                            Color.parseColor(presenter.getReceivedBubbleColor()));
                } else if (position > 1) {
                    int color = receivedBubbleColorAdapter.getColorAt(getApplicationContext(), position - 2);
                    presenter.setReceivedBubbleColorValue(color);
                    mMessagesList.a(getThemeBackgroundColor(), 0, presenter.getReceivedBubbleColorValue());
                }
                updateResetButton();
            } catch (Exception ignored) {
            }
        });
        mReceivedBubbleColorPicker.setLayoutManager(receivedBubbleCarousel);
        mReceivedBubbleColorPicker.setAdapter(receivedBubbleColorAdapter);
        mReceivedBubbleColorPicker.addOnScrollListener(new CenterScrollListener());
        receivedBubbleCarousel.k(receivedBubbleColorAdapter.getSelectedPosition());

        updateResetButton();
    }

    /**
     * Shows the theme panel with two carousels. PRIMARY writes the presenter's theme color value
     * and ACCENT writes its primary color value, and updateResetButton checks exactly this pair.
     */
    private void showThemeOptions() {
        mBackgroundOptions.setVisibility(View.GONE);
        mThemeOptions.setVisibility(View.VISIBLE);
        mChatBubbleOptions.setVisibility(View.GONE);
        setPagerTouchEnabled(false);

        if (primaryColorAdapter == null) {
            primaryColorAdapter = new ColorAdapter(presenter, ThemeColorType.PRIMARY);
        } else
            primaryColorAdapter.refreshSelection();
        primaryCarousel = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, false);
        primaryCarousel.a(new CarouselItemTransformer());
        primaryCarousel.l(8);
        mPrimaryColorPicker.setLayoutManager(primaryCarousel);
        mPrimaryColorPicker.setAdapter(primaryColorAdapter);
        mPrimaryColorPicker.addOnScrollListener(new CenterScrollListener());
        primaryCarousel.k(primaryColorAdapter.getSelectedPosition());
        // As with the bubble carousels, position 1 resets to the default theme color string and a
        // position n above 1 uses adapter index n - 2. Either way the status bar, blur layers and
        // toolbar are recolored. The tabs then get a contrast color built from the stored accent,
        // or the parsed default when that is 0, against the theme value.
        primaryCarousel.a(position -> {
            if (position == 1) {
                presenter.setThemeColorValue(0);
                applyThemeColor2(Color.parseColor(presenter.getThemeColor()));
                int accentColor = presenter.getPrimaryColorValue();
                applyColorToTabs(MessageUtils.getContrastColor(accentColor == 0 ? Color.parseColor(presenter.getPrimaryColor())
                        : accentColor, presenter.getThemeColorValue()), false);
            } else if (position > 1) {
                int color = primaryColorAdapter.getColorAt(getApplicationContext(), position - 2);
                presenter.setThemeColorValue(color);
                applyThemeColor2(presenter.getThemeColorValue());
                int accentColor = presenter.getPrimaryColorValue();
                applyColorToTabs(MessageUtils.getContrastColor(accentColor == 0 ? Color.parseColor(presenter.getPrimaryColor()) : accentColor, presenter.getThemeColorValue()), false);
            }
            updateResetButton();
        });

        if (accentColorAdapter == null) {
            accentColorAdapter = new ColorAdapter(presenter, ThemeColorType.ACCENT);
        } else
            accentColorAdapter.refreshSelection();
        accentCarousel = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, false);
        accentCarousel.a(new CarouselItemTransformer());
        accentCarousel.l(8);
        mAccentColorPicker.setLayoutManager(accentCarousel);
        mAccentColorPicker.setAdapter(accentColorAdapter);
        mAccentColorPicker.addOnScrollListener(new CenterScrollListener());
        accentCarousel.k(accentColorAdapter.getSelectedPosition());
        // Accent changes leave the status bar alone and only retint the tabs, the reset button and
        // the apply-all switch through applyColorToTabs.
        accentCarousel.a(position -> {
            if (position == 1) {
                presenter.setPrimaryColorValue(0);
                applyColorToTabs(MessageUtils.getContrastColor(Color.parseColor(presenter.getPrimaryColor()), presenter.getThemeColorValue()), false);
            } else if (position > 1) {
                int color = accentColorAdapter.getColorAt(getApplicationContext(), position - 2);
                presenter.setPrimaryColorValue(color);
                int accentColor = presenter.getPrimaryColorValue();
                applyColorToTabs(MessageUtils.getContrastColor(accentColor == 0 ? Color.parseColor(presenter.getPrimaryColor()) : accentColor, presenter.getThemeColorValue()), false);
            }
            updateResetButton();
        });
        updateResetButton();
    }

    /**
     * Must run after isChat is read, because the apply-all row is shown only in chat mode.
     */
    private void setupApplyButton() {
        mApplyButton.setOnClickListener(view -> {
                    int currentItem = mViewPager.getCurrentItem();
                    // Pager item 0 means no wallpaper. Item n uses
                    // BackgroundResourceIds.WALLPAPERS[n - 1]; for example, item 3 uses
                    // resourceIds[2], saved as "<entry name>.jpg".
                    if (currentItem > 0) {
                        int wallpaperResourceId = BackgroundResourceIds.WALLPAPERS[currentItem - 1];
                        File file = MessageUtils.getWallpaperFile(this,
                                getResources().getResourceEntryName(wallpaperResourceId) + ".jpg");
                        // A wallpaper page whose file is not yet on disk cannot be applied: the
                        // user gets a toast and nothing is saved.
                        if (!file.exists()) {
                            if (loadState == LoadState.FAILED) {
                                // Connectivity is checked on an IO thread and the toast is shown
                                // on the main thread, telling apart a network problem from an
                                // image problem.
                                Single.fromCallable(MessageUtils::isInternetAvailable)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.io())
                                        .subscribe((isConnected, throwable) -> {
                                            if (!isConnected) {
                                                MessageUtils.showToast(this, R.string.image_internet_error);
                                            } else {
                                                MessageUtils.showToast(this, R.string.image_error);
                                            }
                                        });
                            } else
                                MessageUtils.showToast(this, R.string.image_loading);
                            return;
                        }
                    }
                    recordAction("Apply");
                    // Outside chat mode the change always targets all chats; inside it, the switch
                    // decides.
                    presenter.updateWallpaper(!isChat || mApplyAllSwitch.isOn(), currentItem);
                }
        );

        // Cancel finishes directly, skipping the change check in onBackPressed, though finish()
        // still saves the action log.
        mCancelButton.setOnClickListener(view -> {
            recordAction("Cancel");
            finish();
        });
        // Only the label color follows the switch; the switch value itself is read at Apply and
        // reset time.
        mApplyAllSwitch.setOnToggledListener((toggleableView, isOn) -> {
            mApplyAllTextView.setTextColor(isOn ? ContextCompat.getColor(this, R.color.white) :
                    ContextCompat.getColor(getApplicationContext(), R.color.light_gray));
        });
        if (isChat)
            mApplyAllLayout.setVisibility(View.VISIBLE);
        else
            mApplyAllLayout.setVisibility(View.GONE);
    }

    /**
     * Sets fling and a 150 ms item transition on the wallpaper thumbnails and registers this
     * activity for both carousel callback types, which drive the pager.
     */
    private void setupPreferenceCarousel() {
        mPreferenceList.setSlideOnFling(true);
        mPreferenceList.setItemTransitionTimeMillis(150);
        mPreferenceList.a((CarousalRecyclerView.b_2) this);
        mPreferenceList.a((CarousalRecyclerView.c_2) this);
        com.yarolegovich.discretescrollview.e.c_2.a_2 transformerBuilder =
                new com.yarolegovich.discretescrollview.e.c_2.a_2();
        transformerBuilder.b(0.7f);
        transformerBuilder.a(0.9f);
        mPreferenceList.setItemTransformer(transformerBuilder.a());
    }

    /**
     * The preview adapter uses the shared Glide request manager, so imageRequestManager must be
     * set first; onCreate does that before calling this.
     */
    private void setupMessagesList() {
        messagesAdapter = new CustomMessageListAdapter(this,
                imageRequestManager, presenter, new Gson());

        mMessagesList.setAdapter(messagesAdapter);
        mMessagesList.a(getThemeBackgroundColor(), 0, 0);
    }

    /**
     * Acts only in chat mode with the switch on, where it asks the presenter to apply the default
     * preference.
     */
    private void applyAllIfChecked() {
        if (!isChat) return;
        if (mApplyAllSwitch.isOn()) {
            presenter.applyDefaultPreference();
        }
    }

    /**
     * Hands the pager adapter to the presenter as its refresh listener, then asks the presenter to
     * load colors for either default (non-chat) or per-chat preferences.
     */
    private void setupViewPager() {
        pagerAdapter = new WallpaperPagerAdapter(this, presenter,
                imageRequestManager);
        presenter.setRefreshListener(pagerAdapter);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setOffscreenPageLimit(0);

        // Touches on the message preview are forwarded to the pager so pages can be swiped.
        mMessagesList.setOnTouchListener((v, event) -> {
            // An IllegalArgumentException from the pager's touch handling is printed, and the
            // touch is reported as unhandled.
            try {
                return mViewPager.dispatchTouchEvent(event);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return false;
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Scrolls the thumbnails only when this page is not already the carousel's. c and
                // the five-argument a set currentPage before turning the pager, so pages they
                // cause do not echo back.
                if (currentPage != position) {
                    mPreferenceList.scrollToPosition(position);
                }
                // Hides any progress left over from the previous page's download.
                mProgressBar.setVisibility(View.GONE);
                // Page 0 clears the wallpaper name. Page n stores the entry name of WALLPAPERS[n -
                // 1] plus ".jpg", so page 2 stores the name for WALLPAPERS[1].
                if (position > 0) {
                    int chatBackgroundResourceId = BackgroundResourceIds.WALLPAPERS[position - 1];
                    String chatBackgroundName = getResources().getResourceEntryName(chatBackgroundResourceId);
                    presenter.setWallpaperUrl(chatBackgroundName + ".jpg");
                } else {
                    presenter.setWallpaperUrl(null);
                }
                updateResetButton();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        presenter.loadPreferenceColors(!isChat);
    }

    /**
     * Shows Reset only when the selected tab holds a non-default value, with 0 or null meaning
     * default. Tab 0 checks the theme and primary values, tab 1 the background color and wallpaper
     * name, and tab 2 both bubble colors. It does nothing before tabNavigation exists, and an
     * index outside 0 to 2 leaves visibility unchanged.
     */
    private void updateResetButton() {
        if (tabNavigation == null)
            return;
        switch (tabNavigation.getSelected()) {
            case 0:
                if (presenter.getThemeColorValue() == 0
                        && presenter.getPrimaryColorValue() == 0)
                    mResetButton.setVisibility(View.GONE);
                else
                    mResetButton.setVisibility(View.VISIBLE);
                break;
            case 1:
                if (presenter.getBackgroundColorValue() == 0 &&
                        presenter.getWallpaperUrl() == null)
                    mResetButton.setVisibility(View.GONE);
                else
                    mResetButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (presenter.getSentBubbleColorValue() == 0 &&
                        presenter.getReceivedBubbleColorValue() == 0)
                    mResetButton.setVisibility(View.GONE);
                else
                    mResetButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Recolors everything tied to the theme color: the status bar and its icon contrast, the blur
     * layers on pager pages, the content background, the toolbar icons and the tab icons.
     */
    private void applyThemeColor2(int primaryColor) {
        final boolean isLight = MessageUtils.isLightColor(primaryColor);
        View decor = getWindow().getDecorView();
        if (isLight) {
            // Light status bar background: use dark status bar icons
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        } else {
            // Dark status bar background: use bright status bar icons
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        }
        // setStatusBarColor exists only from Lollipop on; older devices get just the icon flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(primaryColor);
        }

        // Only pager children that carry a tag are recolored. Each may hold a top and a bottom
        // blur layer, and either one may be absent.
        for (int i = 0; i < mViewPager.getChildCount(); i++) {
            View view = mViewPager.getChildAt(i);
            if (view.getTag() == null)
                continue;
            BlurLayout blurView = view.findViewById(R.id.topBlurView);
            if (blurView != null)
                blurView.a(primaryColor);
            blurView = view.findViewById(R.id.blurView);
            if (blurView != null)
                blurView.a(primaryColor);
        }
        mContentView.setBackgroundColor(primaryColor);

        Drawable navigationIcon = mToolbar.getNavigationIcon();

        if (navigationIcon != null) {
            // mutate gives this icon its own state, so tinting it does not change other uses of
            // the same drawable.
            navigationIcon.mutate();
            DrawableCompat.setTint(navigationIcon, isLight ? Color.BLACK : Color.WHITE);
            mToolbar.setNavigationIcon(navigationIcon);
        }
        Drawable doneIcon = mToolbar.getOverflowIcon();
        if (doneIcon != null) {
            doneIcon.mutate();
            DrawableCompat.setTint(doneIcon, isLight ? Color.BLACK : Color.WHITE);
            mToolbar.setOverflowIcon(doneIcon);
        }
        // Tab icons get black or white by the same lightness test used for the status bar icons.
        setTabNightIcons(isLight ? Color.BLACK : Color.WHITE, false);
        updateResetButton();
    }

    /**
     * Leaves the screen through super.onBackPressed, bypassing this class's onBackPressed so the
     * presenter is not asked about changes again. The Discard button in enableSaveButton routes
     * here.
     */
    @Override
    public void disableSaveButton() {
        super.onBackPressed();
    }

    /**
     * Runs on every tab switch and refills the preview with one message from each side, using text
     * that matches the selected tab. Before tabNavigation exists it falls back to the bubble
     * texts. messagesAdapter can still be null on an early call, hence the check.
     */
    @Override
    public void showPreferences() {
        mMessagesList.setStackFromEnd(true);
        if (messagesAdapter != null)
            messagesAdapter.g();
        if (tabNavigation != null)
            switch (tabNavigation.getSelected()) {
                case 0:
                    presenter.addSystemPreviewMessage(getString(R.string.dummy_theme_message));
                    presenter.addUserPreviewMessage(getString(R.string.dummy_theme_reply));
                    break;
                case 1:
                    presenter.addSystemPreviewMessage(getString(R.string.dummy_main_message));
                    presenter.addUserPreviewMessage(getString(R.string.dummy_main_reply));
                    break;
                case 2:
                    presenter.addSystemPreviewMessage(getString(R.string.dummy_chat_bubble_message));
                    presenter.addUserPreviewMessage(getString(R.string.dummy_chat_bubble_reply));
                    break;
            }
        else {
            presenter.addSystemPreviewMessage(getString(R.string.dummy_chat_bubble_message));
            presenter.addUserPreviewMessage(getString(R.string.dummy_chat_bubble_reply));
        }
    }

    @Override
    public void showWallpaperDownloaded() {
        // Records FAILED and hides the progress bar, so the Apply handler checks connectivity
        // before reporting an error.
        loadState = LoadState.FAILED;
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void openImagePicker() {
        // Requests a single image; the result arrives in onActivityResult.
        requestPickImages(1);
    }

    @Override
    public void showWallpaperCancelled() {
        // Records LOADING, which makes Apply answer with the image-loading toast.
        loadState = LoadState.LOADING;
    }

    /**
     * Asks whether to keep the background changes. Save replays the Apply button's click,
     * including its missing-file checks, and Discard leaves through disableSaveButton.
     */
    @Override
    public void enableSaveButton() {
        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.change_chat_background);
        builder.setMessage(R.string.discard_message);
        builder.setPositiveButton(R.string.save_title,
                (dialog, which) -> mApplyButton.performClick());
        builder.setNegativeButton(R.string.discard_title,
                (dialog, which) -> disableSaveButton());
        alertDialog = builder.create();
        // Button colors are set once the dialog is showing, because its buttons are not available
        // before then.
        alertDialog.setOnShowListener(dialog -> {
            Button yesButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (yesButton != null)
                yesButton.setTextColor(getPrimaryColor());
            Button noButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (noButton != null)
                noButton.setTextColor(getPrimaryColor());
        });
        if (isFinishing()) return;
        alertDialog.show();
    }

    @Override
    public void showWallpaperFailed() {
        // Records SUCCESS. For a missing file, Apply treats this the same as LOADING and shows the
        // loading toast.
        loadState = LoadState.SUCCESS;
    }

    @Override
    public void finish() {
        // The log write runs on an IO thread and is not awaited; the empty subscriber discards any
        // error it raises.
        Single.fromCallable(() -> {
            ChatPreferences
                    .getInstance(getApplicationContext())
                    .setThemeLogs(actionLog);
            return true;
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe((aBoolean, throwable) -> {
                });
        super.finish();
        // Chat mode uses a top-to-bottom transition, which has to come after super.finish() to
        // affect this exit.
        if (isChat)
            overridePendingTransition(R.anim.enter_from_top, R.anim.exit_from_bottom);

    }

    /**
     * Re-syncs one theme carousel with its adapter after the presenter changes stored colors: true
     * means the primary carousel, false the accent carousel. The adapter and carousel are created
     * together, so a null adapter means that carousel was never built and is skipped.
     */
    @Override
    public void setColorsEnabled(boolean isPrimary) {
        if (isPrimary) {
            if (primaryColorAdapter != null) {
                primaryColorAdapter.refreshSelection();
                primaryCarousel.k(primaryColorAdapter.getSelectedPosition());
            }

        } else {
            if (accentColorAdapter != null) {
                accentColorAdapter.refreshSelection();
                accentCarousel.k(accentColorAdapter.getSelectedPosition());
            }
        }
        updateResetButton();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Ignore cancelled or empty results.
        if (resultCode != Activity.RESULT_OK || result == null) {
            return;
        }

        // Each returned path goes to presenter.setWallpaperUri, so if several items come back the
        // last non-null path stands; entries without a path are skipped.
        ArrayList<GalleryData> photos = result.getParcelableArrayListExtra("MEDIA");
        if (photos != null) {
            for (GalleryData data :
                    photos) {
                if (data.getPath() != null) {
                    String file = data.getPath();
                    presenter.setWallpaperUri(file);
                }
            }
        }
    }

    /**
     * Moves both the carousel and the pager to the given index, animating the carousel only when
     * it is not already there, so a presenter-driven change reaches both views.
     */
    @Override
    public void updateAdapterItem(int adapterPosition) {
        if (currentPage != adapterPosition) {
            currentPage = adapterPosition;
            mPreferenceList.smoothScrollToPosition(adapterPosition);
        }
        if (mViewPager.getCurrentItem() != adapterPosition)
            mViewPager.setCurrentItem(adapterPosition);
    }

    @Override
    public void showLoadError() {
        // Clears the selected wallpaper name; setWallpaperImage calls this when a stored name has
        // no drawable.
        presenter.setWallpaperUrl(null);
    }

    /**
     * Carousel callback for the settled item. currentPage is set before the pager turns, so the
     * resulting onPageSelected sees no difference and does not scroll the carousel back.
     */
    @Override
    public void c(RecyclerView.ViewHolder viewHolder, int adapterPosition) {
        currentPage = adapterPosition;
        if (mViewPager.getCurrentItem() != adapterPosition)
            mViewPager.setCurrentItem(adapterPosition);
    }

    @Override
    public void a(RecyclerView.ViewHolder viewHolder, int adapterPosition) {

    }

    @Override
    public void b(RecyclerView.ViewHolder viewHolder, int adapterPosition) {

    }

    /**
     * Routes an adapter's request for a custom color. For BACKGROUND, position 0 opens the preset
     * sheet and any other position opens the full picker; the four other types always open the
     * picker.
     */
    @Override
    public void applyColorFor(ThemeColorType colorType, int position) {
        switch (colorType) {
            case BACKGROUND:
                if (position == 0) {
                    showBackgroundColorSheet();
                    break;
                }
                showColorPicker(colorType);
                break;
            case SENT_BUBBLE:
            case RECEIVED_BUBBLE:
            case PRIMARY:
            case ACCENT:
                showColorPicker(colorType);
                break;
            default:
                break;
        }
    }

    /**
     * Hands back navigation to the presenter along with the apply-all target and the current page,
     * instead of finishing. The system back behavior runs only when there is no presenter, and the
     * toolbar home button also arrives here.
     */
    @Override
    public void onBackPressed() {
        if (presenter != null)
            presenter.updateChangeState(!isChat, mViewPager.getCurrentItem());
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: views are bound before injection, the presenter is injected and
        // subscribed before loadThread, and isChat is read before the panels and the apply button
        // are set up.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_preferences);
        ButterKnife.bind(this);
        recordAction(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES ?
                "dark mode" : "light mode");
        activityComponent = ActivityComponent.ActivityComponentFactory.create(
                getAppComponent(),
                new ActivityHolder(this));

        activityComponent.injectChatPreferencesActivity(this);
        imageRequestManager = ChatGlide.with(this);
        applyThemeBackground();
        presenter.subscribe(this);
        // Missing extras mean a non-chat session with conversation id -1, which is what
        // createIntent produces.
        isChat = this.getIntent().getBooleanExtra("is_chat", false);
        conversationId = this.getIntent().getLongExtra("th_id", -1);
        boolean isArchived = getIntent().getBooleanExtra("isArchived", false);
        presenter.loadThread(conversationId, isArchived);
        presenter.setUseDefaultPreference(!isChat);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(MessageUtils.dpToPx(this, 5f));
        // Both panels are built once up front so the theme carousels exist. showThemeOptions runs
        // last and leaves the theme panel visible, which matches tab 0.
        showBackgroundOptions();
        showThemeOptions();
        setupViewPager();
        setupApplyButton();
        setupMessagesList();
        // Reset returns only the selected tab's values to 0 or null and then rebuilds that panel.
        // tabNavigation is assigned further down in onCreate, before any click can arrive.
        mResetButton.setOnClickListener(v -> {
            if (presenter == null)
                return;
            recordAction("Reset");
            switch (tabNavigation.getSelected()) {
                case 0:
                    presenter.setThemeColorValue(0);
                    presenter.setPrimaryColorValue(0);
                    showThemeOptions();
                    break;
                case 1:
                    // Background reset also clears the picked URI and returns the pager and the
                    // thumbnails to page 0, the no-wallpaper entry.
                    presenter.setBackgroundColorValue(0);
                    presenter.setWallpaperUrl(null);
                    presenter.setWallpaperUri(null);
                    mViewPager.setBackgroundColor(getThemeBackgroundColor());
                    mContentView.setBackground(null);
                    mViewPager.setCurrentItem(0);
                    mPreferenceList.scrollToPosition(0);
                    showBackgroundOptions();
                    break;
                case 2:
                    presenter.setReceivedBubbleColorValue(0);
                    presenter.setSentBubbleColorValue(0);
                    showChatBubbleOptions();
                    break;
            }
        });

        // The initial tab tint comes from the presenter's two color strings; later color changes
        // retint through applyColorToTabs.
        int tintColor = MessageUtils.getContrastColor(Color.parseColor(presenter.getPrimaryColor()),
                Color.parseColor(presenter.getThemeColor()));
        PageNavigationView.c_2 builder = mPageNavigationView.a();
        builder.a(R.drawable.ic_theme_tab, getString(R.string.themes_text),
                tintColor, false);
        builder.a(R.drawable.ic_background_tab, getString(R.string.backgrounds_text),
                tintColor, false);
        builder.a(R.drawable.ic_chat_bubbles_tab, getString(R.string.bubble_text),
                tintColor, false);
        builder.a(ContextCompat.getColor(this, R.color.dark_text_color));
        tabNavigation = builder.a();
        // Each tab switch shows its panel and then refreshes the preview messages for that tab.
        tabNavigation.a((index, oldIndex) -> {
            if (index == 0)
                showThemeOptions();
            else if (index == 1)
                showBackgroundOptions();
            else if (index == 2)
                showChatBubbleOptions();
            showPreferences();
        });
        // In chat mode, presenter.showTitle runs here instead of showPreferences.
        if (isChat) {
            presenter.showTitle();
        } else
            showPreferences();
    }

    @Override
    public BaseContract.Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void setNightMode(int mode) {
        // A custom theme color first makes the presenter store night-off, whatever mode was
        // requested.
        if (presenter.getThemeColorValue() != 0)
            presenter.setNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // A mode that is already the default is skipped. Auto-battery defers to
        // checkNightModeSchedule, and any other mode is set globally and applied to this activity.
        if (mode == AppCompatDelegate.getDefaultNightMode()) {
            return;
        }
        if (mode == AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY) {
            checkNightModeSchedule();
        } else {
            // The WebView workaround runs only when switching into night mode.
            if (mode == AppCompatDelegate.MODE_NIGHT_YES)
                initWebViewWorkaround();
            AppCompatDelegate.setDefaultNightMode(mode);
            getDelegate().applyDayNight();
        }
    }

    /**
     * Both Yes and No go ahead: the answer goes to applyPreference for a reset, or otherwise to
     * savePreferences with the current page, and setSwitchEnabled then finishes the screen either
     * way.
     */
    @Override
    public void showPendingWallpaper(boolean isReset, String wallpaper) {
        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();
        if (isFinishing()) return;
        AlertDialog.Builder applyBuilder = new AlertDialog.Builder(ChatPreferencesActivity.this);
        applyBuilder.setTitle(R.string.action_chat_preference);
        applyBuilder.setMessage(wallpaper);
        applyBuilder.setPositiveButton(R.string.yes_button, (dialog, which) -> {
            if (isReset) {
                presenter.applyPreference(true);
            } else
                presenter.savePreferences(true,
                        mViewPager.getCurrentItem());
            setSwitchEnabled(isReset);
        });
        applyBuilder.setNegativeButton(R.string.no_button, (dialog, which) -> {
            if (isReset) {
                presenter.applyPreference(false);
            } else
                presenter.savePreferences(false,
                        mViewPager.getCurrentItem());
            setSwitchEnabled(isReset);
        });
        alertDialog = applyBuilder.show();
    }

    private void setTabNightIcons(@ColorInt int color, boolean animate) {
        for (int i = 0; i < tabNavigation.getItemCount(); i++) {
            tabNavigation.b(i, color, animate);
        }
    }

    /**
     * The contact item appears only in chat mode when the contact is saved. Its avatar is shrunk,
     * and its corner radius is set to 14 dp on whichever card type the layout uses, before the
     * presenter loads the picture.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat_preferences, menu);

        MenuItem item = menu.findItem(R.id.action_contact);
        if (!isChat || !presenter.isContactSaved()) {
            item.setVisible(false);
        } else {
            View actionView = item.getActionView();
            if (actionView != null) {
                ChatImageView chatImageView = actionView.findViewById(R.id.messageUserAvatar);
                chatImageView.setMarginValueInDp(2.8f);
                View view = chatImageView.findViewById(R.id.cardView);
                TextView textView = chatImageView.findViewById(R.id.textView);
                textView.setTextSize(6.0f);
                if (view instanceof CardView) {
                    ((CardView) view).setRadius(MessageUtils.dpToPx(this, 14f));
                } else if (view instanceof
                        com.belmelin.bulent.smartimageview.carbon.RelativeLayout) {
                    ((com.belmelin.bulent.smartimageview.carbon.RelativeLayout) view).
                            setCornerRadius(MessageUtils.dpToPx(this, 14f));
                }
                presenter.loadAvatar(chatImageView);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (presenter != null)
            presenter.unsubscribe();
        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();
        if (backgroundSheet != null && backgroundSheet.isShowing())
            backgroundSheet.dismiss();
        if (colorPickerSheet != null && colorPickerSheet.isShowing())
            colorPickerSheet.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_reset_all:
                if (presenter == null)
                    break;
                if (alertDialog != null && alertDialog.isShowing())
                    alertDialog.dismiss();
                // Reset-all chooses its scope the same way Apply does. A null preference URI saves
                // at once; otherwise that string is shown for confirmation and only Yes saves.
                boolean applyAll = !isChat || mApplyAllSwitch.isOn();
                String wallpaper = presenter.getPreferenceUri(applyAll);
                if (wallpaper == null) {
                    presenter.saveWallpaperPreference(applyAll);
                    break;
                }
                // A finishing activity skips the dialog and falls through to the superclass.
                if (isFinishing()) return super.onOptionsItemSelected(item);
                AlertDialog.Builder applyBuilder = new AlertDialog.Builder(this);
                applyBuilder.setTitle(R.string.action_chat_preference);
                applyBuilder.setMessage(wallpaper);
                applyBuilder.setPositiveButton(R.string.yes_button, (dialog, which) -> presenter.saveWallpaperPreference(applyAll));
                applyBuilder.setNegativeButton(R.string.no_button, (dialog, which) -> {
                });
                alertDialog = applyBuilder.show();

                break;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Final step after a save or a reset. Night mode is turned off for a reset, for no custom
     * theme color, or for a light one, and turned on for a dark custom theme. themeChanged is
     * false only when there is no custom theme, and that flag is posted on the EventBus before the
     * toast and finish.
     */
    @Override
    public void setSwitchEnabled(boolean isResetAll) {
        applyAllIfChecked();
        boolean themeChanged = true;
        if (isResetAll) {
            setNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (presenter.getThemeColorValue() != 0) {
            if (MessageUtils.isLightColor(presenter.getThemeColorValue())) {
                setNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            } else {
                setNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            }
        } else {
            setNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            themeChanged = false;
        }
        BusEvent<Boolean> event = new BusEvent<>(themeChanged, BusEvent.EventType.THEME_CHANGED);
        EventBus.getDefault().post(event);
        Toast.makeText(this, isResetAll ?
                        R.string.theme_reset_message : R.string.theme_applied_message,
                Toast.LENGTH_SHORT)
                .show();
        // Appends the saved values to the log, plus "Single Chat" for a chat-only save. Any
        // exception while reading them is ignored so that finish still runs.
        try {
            recordAction(presenter.getThemeColorValue() + "");
            recordAction(presenter.getPrimaryColorValue() + "");
            recordAction(presenter.getBackgroundColorValue() + "");
            recordAction(presenter.getSentBubbleColorValue() + "");
            recordAction(presenter.getReceivedBubbleColorValue() + "");
            recordAction(presenter.getWallpaperUrl());
            if (isChat && !mApplyAllSwitch.isOn())
                recordAction("Single Chat");
        } catch (Exception ignored) {
        }
        finish();
    }

    /**
     * A listener that returns true consumes every touch, so the pager cannot be swiped, while null
     * restores normal paging. Touches forwarded from the message preview reach this listener too,
     * because they go through the pager's dispatchTouchEvent.
     */
    private void setPagerTouchEnabled(boolean isEnabled) {
        mViewPager.setOnTouchListener(isEnabled ? null : (v, event) -> true);
    }

    @Override
    public void setToolbarTitle(@StringRes int resId, String subtitle) {
        setTitle(resId);
        mToolbar.setTitle(resId);
        mToolbar.setSubtitle(subtitle);
    }

    /**
     * Uses one color for the tab tint, the reset button background and the switch's on color. The
     * reset button's text is black or white by lightness so it stays readable on that background.
     */
    private void applyColorToTabs(@ColorInt int color, boolean animate) {
        for (int i = 0; i < tabNavigation.getItemCount(); i++) {
            tabNavigation.a(i, color, animate);
        }
        if (mResetButton != null) {
            ViewCompat.setBackgroundTintList(mResetButton,
                    ColorStateList.valueOf(color));
            mResetButton.setTextColor(MessageUtils.isLightColor(color) ? Color.BLACK : Color.WHITE);
        }
        if (mApplyAllSwitch != null)
            mApplyAllSwitch.setColorOn(color);
    }

    /**
     * Every pick is applied live through applyColor, so OK only closes the sheet and Cancel
     * re-applies the color held when the sheet opened. Any sheet already open is dismissed first.
     */
    private void showColorPicker(ThemeColorType colorType) {
        if (colorPickerSheet != null && colorPickerSheet.isShowing())
            colorPickerSheet.dismiss();
        View mColorView = ColorPickerView.a(this);
        Button mCancelButton = mColorView.findViewById(R.id.alert_cancel_button);
        Button mOkButton = mColorView.findViewById(R.id.alert_ok_button);
        ColorPickerView mColorPickerView = mColorView.findViewById(R.id.ColorPickerView);
        EditText mHexEdittext = mColorView.findViewById(R.id.colorHex);
        View mColorColpreview = mColorView.findViewById(R.id.colorIndicator);

        // Mirrors the picked color into the preview swatch and the hex field, and moves the cursor
        // to the end of the text.
        mColorPickerView.b((color, fromUser, finished) -> {
            mColorColpreview.setBackgroundColor(color);
            mHexEdittext.setText(ColorPickerView.a(color));
            mHexEdittext.setSelection(mHexEdittext.getText().length());
        });
        mHexEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Parses only six hex digits, with "#" prefixed, so "FF8800" becomes #FF8800.
                // Shorter input, or text that Color.parseColor rejects, is ignored. A value equal
                // to the picker's current color is skipped, so hex text written from the picker's
                // own callback does not feed back.
                if (s.length() == 6) {
                    try {
                        int color = Color.parseColor("#" + s.toString());
                        if (color != mColorPickerView.getColor()) {
                            mColorPickerView.setColor(color);
                            applyColor(colorType, color, mOkButton);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        });
        // The starting color is the stored value for the type; the final else covers ACCENT and
        // reads the primary color value.
        int initialColor = 0;
        if (colorType == ThemeColorType.SENT_BUBBLE) {
            initialColor = presenter.getSentBubbleColorValue();
        } else if (colorType == ThemeColorType.RECEIVED_BUBBLE) {
            initialColor = presenter.getReceivedBubbleColorValue();
        } else if (colorType == ThemeColorType.BACKGROUND) {
            initialColor = presenter.getBackgroundColorValue();
        } else if (colorType == ThemeColorType.PRIMARY) {
            initialColor = presenter.getThemeColorValue();
        } else {
            initialColor = presenter.getPrimaryColorValue();
        }

        // OK is tinted with the default primary string when no custom accent is stored, and with
        // getPrimaryColor() otherwise.
        int buttonColor = presenter.getPrimaryColorValue() == 0 ?
                Color.parseColor(presenter.getPrimaryColor()) : getPrimaryColor();
        ViewCompat.setBackgroundTintList(mOkButton,
                ColorStateList.valueOf(buttonColor));
        mOkButton.setTextColor(MessageUtils.isLightColor(buttonColor) ? Color.BLACK : Color.WHITE);
        // A stored 0 means default, so the matching color string is parsed instead; PRIMARY falls
        // through to the theme string.
        if (initialColor == 0) {
            if (colorType == ThemeColorType.SENT_BUBBLE) {
                initialColor = Color.parseColor(presenter.getSentBubbleColor());
            } else if (colorType == ThemeColorType.RECEIVED_BUBBLE) {
                initialColor = Color.parseColor(presenter.getReceivedBubbleColor());
            } else if (colorType == ThemeColorType.BACKGROUND) {
                initialColor = Color.parseColor(presenter.getBackgroundColor());
            } else if (colorType == ThemeColorType.ACCENT) {
                initialColor = Color.parseColor(presenter.getPrimaryColor());
            } else {
                initialColor = Color.parseColor(presenter.getThemeColor());

            }
        }

        colorPickerSheet = new BottomSheetDialog(this);
        colorPickerSheet.setCancelable(false);
        colorPickerSheet.setCanceledOnTouchOutside(true);
        colorPickerSheet.setContentView(mColorView);
        colorPickerSheet.setCancelable(true);
        mOkButton.setOnClickListener(view -> {
            if (colorPickerSheet != null && colorPickerSheet.isShowing())
                colorPickerSheet.dismiss();
        });

        // Captured at open time, so Cancel undoes every live change made while the sheet was open.
        int finalInitialColor = initialColor;
        mCancelButton.setOnClickListener(view -> {
            applyColor(colorType, finalInitialColor, mOkButton);
            if (colorPickerSheet != null && colorPickerSheet.isShowing())
                colorPickerSheet.dismiss();
        });


        mColorPickerView.setEnabledAlpha(false);
        mColorPickerView.setEnabledBrightness(true);
        mColorPickerView.setInitialColor(initialColor);
        mColorPickerView.setColorListener(color -> {
            applyColor(colorType, color, mOkButton);
        });

        // The dialog's private field named behavior is read reflectively to open the sheet
        // expanded and to react to dragging. If reading it fails, the error is printed and the
        // sheet still opens with its normal behavior.
        try {
            final Class<?> superclass1 = colorPickerSheet.getClass();
            Field behavior = superclass1.getDeclaredField("behavior");
            behavior.setAccessible(true);
            Object val = behavior.get(colorPickerSheet);
            if (val instanceof BottomSheetBehavior) {
                BottomSheetBehavior behaviorField = (BottomSheetBehavior) val;
                behaviorField.setState(BottomSheetBehavior.STATE_EXPANDED);
                behaviorField.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(View bottomSheet, int newState) {
                        // Keep the sheet expanded instead of letting it be dragged down
                        if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                            behaviorField.setState(3);
                        }

                        Log.d("bottomSheetBehavior", "" + newState);
                    }

                    @Override
                    public void onSlide(View bottomSheet, float slideOffset) {
                        Log.d("bottomSheetBehavior", "onSlide");
                    }
                });
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isFinishing()) return;
        colorPickerSheet.show();
        colorPickerSheet.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Restores a saved background. A preset name is matched to its index i in WALLPAPERS and shown
     * at page i + 1, so index 0 gives page 1; an unknown name falls back to showLoadError. A
     * custom value of exactly seven characters starting with "#", such as "#204060", is taken as a
     * color; anything else is treated as a picked image URI shown over page 0.
     */
    @Override
    public void setWallpaperImage(String wallpaperImage, boolean isCustomColor) {
        if (!isCustomColor) {
            int wallpaperResourceId = MessageUtils.getDrawableId(this,
                    wallpaperImage);
            if (wallpaperResourceId > 0) {
                // A drawable that exists but is not listed in WALLPAPERS leaves currentItem at 0.
                int currentItem = 0;
                for (int i = 0; i < BackgroundResourceIds.WALLPAPERS.length; i++) {
                    if (BackgroundResourceIds.WALLPAPERS[i] == wallpaperResourceId) {
                        currentItem = i + 1;
                        break;
                    }
                }
                mViewPager.setCurrentItem(currentItem);
                mPreferenceList.scrollToPosition(currentItem);
            } else {
                showLoadError();
            }
        } else {
            if (wallpaperImage.startsWith("#") && wallpaperImage.length() == 7) {
                try {
                    int color = Color.parseColor(wallpaperImage);
                    presenter.setBackgroundColorValue(color);
                    mViewPager.setBackgroundColor(color);
                } catch (Exception ignored) {

                }
            } else {
                mPreferenceList.scrollToPosition(0);
                mViewPager.setCurrentItem(0);
                presenter.setWallpaperUri(wallpaperImage);
            }
        }
        updateResetButton();
    }

    /**
     * A zero color means default and is replaced by the bubbleGreen or bubbleGrey resource before
     * the preview is updated.
     */
    @Override
    public void setBubbleColors(int sentBubbleColor, int receivedBubbleColor) {
        if (sentBubbleColor == 0)
            sentBubbleColor = ContextCompat.
                    getColor(this, R.color.bubbleGreen);
        if (receivedBubbleColor == 0)
            receivedBubbleColor = ContextCompat.
                    getColor(this, R.color.bubbleGrey);
        if (mMessagesList != null)
            mMessagesList.a(getThemeBackgroundColor(),
                    sentBubbleColor, receivedBubbleColor);
    }

    /**
     * Stores the color in the presenter slot for the type, updates the matching preview, and moves
     * that type's carousel to the adapter's refreshed selection. Adapters and carousels for tabs
     * never opened are still null, hence the checks.
     */
    private void applyColor(ThemeColorType colorType, @ColorInt int color, Button mOkButton) {
        if (colorType == ThemeColorType.SENT_BUBBLE) {
            presenter.setSentBubbleColorValue(color);
            mMessagesList.a(getThemeBackgroundColor(),
                    color, 0);
            if (sentBubbleColorAdapter != null) {
                sentBubbleColorAdapter.refreshSelection();
                if (sentBubbleCarousel != null && sentBubbleColorAdapter != null)
                    sentBubbleCarousel.k(sentBubbleColorAdapter.getSelectedPosition());
            }
        } else if (colorType == ThemeColorType.RECEIVED_BUBBLE) {
            presenter.setReceivedBubbleColorValue(color);
            mMessagesList.a(getThemeBackgroundColor(),
                    0, color);
            if (receivedBubbleColorAdapter != null) {
                receivedBubbleColorAdapter.refreshSelection();
                if (receivedBubbleCarousel != null && receivedBubbleColorAdapter != null)
                    receivedBubbleCarousel.k(receivedBubbleColorAdapter.getSelectedPosition());
            }
        } else if (colorType == ThemeColorType.BACKGROUND) {
            presenter.setBackgroundColorValue(color);
            mViewPager.setBackgroundColor(color);
            if (backgroundColorAdapter != null) {
                backgroundColorAdapter.refreshSelection();
                if (backgroundCarousel != null && backgroundColorAdapter != null)
                    backgroundCarousel.k(backgroundColorAdapter.getSelectedPosition());
            }
        } else if (colorType == ThemeColorType.PRIMARY) {
            presenter.setThemeColorValue(color);
            applyThemeColor2(color);
            int accentColor = presenter.getPrimaryColorValue();
            applyColorToTabs(MessageUtils.getContrastColor(accentColor == 0 ?
                    Color.parseColor(presenter.getPrimaryColor()) : accentColor, color), false);
            if (primaryColorAdapter != null) {
                primaryColorAdapter.refreshSelection();
                if (primaryCarousel != null && primaryColorAdapter != null)
                    primaryCarousel.k(primaryColorAdapter.getSelectedPosition());
            }
        } else if (colorType == ThemeColorType.ACCENT) {
            // Accent also retints the picker's OK button so the button previews the new accent.
            presenter.setPrimaryColorValue(color);
            applyColorToTabs(MessageUtils.getContrastColor(color, presenter.getThemeColorValue()), false);
            ViewCompat.setBackgroundTintList(mOkButton,
                    ColorStateList.valueOf(color));
            mOkButton.setTextColor(MessageUtils.isLightColor(color) ? Color.BLACK : Color.WHITE);
            if (accentColorAdapter != null) {
                accentColorAdapter.refreshSelection();
                if (accentCarousel != null && accentColorAdapter != null)
                    accentCarousel.k(accentColorAdapter.getSelectedPosition());
            }
        }
        updateResetButton();
    }

    /**
     * Presenter-driven move of one carousel to an index. The background carousel moves only while
     * its sheet is open, because a closed sheet's carousel is rebuilt when the sheet reopens.
     */
    @Override
    public void applyColor(int index, ThemeColorType colorType) {
        if (colorType == ThemeColorType.SENT_BUBBLE) {
            if (sentBubbleCarousel != null)
                sentBubbleCarousel.k(index);
        } else if (colorType == ThemeColorType.RECEIVED_BUBBLE) {
            if (receivedBubbleCarousel != null)
                receivedBubbleCarousel.k(index);
        } else if (colorType == ThemeColorType.BACKGROUND) {
            if (backgroundSheet != null && backgroundSheet.isShowing())
                if (backgroundCarousel != null)
                    backgroundCarousel.k(index);
        } else if (colorType == ThemeColorType.PRIMARY) {
            if (primaryCarousel != null)
                primaryCarousel.k(index);
        } else if (colorType == ThemeColorType.ACCENT) {
            if (accentCarousel != null)
                accentCarousel.k(index);
        }
    }

    @Override
    public void a(float scrollPosition, int currentPosition, int newPosition, RecyclerView.ViewHolder currentHolder,
                  RecyclerView.ViewHolder newHolder) {
        // Same syncing as c: currentPage is set first so the pager's onPageSelected does not
        // scroll the carousel back.
        currentPage = newPosition;
        if (mViewPager.getCurrentItem() != newPosition)
            mViewPager.setCurrentItem(newPosition);
    }

    /**
     * Adds no extras, so onCreate falls back to non-chat mode with conversation id -1.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, ChatPreferencesActivity.class);
    }

    @Override
    public void appendMessage(MessageModel messageModel) {
        messagesAdapter.a(messageModel, false, false);
    }

    @Override
    public void switchDarkMode(boolean isDarkMode) {

    }

    /**
     * Download status of the selected wallpaper, read only by the Apply handler.
     */
    private enum LoadState {
        SUCCESS,
        LOADING,
        FAILED
    }

    @Override
    public void setWallpaperProgress(double progress) {
        // Progress is a fraction, so 0.37 shows 37 percent. Exactly 0 or exactly 1 hides the bar,
        // treating both as not downloading.
        if (progress == 0 || progress == 1)
            mProgressBar.setVisibility(View.GONE);
        else {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress((int) (progress * 100));
        }
    }
}
