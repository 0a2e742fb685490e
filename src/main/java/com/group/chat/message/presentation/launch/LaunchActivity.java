/*
 * Entry screen that prepares app state off the main thread and then routes to the next screen.
 * onCreate sets up application services and starts a background task. That task initializes
 * utilities, copies helper files, moves a stored phone value and enqueues the language and
 * message-filter jobs. It then picks a route code: 0 for the intro when not onboarded, 1 for the
 * default-SMS request when onboarded but not the default app, and 2 for the messenger otherwise.
 * onPostExecute starts that screen with request code 1000, and onActivityResult closes this
 * activity on any result code except -1.
 */
package com.group.chat.message.presentation.launch;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Telephony;

import androidx.core.app.JobIntentService;

import com.group.chat.message.AndroidApplication;
import com.group.chat.message.R;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.domain.services.LanguageService;
import com.group.chat.message.domain.services.MessagesFiltererService;
import com.group.chat.message.settings.ChatPreferences;
import com.group.chat.message.presentation.intro.IntroActivity;
import com.group.chat.message.presentation.messenger.MessengerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class LaunchActivity extends Activity {
    /**
     * Static, so it is shared by every instance and survives this activity being recreated;
     * onResume reads it and clears it.
     */
    static boolean restartPending;

    /**
     * Runs on its own background task, so the caller does not wait for the copy. Each file is
     * copied only when absent, so later launches keep what is already on disk. A failed copy is
     * logged and tried again on the next launch, because the file still won't exist.
     */
    private void prepareHelperFiles() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Create data folder if not already
                File helpersDir = getDir("Helpers", MODE_PRIVATE);
                if (!helpersDir.exists()) {
                    helpersDir.mkdirs();
                }

                // queries.json comes from the raw resource, and scrap_script.js from the js folder
                // in the assets.
                String filePath = helpersDir.getPath() + File.separator + "queries.json";
                File helperFile = new File(filePath);

                if (!helperFile.exists()) {
                    InputStream inputStream = getResources().openRawResource(R.raw.queries);
                    try {
                        MessageUtils.copyToFile(inputStream, helperFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                String webviewFilePath = helpersDir.getPath() + File.separator + "scrap_script.js";
                File webviewHelperFile = new File(webviewFilePath);

                if (!webviewHelperFile.exists()) {
                    AssetManager am = getAssets();
                    InputStream inputStream = null;
                    try {
                        inputStream = am.open("js/scrap_script.js");
                        try {
                            MessageUtils.copyToFile(inputStream, webviewHelperFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

                return null;
            }
        }.execute();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every route is started for a result, so a result other than -1 from the intro,
        // default-request or messenger screen ends this screen too; a -1 result keeps it open.
        if (resultCode != -1) {
            finish();
        }
    }

    protected void onCreate(final Bundle savedInstanceState) {
        AndroidApplication.logMarker("LaunchActivity onCreate");
        getWindow().setFlags(1024, 1024);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        // Failures in service setup are swallowed, so launch routing still goes ahead.
        try {
            if (getApplicationContext() instanceof AndroidApplication) {
                ((AndroidApplication) getApplicationContext()).setupServices();
            }
        } catch (Exception e) {
        }

        new AsyncTask<Void, Void, Integer>() {
            protected Integer doInBackground(Void... voidArr) {
                MessageUtils.initialize(getApplicationContext(), false);
                performNoOp();
                prepareHelperFiles();
                ChatPreferences instance = ChatPreferences.getInstance(LaunchActivity.this.getApplicationContext());
                // Moves the value stored under a null key to the device's own number. The value is
                // read and the stored number cleared, and the value is written back only if
                // getMyPhoneNumber returns a non-null number.
                if (instance.getPhoneOrValue(null) != null) {
                    String phoneOrValue = instance.getPhoneOrValue(null);
                    instance.clearPhoneNumber();
                    String phoneNumber = MessageUtils.getMyPhoneNumber(LaunchActivity.this);
                    if (phoneNumber != null) {
                        instance.setPhoneOrValue(phoneNumber, phoneOrValue);
                    }
                }
                String packageName = LaunchActivity.this.getPackageName();
                boolean isDefaultSmsApp;
                // NoSuchMethodError is caught separately because it is an Error, not an Exception,
                // and is raised on platforms that lack getDefaultSmsPackage. Either failure counts
                // as not being the default app, which sends onboarded users to the request screen.
                try {
                    isDefaultSmsApp = packageName.equals(Telephony.Sms.getDefaultSmsPackage(LaunchActivity.this.getApplicationContext()));
                } catch (Exception e) {
                    e.printStackTrace();
                    isDefaultSmsApp = false;
                } catch (NoSuchMethodError e2) {
                    e2.printStackTrace();
                    isDefaultSmsApp = false;
                }

                try {
                    // Job ids 2001 and 2010 identify the two services' work. A failure to enqueue
                    // is logged and does not block routing.
                    JobIntentService.enqueueWork(LaunchActivity.this.getApplicationContext(),
                            LanguageService.class, 2001,
                            new Intent());
                    JobIntentService.enqueueWork(LaunchActivity.this.getApplicationContext(), MessagesFiltererService.class, 2010, new Intent());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Onboarding is checked before the default-app state, so a new user sees the intro
                // even when the app already is the default handler.
                if (!instance.isOnBoarded()) {
                    // writeInstallStamp returns false only when the stamp directory did not yet
                    // exist, and it creates the directory then. So "Downloads" is logged on the
                    // first launch only, and "App opened" on every launch.
                    if (!writeInstallStamp()) {
                        MessageUtils.logEvent(LaunchActivity.this.getApplicationContext(), "Downloads", new JSONObject());
                        MessageUtils.logEvent(LaunchActivity.this.getApplicationContext(), "App opened", new JSONObject());


                    } else {
                        MessageUtils.logEvent(LaunchActivity.this.getApplicationContext(), "App opened", new JSONObject());

                    }
                    return 0;
                } else if (!isDefaultSmsApp) {
                    return 1;
                } else {
                    MessageUtils.logEvent(LaunchActivity.this.getApplicationContext(), "App opened", new JSONObject());

                    // Also creates the stamp on this path, so an onboarded user who has none gets
                    // it here; the return value is ignored.
                    writeInstallStamp();
                    return 2;
                }
            }

            @Override
            protected void onPostExecute(Integer num) {
                super.onPostExecute(num);
                // The Integer is unboxed for each comparison, and the background task returns only
                // 0, 1 or 2, so exactly one branch runs.
                if (num == 0) {
                    LaunchActivity launchActivity = LaunchActivity.this;
                    launchActivity.startActivityForResult(new Intent(launchActivity, IntroActivity.class), 1000);
                } else if (num == 1) {
                    Intent intent = new Intent(LaunchActivity.this, DefaultRequestActivity.class);
                    intent.setFlags(268468224);
                    LaunchActivity.this.startActivityForResult(intent, 1000);
                } else if (num == 2) {
                    AndroidApplication.logMarker("MessengerActivity start");
                    Intent intent = new Intent(LaunchActivity.this, MessengerActivity.class);
                    intent.putExtra("override_transition", false);
                    LaunchActivity.this.startActivityForResult(intent, 1000);
                }
                // Removes the transition animation into whichever screen was started.
                LaunchActivity.this.overridePendingTransition(0, 0);
            }
        }.execute(new Void[0]);
    }

    protected void onPause() {
        super.onPause();
        MessageUtils.log("ActivityLife", "LaunchActivity: onPause");
    }

    protected void onResume() {
        super.onResume();
        MessageUtils.log("ActivityLife", "LaunchActivity: onResume");
        // The flag is cleared before the restart, so services restart once per request.
        if (restartPending) {
            restartPending = false;
            initializeApp();
        }
    }

    private void performNoOp() {
    }

    /**
     * Any Throwable from the restart, including a failed cast, is swallowed, so onResume cannot
     * crash here.
     */
    private void initializeApp() {
        try {
            ((AndroidApplication) getApplication()).restartServices();
        } catch (Throwable th) {
        }
    }

    // Returns true if the install marker already existed, otherwise creates it and returns false
    private boolean writeInstallStamp() {
        // The existence check is made on a directory named install. The method creates that
        // directory and writes a file also named install inside it, so files/install/install holds
        // text such as "timestamp: <millis>, version: <versionName>".
        String filesDir = getFilesDir().getPath() + File.separator + "install";
        File file = new File(filesDir);
        if (file.exists()) {
            return true;
        }
        file.mkdirs();
        String str = "install";
        file = new File(filesDir, str);
        FileOutputStream fileOutputStream = null;
        try {
            // filesDir is reused to hold the version name, since the path is no longer needed.
            filesDir = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            fileOutputStream = new FileOutputStream(file);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("timestamp: ");
            stringBuilder.append(System.currentTimeMillis());
            stringBuilder.append(", ");
            stringBuilder.append("version: ");
            stringBuilder.append(filesDir);
            fileOutputStream.write(stringBuilder.toString().getBytes());
            fileOutputStream.close();
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            // Closes the stream when an earlier step threw. A write failure is only logged, and
            // the method still returns false because the directory now exists.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }
        return false;
    }
}
