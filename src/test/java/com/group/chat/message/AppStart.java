package com.group.chat.message;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.group.chat.message.presentation.launch.LaunchActivity;
import com.group.chat.message.stub.MessagingServer;
import com.group.chat.message.stub.TelephonyProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephony;

/**
 * Starts the app from its launcher under Robolectric, the way the README shows:
 * {@code mvn -B test -Dtest=AppStart} (add {@code -Dstart.default=true} to start as the default SMS app).
 * The stand-in host for every server the app calls (stub/MessagingServer) starts first, on the typing socket's port.
 * Follows each screen that the app opens, saves it to target/screens/ and prints the screen reached. A screen that
 * waits for the user gets a tap on its first button; the system's default-SMS dialog is accepted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    private static final Set<Object> tapped = new HashSet<>();

    @Test
    public void start() throws Exception {
        MessagingServer.start(8765);
        Robolectric.buildContentProvider(TelephonyProvider.class).create(TelephonyProvider.AUTHORITIES);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        if (Boolean.getBoolean("start.default")) {
            ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());
        }
        Application app = RuntimeEnvironment.getApplication();
        // The user has allowed the app to read messages and contacts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS);
        List<ActivityController<? extends Activity>> running = new ArrayList<>();
        running.add(Robolectric.buildActivity(LaunchActivity.class).setup().visible());
        Activity screen = running.get(0).get();
        for (int step = 1; ; step++) {
            for (int wait = 0; wait < 20; wait++) {
                // Lets the screen's background loads post their results and the screen lay them out.
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            save(screen, step);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null && (next = tap(screen)) == null) break;
            if (Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT.equals(next.getAction())) {
                // The system's default-SMS dialog: the user accepts.
                ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
                shadowOf(screen).receiveResult(next, Activity.RESULT_OK, null);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(app).getNextStartedActivity();
            }
            if (next == null || next.getComponent() == null) break;
            running.add(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().visible());
            screen = running.get(running.size() - 1).get();
            // Screens that finished are destroyed, as the system does.
            for (Iterator<ActivityController<? extends Activity>> it = running.iterator(); it.hasNext(); ) {
                ActivityController<? extends Activity> controller = it.next();
                if (controller.get().isFinishing()) {
                    controller.pause().stop().destroy();
                    it.remove();
                }
            }
        }
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
    }

    /** A screen that waits for the user: taps its first button shown, once; returns the screen it opens. */
    private static Intent tap(Activity screen) {
        if (!tapped.add(screen)) return null;
        Button button = first(screen.getWindow().getDecorView());
        if (button == null) return null;
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen.getApplication()).getNextStartedActivity();
    }

    private static Button first(View view) {
        if (view instanceof Button && view.isShown()) return (Button) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button button = first(((ViewGroup) view).getChildAt(i));
            if (button != null) return button;
        }
        return null;
    }

    private static void save(Activity screen, int step) throws Exception {
        View root = screen.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + step + "-" + screen.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
