/*
 * Keeps an in-memory snapshot of chat settings from ChatPreferences, plus a few telephony facts,
 * and serves them through plain getters. refreshPreferences fills the whole snapshot when its
 * Observable is subscribed. refreshCachedPreferences reloads only the counters and logged strings.
 * Until one of them has run, the getters return Java defaults (false, 0, null). Most setters
 * update the cached field and write the same value through to ChatPreferences, while verification
 * and privacy-policy calls go straight to ChatPreferences with nothing cached. logDeviceInfo only
 * reads the snapshot, so its output reflects the last completed refreshPreferences.
 */
package com.group.chat.message.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.mms.transaction.l_2;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.domain.entities.VerifyCheckResult;
import com.group.chat.message.domain.receivers.DeliveredReceiver;
import com.group.chat.message.domain.receivers.SMSReceiver;
import com.tonyodev.fetch2.c_2;
import com.tonyodev.fetch2.d_2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.ObservableSource;

import java.io.File;
import java.util.concurrent.Callable;

public class DeviceStatus {

    /**
     * Feature flags mirrored from ChatPreferences. refreshPreferences sets all of them, and the
     * matching setters later keep them equal to the stored values.
     */
    private boolean actualMagicCardDisabled;
    private boolean typingIndicatorEnabled;
    private boolean readReceiptsEnabled;
    private boolean cbdrEnabled;
    private boolean rcsEnabled;
    private boolean smartNotificationsEnabled;
    private boolean srdEnabled;
    private boolean groupMessagingEnabled;

    /**
     * Forced to true at the start of every full refresh. It is replaced by the stored value only
     * when MessageUtils.isMdibpSupported() returns true, so on devices where that check fails it
     * stays true whatever is stored.
     */
    private boolean mdibpEnabled;

    /**
     * These strings stay null until a refresh. getSrlTokenOrDefault, getSmsDeliveryStatusOrDefault
     * and getCodeRecordOrNull treat null and empty alike, and logDeviceInfo prints "No info" for
     * null.
     */
    private String ringtoneName;
    private String srlToken;
    private String codeRecord;

    private String smsDeliveryStatus;
    private String lastGroupMessageContact;
    private String lastMessageContact;
    private String lastGroupMmsReceived;
    private String lastMmsReceived;
    private String themeLogs;
    private String installDetails;

    private boolean emojiEnabled;

    /**
     * Filled only on API 23 and above, and dataEnabled only on API 26 and above; on older releases
     * they keep false.
     */
    private boolean dualSim;
    private boolean smsCapable;
    private boolean dataEnabled;
    private boolean defaultSmsApp;

    private int fontSize;
    private int newMessageCount;


    /**
     * Used as the Context for every ChatPreferences lookup, the telephony service, the private
     * model directory and the default-SMS check.
     */
    Activity activity;
    public DeviceStatus(Activity activity) {
        this.activity = activity;
    }

