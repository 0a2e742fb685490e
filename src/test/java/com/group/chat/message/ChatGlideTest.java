package com.group.chat.message;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatGlideTest {

    @Test
    public void withActivityGivesTheAppsRequestTypes() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // Each cast in ChatGlide / ChatRequestManager / ChatRequestBuilder throws unless Glide's
        // module builds the app's own types.
        ChatGlide.with(activity).asBitmap().placeholder(android.R.drawable.ic_menu_gallery);

        assertTrue(ChatGlide.with(activity.getApplicationContext()) instanceof ChatRequestManager);
    }
}
