/*
 * Fills a RecyclerView with settings rows taken from a fixed array of title string ids, hiding
 * some rows according to the presenter's emoji-model and rich-communication state. For each row,
 * onBindViewHolder colors the views, then hands the holder and its resolved title to the
 * presenter; the holder's row-listener methods set its title, subtitle and switch from the values
 * they are given. Row clicks and switch toggles are routed by title id to presenter calls or to
 * dialogs. A single settingsDialog field holds whichever dialog the adapter last opened. The
 * SettingsListener methods force a full rebind when settings or the download state change.
 */
package com.group.chat.message.presentation.settings;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.github.angads25.toggle.widget.LabeledSwitch;
import com.group.chat.message.R;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.domain.services.DownloadService;
import com.instabug.bug.BugReporting;

import java.io.File;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.ViewHolder>
        implements SettingsListener {

    /**
     * Source of each setting's current state and target of every change the rows make.
     */
    SettingsPresenter presenter;
    private Context context;
    /**
     * The one dialog this adapter has open; each path that opens a dialog first dismisses the one
     * stored here, and detaching from the list dismisses it too.
     */
    private AlertDialog settingsDialog;
    /**
     * Last font-size index passed to bindSubtitle other than -1; it preselects the choice in the
     * font dialog and stays 0 until a row is bound.
     */
    private int fontSizeIndex;

    /**
     * Array order is the row order. getItemCount and getSettingTitle rely on the indices: 3 is the
     * delete-model row, 13 is the verifying row, and 13 to 16 are the rich-communication sub-rows.
     * Reordering this array means changing both methods.
     */
    int[] settingTitles = {
            R.string.report_bug,
            R.string.enable_magic_cards,
            R.string.emoji_prediction,
            R.string.delete_emoji_model,
            R.string.smart_replies,
            R.string.carrier_based_delivery_receipts,
            R.string.group_message,
            R.string.dark_mode,
            R.string.text_font_size,
            R.string.change_chat_background,
            R.string.default_notification_ringtone,
            R.string.smart_notification,
            R.string.rich_communication_feature,
            R.string.settings_verifying_text,
            R.string.rich_communication_alert,
            R.string.read_receipts,
            R.string.typing_indicator
    };
    /**
     * Zero means no accent was given; resolveAccentColor then falls back to colorPrimary.
     */
    private int accentColor = 0;
    /**
     * Snapshot of the download service's static flag, taken at construction and on the refresh
     * callbacks; bindSwitch reads this copy, not the live flag.
     */
    private boolean modelDownloading;

    public SettingsAdapter(Context context, SettingsPresenter presenter, int accentColor) {
        this.context = context;
        this.presenter = presenter;
        this.modelDownloading = DownloadService.downloading;
        this.setAccentColor(accentColor);
    }

    private int resolveAccentColor() {
        return accentColor == 0
                ? ContextCompat.getColor(context, R.color.colorPrimary)
                : accentColor;
    }

    /**
     * Closes the open dialog, then offers the user an email app with a prefilled bug report.
     */
    private void sendBugReportEmail() {
        AlertDialog currentDialog = settingsDialog;
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", "support@app.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, "I found a bug in Messages");

        String deviceName = Build.MODEL;
        if (deviceName == null) deviceName = "";
        String messagesVersion = "";
        // If the package lookup fails, the version stays empty and its line is left out of the
        // body.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            messagesVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        int systemVersion = Build.VERSION.SDK_INT;
        // With no version name only the newline is kept, so the Android line follows an empty line
        // instead of the version.
        String body = "Bug description:\n\n\n\n\n\n" +
                "Device Model: " + deviceName + "\n" +
                ((messagesVersion != null && !messagesVersion.isEmpty()) ? "Messages Version: " + messagesVersion : "") + "\n" +
                "Android Version: " + systemVersion;

        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            // With no email app installed the chooser cannot start; a toast is shown instead, and
            // any failure showing it is ignored.
            context.startActivity(Intent.createChooser(intent, "Email bug report"));
        } catch (ActivityNotFoundException e) {
            try {
                MessageUtils.showToast(context, R.string.no_email_client_installed);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Closes the open dialog first so it does not stay on top of the privacy policy the presenter
     * shows.
     */
    private void openPrivacyPolicy() {
        AlertDialog currentDialog = settingsDialog;
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        presenter.showPrivacyPolicy();
    }

    @Override
    public int getItemCount() {
        int itemCount = 0;
        if (!presenter.isEmojiModelDownloaded()) itemCount++;
        if (!presenter.isRichCommunicationEnabled()) {
            itemCount += 4;
            if (presenter.isRichCommunicationVerifying()) itemCount--;
        } else {
            itemCount++;
        }
        return settingTitles.length - itemCount;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (settingsDialog != null && settingsDialog.isShowing()) {
            settingsDialog.dismiss();
        }
    }

    @Override
    public void updateAdapterView() {
        this.notifyDataSetChanged();
    }

    @Override
    public void showInstabugReport() {
        try {
            Log.i("BugReporting", "clicked");
            BugReporting.show(0, 8);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    @Override
    public void showBugReportDialog() {
        TextView messageView = new TextView(context);
        String messageText = String.format(context.getString(R.string.report_bug_message),
                context.getString(R.string.privacy_hyperlink_text),
                context.getString(R.string.email_hyperlink_text));

        String privacyText = context.getResources().getString(R.string.privacy_hyperlink_text);
        String emailText = context.getResources().getString(R.string.email_hyperlink_text);

        // Both phrases must appear in the formatted message: indexOf returns -1 for a missing
        // phrase, and setSpan rejects a negative start.
        int privacyStart = messageText.indexOf(privacyText);
        int emailStart = messageText.indexOf(emailText);

        SpannableString spannable = new SpannableString(messageText);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openPrivacyPolicy();
            }
        }, privacyStart, privacyStart + privacyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                sendBugReportEmail();
            }
        }, emailStart, emailStart + emailText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        int padding = (int) MessageUtils.dpToPx(context, 16);
        messageView.setPadding(padding, padding, padding, padding);
        messageView.setText(spannable);

        // Replaces any dialog still open so settingsDialog keeps pointing at the only visible one.
        AlertDialog currentDialog = settingsDialog;
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }

        settingsDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.report_bug_title)
                .setView(messageView)
                .setPositiveButton(R.string.send_email_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendBugReportEmail();
                    }
                })
                .setNegativeButton(R.string.cancel_button_title, null)
                .create();

        // Dialog buttons exist only once the dialog is shown, so the Cancel color is set in the
        // show listener.
        settingsDialog.setOnShowListener(dialog ->
                settingsDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY));
        try {
            // Errors from showing, for example when the window is no longer valid, are swallowed.
            settingsDialog.show();
        } catch (Exception ignored) {
        }
    }


    /**
     * Maps a list position to a title id by skipping the hidden entries in array order. Positions
     * above 2 shift by one while the model is missing, so the delete row at index 3 is skipped.
     * Then, with rich communication on, positions above 12 shift by one more to skip the verifying
     * row. Example: model missing and rich communication on, position 12 becomes 13 and then 14,
     * the alert row. With rich communication off, the rows past the end are never asked for,
     * because getItemCount cuts them off.
     */
    public int getSettingTitle(int position) {
        int titleIndex = position;
        if (!presenter.isEmojiModelDownloaded() && titleIndex > 2) titleIndex++;
        if (presenter.isRichCommunicationEnabled() && titleIndex > 12) ++titleIndex;

        return settingTitles[titleIndex];
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.settings_view, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Starts the download service with the model's address; the switch state afterward follows the
     * service's static downloading flag.
     */
    private void downloadModel() {
        context.startService(DownloadService.createIntent(context,
                "https://downloads.app.example/zkidvu8evnyv2nivsrxfpw/royeqjwdjzudgxpno_part.aa"));
    }

    @Override
    public void onBindViewHolder(final SettingsAdapter.ViewHolder holder, final int position) {
        holder.mSubtitleText.setTextColor(resolveAccentColor());

        // Clears the listener left from a recycled row, so no stale handler is attached while the
        // presenter sets this row's switch state; a new one is attached at the end.
        holder.mSwitch.setOnToggledListener(null);
        holder.mSwitch.setColorOn(resolveAccentColor());

        // The card is recolored only when hosted by SettingsActivity; in other contexts it keeps
        // its layout color.
        if (context instanceof SettingsActivity) {
            int currentColor = ((SettingsActivity) context).getThemeBackgroundColor();
            // Zero means the activity has no theme color set, so the default theme background is
            // used.
            if (currentColor == 0) {
                currentColor = ContextCompat.getColor(context, R.color.theme_background);
            }

            //if the background and the accent color are both dark or both light
            if (MessageUtils.isColorDark(currentColor)
                    == MessageUtils.isColorDark(resolveAccentColor())) {

                if (MessageUtils.isColorDark(resolveAccentColor())) { //if the accent is dark
                    holder.mSubtitleCard.setCardBackgroundColor(
                            ContextCompat.getColor(context, R.color.background_dark));
                } else { //if the accent is light
                    holder.mSubtitleCard.setCardBackgroundColor(
                            ContextCompat.getColor(context, R.color.background_light));
                }

            } else {
                // The accent already contrasts with the page, so the card simply takes the page
                // color.
                holder.mSubtitleCard.setCardBackgroundColor(currentColor);
            }
        }

        // The resolved title id tells the presenter which setting this row shows.
        presenter.bindSettingRow(holder, position, getSettingTitle(position));

        //click on the entire row
        holder.itemView.setOnClickListener(view -> {

            // The title is resolved again at click time from the captured position, using the
            // presenter's state at that moment.
            switch (getSettingTitle(position)) {

                case R.string.change_chat_background: {
                    presenter.changeChatBackground();
                    break;
                }
                case R.string.report_bug: {
                    presenter.reportBug();
                    break;
                }
                case R.string.text_font_size:
                    // Closes any other dialog before opening the font-size chooser.
                    AlertDialog currentDialog = settingsDialog;
                    if (currentDialog != null && currentDialog.isShowing()) {
                        currentDialog.dismiss();
                    }

                    String[] options = new String[]{
                            context.getString(R.string.small_text),
                            context.getString(R.string.normal_text),
                            context.getString(R.string.medium_text),
                            context.getString(R.string.large_text)
                    };
                    AlertDialog.Builder b = new AlertDialog.Builder(context);
                    b.setTitle(R.string.text_font_size);
                    // Preselects the stored index. Choosing the same size only closes the dialog;
                    // a new size goes to the presenter and every row is rebound at the new size.
                    b.setSingleChoiceItems(options, fontSizeIndex, (dialog, which) -> {
                        if (settingsDialog != null && settingsDialog.isShowing()) {
                            settingsDialog.dismiss();
                        }

                        if (fontSizeIndex == which) {
                            return;
                        }
                        presenter.setFontSize(which);
                        try {
                            // RecyclerView throws IllegalStateException if notified while it is
                            // computing a layout or scrolling; that case is only logged here and
                            // in the same blocks below.
                            notifyDataSetChanged();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    });
                    try {
                        settingsDialog = b.show();
                    } catch (Exception ignored) {
                    }
                    break;

                case R.string.default_notification_ringtone:
                    presenter.pickNotificationRingtone();
                    break;

                case R.string.dark_mode:
                    presenter.onDarkModeClicked();
                    break;

                case R.string.delete_emoji_model:
                    // Asks for confirmation first. The "yes" label sits on the negative button and
                    // "no" on the positive one, so only the negative button deletes.
                    AlertDialog currentDialog5 = settingsDialog;
                    if (currentDialog5 != null && currentDialog5.isShowing()) {
                        currentDialog5.dismiss();
                    }
                    try {
                        settingsDialog = new AlertDialog.Builder(context)
                                .setTitle(R.string.delete_emoji_title)
                                .setMessage(R.string.delete_emoji_message)
                                .setNegativeButton(R.string.yes_button, (dialog, which) -> {
                                    // Same model path as the emoji-prediction toggle checks; the
                                    // two must stay in sync.
                                    String modelPath = context.getDir("model", Context.MODE_PRIVATE).getAbsolutePath()
                                            + File.separator + "royeqjwdjzudgxpno.pb";

                                    File modelFile = new File(modelPath);
                                    if (modelFile.exists()) {
                                        modelFile.delete();
                                    }

                                    // After the file is gone, prediction is turned off and the
                                    // rows are rebound before the presenter is told the model was
                                    // deleted.
                                    presenter.setEmojiPrediction(false);
                                    try {
                                        notifyDataSetChanged();
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    }
                                    presenter.onEmojiModelDeleted();

                                }).setPositiveButton(R.string.no_button, null)
                                .show();


                    } catch (Exception ignored) {
                    }
                    break;
                default:
                    // rows with a switch toggle it
                    if (holder.mSwitch.isEnabled()) holder.mSwitch.performClick();
            }
        });

        // Routes each toggle by the row's title id. Settings that the presenter stores as
        // "disabled" receive the negated switch value.
        holder.mSwitch.setOnToggledListener((toggleableView, isOn) -> {
            // Stops any title highlight pulse running on this row.
            holder.mTitleText.clearAnimation();

            switch (getSettingTitle(position)) {

                case R.string.carrier_based_delivery_receipts:
                    if (presenter != null) {
                        if (!isOn) {
                            presenter.disableCarrierDeliveryReceipts();
                        } else {
                            presenter.enableCarrierDeliveryReceipts();
                        }
                    }
                    break;

                case R.string.dark_mode:
                    if (presenter != null) {
                        presenter.switchDarkMode(isOn);
                    }
                    break;

                case R.string.emoji_prediction:
                    String modelPath = context.getDir("model", Context.MODE_PRIVATE).getAbsolutePath()
                            + File.separator + "royeqjwdjzudgxpno.pb";
                    File emojiFile = new File(modelPath);
                    // The presenter is updated directly when turning off, when the model file is
                    // already present, or when a download is already running. Only turning on with
                    // no model and no download asks to download: at once if memory allows,
                    // otherwise after a low-memory warning.
                    if (!isOn || emojiFile.exists() || DownloadService.downloading) {
                        if (presenter != null) {
                            presenter.setEmojiPrediction(isOn);
                        }
                    } else {
                        if (MessageUtils.hasEnoughMemory()) {
                            showDownloadDialog(holder);
                        } else {
                            AlertDialog currentDialog2 = settingsDialog;
                            if (currentDialog2 != null && currentDialog2.isShowing()) {
                                currentDialog2.dismiss();
                            }

                            settingsDialog = new AlertDialog.Builder(context)
                                    .setTitle(R.string.emoji_download_title)
                                    .setMessage(R.string.low_memory_alert)
                                    .setPositiveButton(R.string.download_anyway, (dialog, which) -> {
                                        showDownloadDialog(holder);
                                    }).setNegativeButton(R.string.cancel_button_title, (dialog, which) -> {
                                        // Declining the low-memory warning puts the switch back
                                        // off.
                                        holder.mSwitch.setOn(false);
                                    }).create();
                            settingsDialog.setOnShowListener(dialog -> {
                                // Colors the confirm button with the accent once the dialog is
                                // shown and its buttons exist.
                                Button positiveButton = settingsDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                if (positiveButton != null) {
                                    positiveButton.setTextColor(this.resolveAccentColor());
                                }
                            });
                            try {
                                settingsDialog.show();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    break;

                case R.string.enable_magic_cards:
                    if (presenter != null) {
                        // The presenter takes a disabled flag, so switching on passes false.
                        presenter.setMagicCardsDisabled(!isOn);
                        try {
                            notifyDataSetChanged();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case R.string.group_message:
                    if (presenter != null) {
                        presenter.setGroupMessageDisabled(!isOn);
                        try {
                            notifyDataSetChanged();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case R.string.rich_communication_feature:
                    if (presenter != null) {
                        presenter.setRichCommunicationDisabled(!isOn);
                        try {
                            notifyDataSetChanged();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case R.string.typing_indicator:
                    if (presenter != null) {
                        presenter.setTypingIndicator(isOn);
                        try {
                            notifyDataSetChanged();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case R.string.smart_notification:
                    if (presenter != null) {
                        final boolean isSystemAlertAllowed;
                        // Overlay permission can only be checked at run time from API 23; on older
                        // releases it is treated as allowed.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            isSystemAlertAllowed = Settings.canDrawOverlays(context);
                            presenter.setSmartNotification(isOn, isSystemAlertAllowed);
                        } else {
                            isSystemAlertAllowed = true;
                            presenter.setSmartNotification(isOn, isSystemAlertAllowed);
                        }
                        try {
                            notifyDataSetChanged();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case R.string.smart_replies:
                    if (presenter != null) {
                        presenter.setSmartRepliesDisabled(!isOn);
                        try {
                            notifyDataSetChanged();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case R.string.read_receipts:
                    if (presenter != null) {
                        presenter.setReadReceipts(isOn);
                        try {
                            notifyDataSetChanged();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                default:
                    break;

            }
        });
    }

    /**
     * Confirms the model download. Confirming starts it, locks the switch and shows a toast;
     * cancelling rebinds all rows so the switch returns to the state the presenter reports.
     */
    private void showDownloadDialog(ViewHolder holder) {
        AlertDialog currentDialog3 = settingsDialog;
        if (currentDialog3 != null && currentDialog3.isShowing()) {
            currentDialog3.dismiss();
        }

        settingsDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.download_model)
                .setMessage(R.string.download_message)
                .setPositiveButton(R.string.download_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadModel();
                        // Stops further toggles while the download runs; bindSwitch keeps the
                        // switch locked while the snapshot says a download is running.
                        holder.mSwitch.setEnabled(false);
                        MessageUtils.showToast(context, R.string.downloading_toast);
                    }
                }).setNegativeButton(R.string.cancel_button_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyDataSetChanged();
                    }
                })
                .create();
        settingsDialog.setOnShowListener(dialog -> {
            Button positiveButton = settingsDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (positiveButton != null) {
                positiveButton.setTextColor(this.resolveAccentColor());
            }
        });
        try {
            settingsDialog.show();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void refreshDownloadState() {
        modelDownloading = DownloadService.downloading;
        notifyDataSetChanged();
    }

    @Override
    public void refreshDownloadStateChanged(boolean downloading) {
        modelDownloading = DownloadService.downloading;
        notifyDataSetChanged();
    }

    /**
     * Holds one row's views and implements the row-listener methods that set the title, subtitle
     * and switch from the values passed in.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements SettingsRowListener {

        RelativeLayout mContent;

        CardView mSubtitleCard;

        TextView mTitleText;

        TextView mSubtitleText;

        com.github.angads25.toggle.widget.LabeledSwitch mSwitch;

        ProgressBar mProgressBar;

        RelativeLayout mViewContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the view fields through the row's view binding.
            ButterKnife.bind(this, itemView);
        }

        /**
         * Gives the animation listener's anonymous class a way to reach the adapter's context.
         */
        final SettingsAdapter getOuterAdapter() {
            return SettingsAdapter.this;
        }

        @Override
        public void bindSwitch(int position, boolean isLongPress) {
            int settingTitle = getSettingTitle(position);

            mSwitch.setVisibility(
                    settingTitle == R.string.report_bug ||
                            settingTitle == R.string.change_chat_background ||
                            settingTitle == R.string.delete_emoji_model ||
                            settingTitle == R.string.rich_communication_alert ||
                            settingTitle == R.string.settings_verifying_text ||
                            settingTitle == R.string.text_font_size ||
                            settingTitle == R.string.default_notification_ringtone
                            ? View.GONE
                            : View.VISIBLE
            );

            // Re-enabled on every bind because a recycled holder may still be disabled from a
            // download.
            mSwitch.setEnabled(true);
            mSwitch.setOn(isLongPress);
            // While the snapshot says a download is running, the emoji switch is forced on and
            // locked.
            if (modelDownloading && settingTitle == R.string.emoji_prediction) {
                mSwitch.setOn(true);
                mSwitch.setEnabled(false);
            }
        }

        @Override
        public void setSwitchGrayed(boolean flag) {
            if (flag) {
                mSwitch.setColorOn(Color.GRAY);
            } else {
                mSwitch.setColorOn(ContextCompat.getColor(mSwitch.getContext(), R.color.colorPrimary));
            }
        }

        @Override
        public void highlightTitle() {
            mTitleText.setTextColor(resolveAccentColor());
            Animation anim = new AlphaAnimation(0.5f, 1.0f);
            anim.setDuration(200);
            anim.setStartOffset(20);
            anim.setRepeatMode(Animation.REVERSE);
            // Four repeats plus the first run make five 200 ms passes, alternating direction
            // because of REVERSE.
            anim.setRepeatCount(4);
            mTitleText.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mTitleText.setTextColor(ContextCompat.getColor(getOuterAdapter().context, R.color.dark_gray));
                }
            });

        }

        @Override
        public void bindSubtitle(int settingTitle, int fontSizeIndex) {
            // -1 leaves both the size and the stored index unchanged. Any other value is stored
            // for the font dialog; values outside 0 to 3 are stored but change nothing here.
            if (fontSizeIndex != -1) {
                SettingsAdapter.this.fontSizeIndex = fontSizeIndex;
                Resources res = SettingsAdapter.this.context.getResources();
                switch (fontSizeIndex) {
                    case 0:  //small font
                        mSubtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                res.getDimensionPixelSize(R.dimen.settings_subtitle_text_size_small));

                        if (settingTitle == R.string.text_font_size) {
                            mSubtitleText.setText(R.string.small_text);
                        }
                        break;
                    case 1: //normal font
                        mSubtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                res.getDimensionPixelSize(R.dimen.settings_subtitle_text_size));

                        if (settingTitle == R.string.text_font_size) {
                            mSubtitleText.setText(R.string.normal_text);
                        }
                        break;
                    case 2: // medium font
                        mSubtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                res.getDimensionPixelSize(R.dimen.settings_subtitle_text_size_medium));

                        if (settingTitle == R.string.text_font_size) {
                            mSubtitleText.setText(R.string.medium_text);
                        }
                        break;
                    case 3: //large font
                        mSubtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                res.getDimensionPixelSize(R.dimen.settings_subtitle_text_size_large));

                        if (settingTitle == R.string.text_font_size) {
                            mSubtitleText.setText(R.string.large_text);
                        }
                        break;
                }
            }


            switch (settingTitle) {
                case R.string.dark_mode:
                    // A stored value of -1 falls back to the global default, and follow-system is
                    // shown as off. Example: with no stored mode and a default of
                    // MODE_NIGHT_FOLLOW_SYSTEM, the subtitle reads as manual.
                    int nightMode = presenter.getNightMode();
                    // -1: no night mode stored, fall back to the global default
                    if (nightMode == -1) {
                        nightMode = AppCompatDelegate.getDefaultNightMode();
                        if (nightMode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
                            nightMode = AppCompatDelegate.MODE_NIGHT_NO;
                        }
                    }
                    mSubtitleCard.setVisibility(View.VISIBLE);
                    // Modes other than auto-battery, yes and no leave the subtitle text as it was.
                    switch (nightMode) {
                        case AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY:
                            mSubtitleText.setText(R.string.auto_text);
                            break;
                        case AppCompatDelegate.MODE_NIGHT_YES:
                        case AppCompatDelegate.MODE_NIGHT_NO:
                            mSubtitleText.setText(R.string.manual_text);
                            break;
                    }
                    break;
                case R.string.smart_replies:
                    // The note is shown only in non-English locales.
                    if (MessageUtils.isEnglishLocale()) {
                        mSubtitleCard.setVisibility(View.GONE);
                    } else {
                        mSubtitleCard.setVisibility(View.VISIBLE);
                        mSubtitleText.setText(R.string.english_for_now);
                    }
                    break;
                case R.string.default_notification_ringtone:
                    // The ringtone name is shown only below API 26. If the presenter returns null,
                    // the text is left unchanged.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mSubtitleCard.setVisibility(View.GONE);
                    } else {
                        mSubtitleCard.setVisibility(View.VISIBLE);
                        String ringtone = presenter.getRingtoneName();
                        if (ringtone != null) {
                            mSubtitleText.setText(ringtone);
                        }
                    }
                    break;
                case R.string.text_font_size:
                    mSubtitleCard.setVisibility(View.VISIBLE);
                    break;
                default:
                    mSubtitleCard.setVisibility(View.GONE);
            }
        }

        @Override
        public void bindTitle(int position, int fontSizeIndex) {
            int itemTitleId = getSettingTitle(position);

            mTitleText.setText(itemTitleId);
            Resources res = SettingsAdapter.this.context.getResources();
            int dp8 = (int) MessageUtils.dpToPx(mTitleText.getContext(), 8);

            // Sub-rows are indented: 24 dp for the delete and rich-communication note rows, 48 dp
            // for read receipts and typing indicator, with no top padding. Other rows get 8 dp on
            // every side. Example: at density 2, dp8 is 16 px, so 48 dp becomes 96 px.
            if (itemTitleId == R.string.delete_emoji_model
                    || itemTitleId == R.string.rich_communication_alert
                    || itemTitleId == R.string.settings_verifying_text) {
                mContent.setPadding(3 * dp8, 0, dp8, dp8);

            } else if (itemTitleId == R.string.read_receipts
                    || itemTitleId == R.string.typing_indicator) {
                mContent.setPadding(6 * dp8, 0, dp8, dp8);
            } else {
                mContent.setPadding(dp8, dp8, dp8, dp8);
            }

            if (itemTitleId == R.string.settings_verifying_text) {
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.GONE);
            }

            // The delete-model title uses the warning color; every other title uses the dark text
            // color.
            mTitleText.setTextColor(itemTitleId == R.string.delete_emoji_model
                    ? SettingsAdapter.this.context.getResources().getColor(R.color.warning_color)
                    : SettingsAdapter.this.context.getResources().getColor(R.color.dark_text_color));

            // Index values outside 0 to 3, including -1, leave the title size unchanged.
            switch (fontSizeIndex) {
                case 0: //small text
                    mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            res.getDimensionPixelSize(R.dimen.thread_title_text_size_small));

                    break;
                case 1: //normal text
                    mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            res.getDimensionPixelSize(R.dimen.thread_title_text_size));

                    break;
                case 2: //medium text
                    mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            res.getDimensionPixelSize(R.dimen.thread_title_text_size_medium));
                    break;

                case 3: //large text
                    mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            res.getDimensionPixelSize(R.dimen.thread_title_text_size_large));

                    break;
            }
        }
    }
}