    /**
     * Deferred, so the reads happen on each subscription, on whichever scheduler subscribes, not
     * at call time. It emits true once and completes. An exception from a preference read or
     * telephony call ends the stream with onError instead, leaving the fields updated up to that
     * point.
     */
    public Observable refreshPreferences(){
        return Observable.defer(new Callable<ObservableSource<? extends Boolean>>() {
            @Override
            public ObservableSource<? extends Boolean> call() throws Exception {
                return Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> observer) throws Exception {

                        ChatPreferences prefs = ChatPreferences.getInstance(activity);

                        emojiEnabled = prefs.isEmojiEnabled();

                        actualMagicCardDisabled = prefs.isActualMagicCardDisabled();
                        srdEnabled = prefs.isSrdEnabled();
                        rcsEnabled = prefs.isRcsEnabled();
                        readReceiptsEnabled = prefs.isReadReceiptsEnabled();
                        typingIndicatorEnabled = prefs.isTypingIndicatorEnabled();
                        cbdrEnabled = prefs.isCbdrEnabled();
                        smartNotificationsEnabled = prefs.isSmartNotificationsEnabled();
                        groupMessagingEnabled = prefs.isGroupMessagingEnabled();

                        mdibpEnabled = true;

                        srlToken = prefs.getSrlToken();
                        smsDeliveryStatus = prefs.getSmsDeliveryStatus();
                        lastMessageContact = prefs.getLastMessageContact();
                        lastGroupMessageContact = prefs.getLastGroupMessageContact();
                        themeLogs = prefs.getThemeLogs();

                        // Any Exception or Error from l_2 is swallowed so the refresh continues;
                        // the two fields then keep whatever they held before.
                        try{
                            lastMmsReceived = l_2.b(activity);
                            lastGroupMmsReceived = l_2.a(activity);
                        }catch (Exception | Error e){ }

                        codeRecord = prefs.getCodeRecord();

                        if(MessageUtils.isMdibpSupported()){
                            mdibpEnabled = prefs.isMdibpEnabled();
                        }

                        fontSize = prefs.getFontSize();
                        newMessageCount = prefs.getNewMessageCount();
                        // The name comes from the ringtone stored under the "common" key, the key
                        // used elsewhere for app-wide settings, not from any per-thread ringtone.
                        ringtoneName = prefs.getRingtone(activity, "common").getName();

                        TelephonyManager telephonyManager = (TelephonyManager)
                                activity.getSystemService(Context.TELEPHONY_SERVICE);
                        // getPhoneCount and isSmsCapable need API 23 and isDataEnabled needs API
                        // 26, hence the nested checks. dualSim is true only for exactly two slots,
                        // so a three-slot device reads as not dual.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            dualSim = (telephonyManager.getPhoneCount() == 2);
                            smsCapable = telephonyManager.isSmsCapable();
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                                dataEnabled = telephonyManager.isDataEnabled();
                            }
                        }
                        defaultSmsApp = isDefaultSmsApp();
                        installDetails = MessageUtils.getInstallDetails(activity);

                        observer.onNext(true);
                        observer.onComplete();
                    }
                });
            }
        });
    }

    /**
     * Lighter reload that refreshes only the message count, token, delivery status, contact
     * strings, theme logs, MMS strings and code record. Feature flags and telephony facts are left
     * untouched. The Single returns true, or errors if a preference read throws.
     */
    public Single<Boolean> refreshCachedPreferences(){
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {

                ChatPreferences prefs = ChatPreferences.getInstance(activity);

                newMessageCount = prefs.getNewMessageCount();

                srlToken = prefs.getSrlToken();
                smsDeliveryStatus = prefs.getSmsDeliveryStatus();
                lastMessageContact = prefs.getLastMessageContact();
                lastGroupMessageContact = prefs.getLastGroupMessageContact();
                themeLogs = prefs.getThemeLogs();

                try{
                    lastMmsReceived = l_2.b(activity);
                    lastGroupMmsReceived = l_2.a(activity);
                }catch (Exception | Error e){ }

                codeRecord = prefs.getCodeRecord();

                return true;
            }
        });
    }

    /**
     * When c_2.a.a() returns null, a d_2 configuration is built through d_2.a_2 with the value 3
     * and passed to c_2.a.a. c_2.a.b().Q() runs afterwards whether or not that branch was taken.
     */
    public void initFetch(){
        if(c_2.a.a() == null){
            //Configuration
            d_2.a_2 configurationBuilder = new d_2.a_2(activity);
            configurationBuilder.a(3);
            d_2 fetchConfiguration = configurationBuilder.a();

            //Initialize Fetch with the configuration
            c_2.a.a(fetchConfiguration);
        }
        c_2.a.b().Q();
    }

    /**
     * Verification status is an int in ChatPreferences. This method writes 0,
     * markVerificationPending writes 2, and isVerified is true only for 1, so both reset and
     * pending read as not verified.
     */
    public void resetVerificationStatus(){
        ChatPreferences.getInstance(activity).setVerificationStatus(0);
    }

    public boolean shouldShowPrivacyPolicy(){
        return ChatPreferences.getInstance(activity).shouldShowPrivacyPolicy(true);
    }

    public void acceptPrivacyPolicy(){
        ChatPreferences.getInstance(activity).acceptPrivacyPolicy(activity);
    }

    public void declinePrivacyPolicy(){
        ChatPreferences.getInstance(activity).declinePrivacyPolicy();
    }

    public void recordVerifyResult(VerifyCheckResult result){
        MessageUtils.saveVerifyResult(activity, result);
    }

    /**
     * Setters like this one assign the cached field first and then persist the same value, so a
     * getter called right after returns the new value without re-reading the store.
     */
    public void setActualMagicCardDisabled(boolean disabled){
        actualMagicCardDisabled = disabled;
        ChatPreferences.getInstance(activity).setActualMagicCardDisabled(disabled);
    }

    public boolean isActualMagicCardDisabled(){
        return this.actualMagicCardDisabled;
    }

    public void setSrdEnabled(boolean enabled){
        srdEnabled = enabled;
        ChatPreferences.getInstance(activity).setSrdEnabled(enabled);
    }

    public boolean isSrdEnabled(){
        return this.srdEnabled;
    }

    public void disableRcs(){
        rcsEnabled = false;
        ChatPreferences.getInstance(activity).setRcsFeatures(false);
    }

    public boolean isRcsEnabled(){
        return rcsEnabled;
    }

    public void setReadReceipts(boolean enabled){
        readReceiptsEnabled = enabled;
        ChatPreferences.getInstance(activity).setReadReceipts(enabled);
    }

    public boolean isReadReceiptsEnabled(){
        return readReceiptsEnabled;
    }

    public void setSmartNotifications(boolean shouldShow){
        smartNotificationsEnabled = shouldShow;
        ChatPreferences.getInstance(activity).setSmartNotifications(shouldShow);
    }

    /**
     * Below API 23 overlay permission is assumed, so only the cached flag matters. From API 23
     * both Settings.canDrawOverlays and the flag must be true; for example, the flag set but
     * overlay permission revoked gives false.
     */
    public boolean canShowSmartNotifications(){
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                Settings.canDrawOverlays(activity) : true ) &&
                smartNotificationsEnabled;
    }

    public void setTypingIndicator(boolean isEnabled){
        typingIndicatorEnabled = isEnabled;
        ChatPreferences.getInstance(activity).setTypingIndicator(isEnabled);
    }

    public boolean isTypingIndicatorEnabled(){
        return typingIndicatorEnabled;
    }

    public boolean isGroupMessagingEnabled(){
        return groupMessagingEnabled;
    }

    /**
     * Writes only to ChatPreferences; the cached emojiEnabled read by isModelReady changes only on
     * the next refreshPreferences.
     */
    public void setEmojiEnabled(boolean enabled){
        ChatPreferences.getInstance(activity).setEmojiEnabled(enabled);
    }

    /**
     * Uses the same file path as modelFileExists, inside the app-private "model" directory. The
     * model counts as ready only when that file exists and the cached emoji flag is true.
     */
    public boolean isModelReady(){
        String path = activity.getDir("model", Context.MODE_PRIVATE).getAbsolutePath()
                + File.separator + "royeqjwdjzudgxpno.pb";

        File f = new File(path);

        return emojiEnabled && f.exists();
    }

    /**
     * Checks the file alone, ignoring the emoji setting.
     */
    public boolean modelFileExists(){
        String path = activity.getDir("model", Context.MODE_PRIVATE).getAbsolutePath()
                + File.separator + "royeqjwdjzudgxpno.pb";

        File f = new File(path);

        return f.exists();
    }

    // The stored flag is the inverse of the argument
    public void setGroupMessagingDisabled(boolean disabled){
        groupMessagingEnabled = !disabled;
        ChatPreferences.getInstance(activity).setGroupMessagingEnabled(!disabled);
    }

    public boolean isVerified(){
        return ChatPreferences.getInstance(activity).getVerificationStatus() == 1;
    }

    public void setNewMessageCount(int newCount){
        newMessageCount = newCount;
        ChatPreferences.getInstance(activity).setNewMessageCount(newCount);
    }

    public void setFontSize(int size){
        this.fontSize = size;
        ChatPreferences.getInstance(activity).setFontSize(size);
    }

    /**
     * Only the cached name changes and nothing is persisted; the next refreshPreferences replaces
     * it with the name of the "common" ringtone.
     */
    public void setRingtoneName(String name){
        this.ringtoneName = name;
    }

    /**
     * The cbdr state is stored through dedicated enable and disable calls rather than a boolean
     * setter. TimeHelper reads the stored value through ChatPreferences.isCbdrEnabled when
     * sending.
     */
    public void disableCbdr(){
        cbdrEnabled = false;
        ChatPreferences.getInstance(activity).disableCbdr();
    }

    public void enableCbdr(){
        cbdrEnabled = true;
        ChatPreferences.getInstance(activity).enableCbdr();
    }

    public boolean isCbdrEnabled(){
        return cbdrEnabled;
    }

    /**
     * Logs only cached fields, so the output shows the last refreshPreferences, or defaults before
     * one has run. Below API 23 a single line goes through Log.i rather than MessageUtils.log. Any
     * Exception thrown while logging is swallowed.
     */
    public void logDeviceInfo(){
        try{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

                String deviceInfo = dualSim ? "Dual Sim" : "Single Sim";
                MessageUtils.log("Telephone Info", deviceInfo);

                deviceInfo = smsCapable ?  "Sms Capable" : "Sms Incapable";
                MessageUtils.log("Telephone Info", deviceInfo);

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    deviceInfo = dataEnabled ? "Data Enabled" : "Data is not enabled";
                    MessageUtils.log("Telephone Info", deviceInfo);
                }else{
                    deviceInfo = "Data info not available (pre-Oreo)";
                    MessageUtils.log("Telephone Info", deviceInfo);
                }
            }else{
                String deviceInfo = "Info not available (pre-Marshmellow)";
                Log.i("Telephone Info", deviceInfo);
            }

            String deviceInfo = defaultSmsApp ? "Delfault App" : "Not default app";
            MessageUtils.log("SMS Info", deviceInfo);

            // Null strings are logged as "No info", so each tag is written even before a refresh.
            deviceInfo = installDetails != null ? installDetails : "No info";
            MessageUtils.log("Install Details", deviceInfo);

            deviceInfo = lastMmsReceived != null ? lastMmsReceived : "No info";
            MessageUtils.log("lastMmsReceived", deviceInfo);

            deviceInfo = lastGroupMmsReceived != null ? lastGroupMmsReceived : "No info";
            MessageUtils.log("lastGroupMmsReceived", deviceInfo);

            deviceInfo = lastMessageContact != null ? lastMessageContact : "No info";
            MessageUtils.log("lastMmsCompleted", deviceInfo);

            deviceInfo = lastGroupMessageContact != null ? lastGroupMessageContact : "No info";
            MessageUtils.log("lastGroupMmsCompleted", deviceInfo);

            deviceInfo = themeLogs != null ? themeLogs : "No info";
            MessageUtils.log("themeLogs", deviceInfo);

        }catch (Exception e){ }
    }

    public boolean isMdibpEnabled(){
        return mdibpEnabled;
    }

    public void markVerificationPending(){
        ChatPreferences.getInstance(activity).setVerificationStatus(2);
    }

    /**
     * A null or empty token falls back to the static SMSReceiver.debugLog. For example, "" and
     * null both return that value, while "abc" returns "abc".
     */
    public String getSrlTokenOrDefault(){
        if(srlToken == null || srlToken.isEmpty()){
            return 	SMSReceiver.debugLog;
        }else{
            return srlToken;
        }
    }

    public int getNewMessageCount(){
        return newMessageCount;
    }

    public String getRingtoneName(){
        return ringtoneName;
    }

    /**
     * Same null-or-empty rule, falling back to the static DeliveredReceiver.deliveryLog.
     */
    public String getSmsDeliveryStatusOrDefault(){
        if(smsDeliveryStatus == null || smsDeliveryStatus.isEmpty()){
            return DeliveredReceiver.deliveryLog;
        }else{
            return smsDeliveryStatus;
        }
    }

    public int getFontSize(){
        return fontSize;
    }

    /**
     * Empty is folded into null so callers check a single case.
     */
    public String getCodeRecordOrNull(){
        return  codeRecord == null || codeRecord.isEmpty() ? null : codeRecord;
    }

    /**
     * Compares this package name with the system's default SMS package; a null default compares
     * unequal and gives false. Any Exception or Error from the lookup is printed and also yields
     * false, so callers get false rather than a failure.
     */
    public boolean isDefaultSmsApp(){

        boolean isDefault = true;
        try{
            isDefault = activity.getPackageName()
                    .equals(Telephony.Sms.getDefaultSmsPackage(activity));
        }catch (Exception e){
            e.printStackTrace();
            isDefault = false;
        }catch (Error e){
            e.printStackTrace();
            isDefault = false;
        }
        return isDefault;
    }
}
