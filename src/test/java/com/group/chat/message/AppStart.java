package com.group.chat.message;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.group.chat.message.presentation.launch.LaunchActivity;
import com.group.chat.message.stub.TelephonyProvider;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephony;

/**
 * Starts the app from its launcher under Robolectric, the way the README shows:
 * {@code mvn -B test -Dtest=AppStart} (add {@code -Dstart.default=true} to start as the default SMS app).
 * Follows each screen that the app opens by itself, saves it to target/screens/ and prints the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Robolectric.buildContentProvider(TelephonyProvider.class).create(TelephonyProvider.AUTHORITIES);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        if (Boolean.getBoolean("start.default")) {
            ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());
        }
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = Robolectric.buildActivity(LaunchActivity.class).setup().visible().get();
        for (int step = 1; ; step++) {
            shadowOf(Looper.getMainLooper()).idle();
            save(screen, step);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null || next.getComponent() == null) break;
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().visible().get();
        }
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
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
