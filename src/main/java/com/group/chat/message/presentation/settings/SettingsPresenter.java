package com.group.chat.message.presentation.settings;

import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;

import com.group.chat.message.R;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.domain.services.VerifyService;
import com.group.chat.message.event.BusEvent;
import com.group.chat.message.presentation.core.BaseContract;
import com.group.chat.message.presentation.core.BasePresenter;
import com.group.chat.message.settings.DeviceStatus;
import com.group.chat.message.usecase.settings.RingtoneRepository;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The settings screen: each row's state is read from DeviceStatus (loaded by the use case) and
 * each change is stored there, in the app's preferences.
 */
public class SettingsPresenter extends BasePresenter implements BaseContract.NightModeSettingPresenter {
    private final RingtoneRepository settingsUseCase;
    private SettingsActivity view;
    private SettingsListener listener;

    public SettingsPresenter(RingtoneRepository settingsUseCase) {
        this.settingsUseCase = settingsUseCase;
    }

    private DeviceStatus settings() {
        return settingsUseCase.getSettings();
    }

    @Override
    public void subscribe(BaseContract.View view) {
        this.view = (SettingsActivity) view;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        refresh();
    }

    @Override
    public void unsubscribe() {
        EventBus.getDefault().unregister(this);
        view = null;
        listener = null;
    }

    public void setListener(SettingsListener listener) {
        this.listener = listener;
    }

    /** Reloads the stored settings, then redraws the rows. */
    @SuppressWarnings("unchecked")
    public void refresh() {
        settingsUseCase.execute2(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Boolean loaded) {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
                if (listener != null) listener.updateAdapterView();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusEvent event) {
        if (listener == null) return;
        switch (event.getType()) {
            case DOWNLOAD_STARTED:
                listener.refreshDownloadStateChanged(true);
                break;
            case DOWNLOAD_COMPLETED:
            case DOWNLOAD_FAILED:
                listener.refreshDownloadState();
                refresh();
                break;
            case VERIFYING:
            case VERIFYING_REQUESTED:
            case VERIFYING_FAILED:
                refresh();
                break;
            default:
                break;
        }
    }

    /** Fills one row: title and subtitle at the stored font size, and the switch's state. */
    public void bindSettingRow(SettingsRowListener row, int position, int settingTitle) {
        int fontSize = settings().getFontSize();
        row.bindTitle(position, fontSize);
        row.bindSubtitle(settingTitle, fontSize);
        row.bindSwitch(position, isOn(settingTitle));
        if (settingTitle == R.string.smart_replies) {
            row.setSwitchGrayed(!MessageUtils.isEnglishLocale());
        }
    }

    private boolean isOn(int settingTitle) {
        DeviceStatus settings = settings();
        switch (settingTitle) {
            case R.string.enable_magic_cards:
                return !settings.isActualMagicCardDisabled();
            case R.string.emoji_prediction:
                return settings.isModelReady();
            case R.string.smart_replies:
                return !settings.isSrdEnabled();
            case R.string.carrier_based_delivery_receipts:
                return settings.isCbdrEnabled();
            case R.string.group_message:
                return settings.isGroupMessagingEnabled();
            case R.string.dark_mode:
                return view != null && view.isDarkMode();
            case R.string.smart_notification:
                return settings.canShowSmartNotifications();
            case R.string.rich_communication_feature:
                return settings.isRcsEnabled();
            case R.string.read_receipts:
                return settings.isReadReceiptsEnabled();
            case R.string.typing_indicator:
                return settings.isTypingIndicatorEnabled();
            default:
                return false;
        }
    }

    public boolean isEmojiModelDownloaded() {
        return settings().modelFileExists();
    }

    public boolean isRichCommunicationEnabled() {
        return settings().isRcsEnabled();
    }

    public boolean isRichCommunicationVerifying() {
        return VerifyService.isVerificationPending();
    }

    public String getRingtoneName() {
        return settings().getRingtoneName();
    }

    /** Without an accepted privacy policy the report goes by email instead of the reporting SDK. */
    public void reportBug() {
        if (listener == null) return;
        if (settings().shouldShowPrivacyPolicy()) {
            listener.showBugReportDialog();
        } else {
            listener.showInstabugReport();
        }
    }

    public void showPrivacyPolicy() {
        if (view != null) view.openPrivacyPolicy();
    }

    public void changeChatBackground() {
        if (view != null) view.openChatAppearance();
    }

    /** From API 26 the sound is the common notification channel's; before, the app's own picker. */
    public void pickNotificationRingtone() {
        if (view == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            view.createAndShowNotificationSettings(-1, null);
        } else {
            view.showRingtonePicker(null, true);
        }
    }

    public void onDarkModeClicked() {
        if (view != null) view.showDarkModeAlert();
    }

    @Override
    public int getNightMode() {
        return settings().getNewMessageCount();
    }

    @Override
    public void setNightMode(int mode) {
        settings().setNewMessageCount(mode);
        if (view != null) view.setNightMode(mode);
        if (listener != null) listener.updateAdapterView();
    }

    /** The switch sets dark or light by hand, leaving any schedule. */
    @Override
    public void switchDarkMode(boolean isDarkMode) {
        setNightMode(isDarkMode ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    public void setFontSize(int fontSize) {
        settings().setFontSize(fontSize);
        EventBus.getDefault().post(new BusEvent<>(fontSize, BusEvent.EventType.FONT_CHANGED));
    }

    /** The stored flag is read back by refresh, since DeviceStatus caches it only on load. */
    public void setEmojiPrediction(boolean enabled) {
        settings().setEmojiEnabled(enabled);
        refresh();
    }

    public void onEmojiModelDeleted() {
        if (view != null) MessageUtils.showToast(view, R.string.emoji_model_deleted);
    }

    public void setMagicCardsDisabled(boolean disabled) {
        settings().setActualMagicCardDisabled(disabled);
    }

    /** DeviceStatus stores the inverse of its argument as the enabled flag. */
    public void setGroupMessageDisabled(boolean disabled) {
        settings().setGroupMessagingDisabled(disabled);
    }

    /** Turning it on verifies the phone number first; the server's answer turns the features on. */
    public void setRichCommunicationDisabled(boolean disabled) {
        if (disabled) {
            settings().disableRcs();
        } else if (view != null) {
            settings().markVerificationPending();
            view.openVerification();
        }
    }

    public void setSmartRepliesDisabled(boolean disabled) {
        settings().setSrdEnabled(disabled);
    }

    public void setTypingIndicator(boolean enabled) {
        settings().setTypingIndicator(enabled);
    }

    public void setReadReceipts(boolean enabled) {
        settings().setReadReceipts(enabled);
    }

    /** The chat head needs the overlay permission; turning it on without it asks for it. */
    public void setSmartNotification(boolean enabled, boolean overlayAllowed) {
        settings().setSmartNotifications(enabled);
        if (enabled && !overlayAllowed && view != null) {
            view.requestOverlayPermission();
        }
    }

    public void enableCarrierDeliveryReceipts() {
        settings().enableCbdr();
    }

    public void disableCarrierDeliveryReceipts() {
        settings().disableCbdr();
    }
}
