/*
 * Finishes as soon as it is created. For the image-capture action it returns RESULT_OK with
 * "isImage" set to true, and for the video-capture action it sets "isImage" to false. Any other
 * action, or no action at all, sets no result, so the caller receives Android's default canceled
 * result.
 */
package com.group.chat.message.mediapicker;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class IntentChooser extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().getAction() != null) {
            switch (getIntent().getAction()) {
                case "com.group.chat.message.intent.action.CAPTURE_IMAGE":
                    setResult(RESULT_OK, new Intent().putExtra("isImage", true));
                    break;
                case "com.group.chat.message.intent.action.CAPTURE_VIDEO":
                    setResult(RESULT_OK, new Intent().putExtra("isImage", false));
                    break;
            }
        }
        finish();
    }
}
