package com.group.chat.message.mediapicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntentChooserTest {

    @Test
    public void captureImageResolvesHereAndAnswersAnImage() {
        Intent capture = new Intent("com.group.chat.message.intent.action.CAPTURE_IMAGE");
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(capture, 0);
        assertEquals(IntentChooser.class.getName(), found.activityInfo.name);

        IntentChooser chooser = Robolectric.buildActivity(IntentChooser.class, capture).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertTrue(shadowOf(chooser).getResultIntent().getBooleanExtra("isImage", false));
    }
}
