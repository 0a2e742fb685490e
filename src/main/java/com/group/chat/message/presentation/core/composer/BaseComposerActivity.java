/*
 * Runs a message composer screen by connecting a message input widget, a six-button emoji
 * suggestion row, a search tab and the soft keyboard to a ComposerPresenter. Typing, deletions,
 * layout changes and keyboard-height changes go to the presenter, which calls back through the
 * ComposerView methods to insert text, set labels or clear the input. Attachments come in through
 * activity results (camera, contact, media list) and through an attachment listener, and location
 * sharing runs from a permission request to a progress dialog to a confirm dialog. Subclasses must
 * call setPresenter and assign mInput, mEmojiLyt, mSearchTab and the six buttons before calling
 * setupTouchListeners, setupTextInput and setupImageLoader. When the activity is a
 * ChatHeadActivity, swipes are sent to it instead of driving the keyboard.
 */
package com.group.chat.message.presentation.core.composer;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.group.chat.message.ChatGlide;
import com.group.chat.message.R;
import com.group.chat.message.common.GestureTouchListener;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.domain.entities.LocationModel;
import com.group.chat.message.mediapicker.MediaPickerMarker;
import com.group.chat.message.presentation.chat.ChatHeadActivity;
import com.group.chat.message.presentation.core.BaseActivity;
import com.group.chat.message.view.BubbleTransformation;
import com.picker.gallery.model.GalleryData;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageInput;
import com.vanniktech.emoji.DisplayUtils;

import org.json.JSONObject;

import java.util.ArrayList;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import net.sourceforge.opencamera.MainActivity;

/**
 * Subclasses supply the attachment, voice-record, focus and sticker-panel hooks, and may override
 * the empty protected hooks. The proximity sensor is registered in onResume and unregistered in
 * onPause.
 */
public abstract class BaseComposerActivity extends BaseActivity implements ComposerView, MediaPickerMarker, SensorEventListener {

    /**
     * Set in onCreate from ChatGlide and used by the image loader in setupImageLoader to draw
     * attachment thumbnails.
     */
    protected RequestManager imageRequests;
    /**
     * Shared by every location flow: each fetch replaces it, onShare dismisses and nulls it, and
     * onDestroy dismisses it if it is still showing.
     */
    ProgressDialog progressDialog;
    /**
     * Holds the share-location confirmation; either button dismisses it, and onDestroy does too.
     */
    AlertDialog alertDialog;
    /**
     * Set through setPresenter. Most callbacks use it without a null check; only the
     * keyboard-height branch of layoutListener checks it.
     */
    ComposerPresenter presenter;
    /**
     * Negated and passed to the input when sendText runs.
     */
    protected boolean restricted;
    /**
     * If any of these three flags is true, setEmojiLabels returns at once, so the suggestion row
     * is neither filled nor expanded.
     */
    protected boolean mediaBlocked;
    protected boolean voiceBlocked;
    protected boolean emojiBlocked;
    /**
     * The latest text action mode from either callback in setupTextInput; it is cleared when that
     * mode is destroyed and finished by dispatchTouchEvent on a tap outside the focused field.
     */
    private ActionMode actionMode;

    /**
     * Set to true when the input listener starts the camera, video, contact or image picker;
     * resetAfterSend clears it.
     */
    boolean actionPending;

    /**
     * The emoji suggestion row. A layout height of 0 means it is hidden, and animateHeight moves
     * the height between 0 and emoji_panel_height; its layout params must be
     * RelativeLayout.LayoutParams because the code casts them.
     */
    protected LinearLayout mEmojiLyt;

    protected RelativeLayout mSearchTab;

    protected LinearLayout mSearchBar;

    /**
     * When true, swipe-up does not open the keyboard and setEmojiLabels does not expand the row;
     * panelSuppressed only blocks the expansion.
     */
    protected boolean keyboardSuppressed;
    protected boolean panelSuppressed;

    /**
     * The six suggestion buttons, which map to indexes 0 to 5 in smileyClicked and take labels in
     * the same order in setEmojiLabels.
     */
    protected TextView mButton1;
    protected TextView mButton2;
    protected TextView mButton3;
    protected TextView mButton4;
    protected TextView mButton5;
    protected TextView mButton6;

    protected MessageInput mInput;

    /**
     * Dismissed in onDestroy if showing; any exception from that dismiss is printed and ignored.
     */
    protected PopupWindow popupWindow;
    /**
     * Becomes true once setEmojiLabels gets past its block check, and false as soon as
     * hideEmojiPanel starts.
     */
    protected boolean emojiShown;

    protected View anchorView;

    /**
     * If the lookup in onCreate throws, this field stays as it was, and the register and
     * unregister calls then throw inside their own try blocks.
     */
    private SensorManager sensorManager;

    /**
     * Stays null on a device without a proximity sensor.
     */
    private Sensor proximitySensor;

    /**
     * Registered by setupTouchListeners and removed in onDestroy. On each layout pass it works out
     * the keyboard height as screen height minus the visible frame bottom, and reports it only
     * above 100dp so small insets are ignored. Example: a 2000px screen with the frame bottom at
     * 1200 gives 800px, which is reported at density 3 (threshold 300px); a frame bottom of 1900
     * gives 100px, which is not reported.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Returns early when the content view cannot be found.
            View view = findViewById(android.R.id.content);
            if (view == null) {
                return;
            }
            Rect r = new Rect();
            view.getWindowVisibleDisplayFrame(r);

            Rect displayFrame = DisplayUtils.getVisibleFrame(BaseComposerActivity.this);
            int keyboardHeight = DisplayUtils.getScreenHeight(getApplicationContext()) - displayFrame.bottom;

            if (keyboardHeight > MessageUtils.dpToPx(getApplicationContext(), 100)) {
                if (presenter != null) {
                    presenter.onKeyboardHeightChanged(keyboardHeight);
                }
            }

            // Despite its name, this holds the root view's full height. The presenter receives it
            // together with the visible frame bottom r.bottom.
            int heightDiff = view.getRootView().getHeight();
            presenter.onLayoutChanged(heightDiff, r.bottom);
        }
    };

    // guards against starting a second hide animation while one is running
    private boolean emojiAnimating = false;

    /**
     * Three branches by request code. 1001 is the camera started by openCamera, 1002 returns a
     * vcard path, and any other code with RESULT_OK and data is read as a list of picked media.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                // Builds a file URI from the path extra returned by the camera activity, then
                // hands it to the input with its mime type.
                String mediaPath = "file://" + data.getStringExtra("io.memfis19.annca.camera_video_file_path");
                String mimeType = MessageUtils.getMimeType(getApplicationContext(), mediaPath);
                mInput.a(mediaPath, mimeType, null);
                onAttachmentAdded();
            }
        } else if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                String vcard = data.getStringExtra("vcard_path");
                presenter.onContactPicked(vcard);
            }
        } else if (resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<GalleryData> mediaList = data.getParcelableArrayListExtra("MEDIA");
            if (mediaList != null) {
                boolean mediaAdded = false;
                for (GalleryData media : mediaList) {
                    if (media.D() != null) {
                        String mediaPath = media.D();
                        if (!(mediaPath.startsWith("content:") || mediaPath.startsWith("file:"))) {
                            mediaPath = "file://" + media.D();
                        }
                        String mimeType = MessageUtils.getMimeType(getApplicationContext(), mediaPath);
                        mInput.a(mediaPath, mimeType, null);
                        mediaAdded = true;
                    }
                }

                // onAttachmentAdded runs once per batch, not once per item, and does not run when
                // every entry had a null path.
                if (mediaAdded) {
                    onAttachmentAdded();
                }

            }
        }
    }

    /**
     * Requests camera, audio and both storage permissions together. The camera activity starts
     * only when the callback reports a grant, and its result comes back under 1001 in
     * onActivityResult; on denial nothing happens.
     */
    @SuppressLint("MissingPermission")
    private void openCamera() {
        requestPermissions2(granted -> {
            if (granted) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("photo_camera", true);
                startActivityForResult(intent, 1001);
            }
        }, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE});

    }

    @Override
    public void clearInput() {
        mInput.a();
    }

    @Override
    public void onMediaClosed() {

    }

    /**
     * Hides the suggestion row by animating its height to 0 on the UI thread. emojiShown is
     * cleared at once, before the animation ends.
     */
    @Override
    public void hideEmojiPanel() {
        if (emojiAnimating) {
            return;
        }
        // Set before the post so a second call in the same frame returns early; animateHeight's
        // end callback clears it.
        emojiAnimating = true;
        emojiShown = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Animates only when the row currently has a nonzero height.
                if (((RelativeLayout.LayoutParams) mEmojiLyt.getLayoutParams()).height > 0) {
                    animateHeight(mEmojiLyt, 0);
                }
            }
        });
    }

    @Override
    public void onEmojiHidden() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sensor lookup is wrapped so that a failure is printed and the activity still starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageRequests = ChatGlide.with(this);

        try {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the layout listener so it does not fire during teardown, then dismisses any showing
     * dialog or popup and drops the references before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        View view = findViewById(android.R.id.content);
        if (view != null)
            view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = null;
        if (popupWindow != null && popupWindow.isShowing()) {
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        popupWindow = null;
        super.onDestroy();
    }

    /**
     * Called after a successful attachment: from a camera result, once per media batch, from the
     * listener's path callback and from its g callback.
     */
    protected abstract void onAttachmentAdded();

    protected void onEmojiPanelOpened() {

    }

    protected void onInputShown() {
    }

    /**
     * Called by the listener's a callback whenever recipients exist, whether or not RECORD_AUDIO
     * is granted.
     */
    protected abstract void onVoiceRecordStart();

    protected void onInputTouched() {
        // Do custom logic in overridden method
    }

    protected void onKeyboardHidden() {
        // Do custom logic in overridden method
    }

    protected void onUserTyping() {
        // Do custom logic in overridden method
    }

    /**
     * Checked by the listener's d callback; true makes the edit text focusable, including in touch
     * mode, and focuses it.
     */
    protected abstract boolean shouldFocusInput();

    protected abstract void onStickerPanelClosed();

    /**
     * The presenter and all composer views must be set first. The layout listener is removed
     * before it is added, so repeated calls register it only once. The input container and the six
     * buttons share the same swipe behaviour. The search tab only handles swipe-down and never
     * routes to a chat head. The edit text acts only when the input's f or g returns true.
     */
    protected void setupTouchListeners() {

        View view = findViewById(android.R.id.content);
        view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        GestureTouchListener gestureTouchListener = new GestureTouchListener(this, true) {
            @Override
            public void onSwipeDown() {
                super.onSwipeDown();
                if (BaseComposerActivity.this instanceof ChatHeadActivity) {
                    ((ChatHeadActivity) BaseComposerActivity.this).onChatHeadTouchUp();
                    return;
                }
                // Hides the keyboard only when the presenter reports it open and some view has
                // focus. onKeyboardHidden and onInputTouched run either way.
                if (presenter.isKeyboardOpen() && getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                onKeyboardHidden();
                onInputTouched();
            }

            @Override
            public void onSwipeUp() {
                super.onSwipeUp();
                if (BaseComposerActivity.this instanceof ChatHeadActivity) {
                    ((ChatHeadActivity) BaseComposerActivity.this).expandChatLayout();
                    return;
                }
                // Swipe-up opens the keyboard only when it is not suppressed, the presenter
                // reports it closed and the input is visible.
                if (!keyboardSuppressed) {
                    if (!presenter.isKeyboardOpen() && mInput.getVisibility() == View.VISIBLE) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        mInput.getInputEditText().requestFocus();
                        imm.showSoftInput(mInput.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        };

        mInput.setOnTouchListener(gestureTouchListener);
        // Same behaviour as the input's listener; one instance is shared by all six buttons.
        GestureTouchListener emojiResponder = new GestureTouchListener(this, false) {
            @Override
            public void onSwipeDown() {
                super.onSwipeDown();
                if (BaseComposerActivity.this instanceof ChatHeadActivity) {
                    ((ChatHeadActivity) BaseComposerActivity.this).onChatHeadTouchUp();
                    return;
                }
                if (presenter.isKeyboardOpen() && getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                onKeyboardHidden();
                onInputTouched();
            }

            @Override
            public void onSwipeUp() {
                super.onSwipeUp();
                if (BaseComposerActivity.this instanceof ChatHeadActivity) {
                    ((ChatHeadActivity) BaseComposerActivity.this).expandChatLayout();
                    return;
                }
                if (!keyboardSuppressed) {
                    if (!presenter.isKeyboardOpen() && mInput.getVisibility() == View.VISIBLE) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        mInput.getInputEditText().requestFocus();
                        imm.showSoftInput(mInput.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        };
        mButton1.setOnTouchListener(emojiResponder);
        mButton2.setOnTouchListener(emojiResponder);
        mButton3.setOnTouchListener(emojiResponder);
        mButton4.setOnTouchListener(emojiResponder);
        mButton5.setOnTouchListener(emojiResponder);
        mButton6.setOnTouchListener(emojiResponder);

        // Swipe-down only, with no chat-head routing, so on a ChatHeadActivity this still hides
        // the keyboard.
        mSearchTab.setOnTouchListener(new GestureTouchListener(this, false) {
            @Override
            public void onSwipeDown() {
                super.onSwipeDown();
                if (presenter.isKeyboardOpen() && getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                onKeyboardHidden();
                onInputTouched();
            }
        });

        // Both handlers print and swallow any exception, so a gesture failure cannot reach the
        // touch dispatch.
        mInput.getInputEditText().setOnTouchListener(new GestureTouchListener(this, false) {
            @Override
            public void onSwipeDown() {
                super.onSwipeDown();
                try {
                    if (mInput.f()) {
                        if (BaseComposerActivity.this instanceof ChatHeadActivity) {
                            ((ChatHeadActivity) BaseComposerActivity.this).onChatHeadTouchUp();
                            return;
                        }
                        if (presenter.isKeyboardOpen() && getCurrentFocus() != null) {
                            // Moves the cursor to the start of non-empty text before hiding the
                            // keyboard.
                            if (mInput.getInputEditText().getText().toString().length() > 0) {
                                mInput.getInputEditText().setSelection(0);
                            }
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        }
                        onKeyboardHidden();
                        onInputTouched();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSwipeUp() {
                super.onSwipeUp();
                try {
                    if (mInput.g()) {
                        if (BaseComposerActivity.this instanceof ChatHeadActivity) {
                            ((ChatHeadActivity) BaseComposerActivity.this).expandChatLayout();
                            return;
                        }
                        if (!keyboardSuppressed) {
                            if (!presenter.isKeyboardOpen() && mInput.getVisibility() == View.VISIBLE) {
                                // Moves the cursor to the end before showing the keyboard.
                                // Example: for "hello", the selection goes to 5.
                                if (mInput.getInputEditText().getText().toString().length() > 0) {
                                    mInput.getInputEditText().setSelection(mInput.getInputEditText().getText().toString().length());
                                }
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                mInput.getInputEditText().requestFocus();
                                imm.showSoftInput(mInput.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * On API 23 and later, the insertion action mode is also hooked, because
     * setCustomInsertionActionModeCallback only exists from that level. Both callbacks only record
     * the mode so dispatchTouchEvent can finish it. onPrepareActionMode returns false, meaning
     * nothing needed updating, and onActionItemClicked returns false, which leaves each item to
     * default handling.
     */
    protected void setupTextInput() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mInput.getInputEditText().setCustomInsertionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    actionMode = mode;
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    actionMode = null;
                }
            });
        }

        mInput.getInputEditText().setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                actionMode = mode;
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                actionMode = null;
            }
        });

        // Each call adds another watcher, so a second call would send every change to the
        // presenter twice.
        mInput.getInputEditText().addTextChangedListener(textWatcher);
    }

    /**
     * Hook run last in afterTextChanged; the flag is true only when the change added exactly one
     * more character than it replaced.
     */
    protected void onEditableChanged(Editable editable, boolean singleCharAdded) {
    }

    private TextWatcher textWatcher = new TextWatcher() {

        boolean singleCharAdded;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Net characters removed. Deleting "ab" gives count 2 and after 0, so 2 is reported
            // along with the text before the deletion; replacing 3 characters with 1 also reports
            // 2. Pure insertions report nothing.
            int charsRemoved = count - after;
            if (charsRemoved > 0) {
                presenter.onCharactersRemoved(s.toString(), charsRemoved);
            }
            // Stored in a field because afterTextChanged gets no counts. Typing one character
            // (count 0, after 1) sets it, and so does replacing 2 selected characters with 3.
            singleCharAdded = after - count == 1;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String msgBody = s.toString();
            // Clears the labels only when the text is not blank, the row is collapsed, suggestions
            // are enabled and the keyboard is open. Because the height is 0 here, setEmojiLabels
            // also starts expanding the row unless a block or suppression flag is set.
            if (!msgBody.trim().isEmpty() && mEmojiLyt.getLayoutParams().height == 0
                    && presenter.isEmojiSuggestionEnabled() && presenter.isKeyboardOpen()) {
                // clear emoji labels on typing
                setEmojiLabels("", "", "", "", "", "");
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // onTextEntered gets only non-blank text, while onInputChanged gets every value,
            // including "", so the presenter sees the input being cleared. The order is typing
            // hook, then presenter, then onEditableChanged.
            String msgBody = mInput.getInputEditText().getText().toString();
            onUserTyping();
            if (!msgBody.trim().isEmpty()) {
                presenter.onTextEntered(msgBody);
            }
            presenter.onInputChanged(msgBody);
            onEditableChanged(editable, singleCharAdded);
        }
    };

    /**
     * One instance, handed to the input by setupImageLoader.
     */
    private MessageInput.u inputListener = new ComposerInputListener();

    /**
     * Clears the pending-action flag, then calls the input's b.
     */
    protected void resetAfterSend() {
        actionPending = false;
        mInput.b();
    }

    protected boolean isActionPending() {
        return actionPending;
    }

    /**
     * Registers the attachment listener and an image loader on the input. The loader draws each
     * thumbnail as an 80dp square with bubble corners; for example, at density 2.75 that is 220px.
     * A null or empty URL leaves the ImageView untouched. The parcel methods write nothing, so a
     * parcelled loader carries no state.
     */
    protected void setupImageLoader() {
        mInput.setAttachmentsListener(inputListener);
        mInput.setImageLoader(new ImageLoader() {
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
            }

            @Override
            public void a(ImageView imageView, String imageUrl, ImageLoader.a_2 attachment) {
                int cornerRadius = (int) getResources().getDimension(R.dimen.attachment_bubble_corners_radius);
                int imageWidth = (int) MessageUtils.dpToPx(BaseComposerActivity.this, 80.0F);
                if (imageUrl != null && !imageUrl.isEmpty()) {
                    imageRequests.load(imageUrl)
                            .apply(new RequestOptions()
                                    .bitmapTransform(new BubbleTransformation(cornerRadius, imageWidth, ImageLoader.a_2.ALL))
                                    .override(imageWidth, imageWidth))
                            .into(imageView);
                }
            }

            @Override
            public void a(com.stfalcon.chatkit.commons.e.c_2 fixedContentView) {

            }

            @Override
            public void a(ImageLoader.b_2 messageHolder) {

            }
        });
    }

    /**
     * True if any link in the chain is null or the text is exactly "". Whitespace counts as
     * content, so "  " gives false.
     */
    @Override
    public boolean isInputEmpty() {
        return mInput == null ||
                mInput.getInputEditText() == null ||
                mInput.getInputEditText().getText() == null ||
                mInput.getInputEditText().getText().toString().isEmpty();
    }

    /**
     * On ACTION_DOWN, finishes the text action mode when the touch falls outside the focused
     * EditText. It compares raw screen coordinates with the field's global visible rect. The event
     * is passed on in every case. An IllegalArgumentException from the normal dispatch is printed
     * and the event is reported as consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    if (actionMode != null) {
                        try {
                            actionMode.finish();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return true;
        }
    }

    @Override
    public void sendText(String msgBody) {
        mInput.a(!restricted, msgBody);
    }

    /**
     * Unregistering here keeps the sensor off while the screen is not in the foreground; any
     * exception, such as one from a null manager, is printed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            sensorManager.unregisterListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paired with onPause, so the listener is registered only while resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes true when the reading is at or above the sensor's maximum range, which a proximity
     * sensor reports when nothing is close.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            com.stfalcon.chatkit.utils.a_2.e().a(this, sensorEvent.values[0] >= sensorEvent.sensor.getMaximumRange());
        }
    }

    /**
     * Ignores views that are not TextViews. The index comes from view identity; a TextView that is
     * not one of the six buttons passes -1. Selection bounds are clamped to 0 because EditText
     * reports -1 when it has no selection.
     */
    public void smileyClicked(View view) {
        if (!(view instanceof TextView)) return;

        int mIndex = -1;

        if (view.equals(mButton1)) {
            mIndex = 0;
        } else if (view.equals(mButton2)) {
            mIndex = 1;
        } else if (view.equals(mButton3)) {
            mIndex = 2;
        } else if (view.equals(mButton4)) {
            mIndex = 3;
        } else if (view.equals(mButton5)) {
            mIndex = 4;
        } else if (view.equals(mButton6)) {
            mIndex = 5;
        }

        int start = Math.max(mInput.getInputEditText().getSelectionStart(), 0);
        int end = Math.max(mInput.getInputEditText().getSelectionEnd(), 0);

        presenter.onSmileyClicked(mIndex, mInput.getInputEditText().getText().toString(), start, end);
    }

    /**
     * Replaces the selected range, or inserts at the caret when the range is empty. min and max
     * are used because a selection dragged backwards has start after end: start 7 and end 3
     * replaces [3,7). After that it asks the IME to show.
     */
    @Override
    public void insertAtCursor(String colortextone, String msgbody) {
        int start = mInput.getInputEditText().getSelectionStart();
        int end = mInput.getInputEditText().getSelectionEnd();
        start = Math.max(start, 0);
        end = Math.max(end, 0);
        mInput.getInputEditText().getText().replace(Math.min(start, end), Math.max(start, end), msgbody, 0, msgbody.length());
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mInput.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Replaces the whole content, then asks the IME to show.
     */
    @Override
    public void setInputText(String quickMessage) {
        mInput.getInputEditText().setText("");
        mInput.getInputEditText().append(quickMessage);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mInput.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Labels are set even when the row does not expand, and passing six empty strings clears them.
     * Expansion happens only from a height of 0 and only when neither keyboardSuppressed nor
     * panelSuppressed is set.
     */
    @Override
    public void setEmojiLabels(String one, String two, String three, String four, String five, String six) {
        if (emojiBlocked || mediaBlocked || voiceBlocked) {
            return;
        }
        mEmojiLyt.setAlpha(1);
        emojiShown = true;
        runOnUiThread(() -> {
            RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) mEmojiLyt.getLayoutParams());
            int emojiHeight = getResources().getDimensionPixelSize(R.dimen.emoji_panel_height);
            if (params.height == 0 && !keyboardSuppressed && !panelSuppressed) {
                animateHeight(mEmojiLyt, emojiHeight);
            }
            mButton1.setText(one);
            mButton2.setText(two);
            mButton3.setText(three);
            mButton4.setText(four);
            mButton5.setText(five);
            mButton6.setText(six);
        });
    }

    protected void setPresenter(ComposerPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * On grant, hands the listener to the input. On denial, shows a toast if Android would still
     * show a rationale; otherwise it tries to open the app settings, ignores
     * ActivityNotFoundException so the second toast still appears, and shows that toast.
     */
    protected void requestAudioRecording(final MessageInput.w listener) {
        getPermissionHelper().request(Manifest.permission.RECORD_AUDIO).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Boolean granted) {
                if (granted) {
                    mInput.a(listener);
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(BaseComposerActivity.this, Manifest.permission.RECORD_AUDIO)) {
                        MessageUtils.showToast(BaseComposerActivity.this, R.string.audio_recording_disabled);
                    } else {
                        try {
                            MessageUtils.openAppSettings(BaseComposerActivity.this, getPackageName());
                        } catch (ActivityNotFoundException ex) {
                        }
                        MessageUtils.showToast(BaseComposerActivity.this, R.string.audio_disabled_toast);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Callbacks the input widget invokes; each one either sets actionPending and starts a picker,
     * or forwards to a hook or the presenter.
     */
    private class ComposerInputListener implements MessageInput.u {

        @Override
        public boolean a() {
            // With no recipients, shows a toast centred at the top, 64dp down, when the activity
            // is not finishing, and returns false without starting anything.
            if (!presenter.hasRecipients()) {
                try {
                    if (!isFinishing()) {
                        Toast toast = Toast.makeText(BaseComposerActivity.this, R.string.no_recipients_message, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, (int) MessageUtils.dpToPx(BaseComposerActivity.this, 64.0F));
                        toast.show();
                    }
                } catch (Exception ignore) {
                }
                return false;
            }
            // Returns true after permission is granted, thus starting audio recording
            boolean permissionGranted = androidx.core.content.ContextCompat.checkSelfPermission(BaseComposerActivity.this, Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED;
            onVoiceRecordStart();
            return permissionGranted;
        }

        /**
         * Chooses the location path by status. PERMISSION_DENIED requests fine and coarse location
         * and continues in LocationPermissionObserver. GPS_OFF shows a progress dialog and calls
         * requestGpsWithListener. Any other status shows the dialog and calls getLocation. If the
         * activity is finishing, it returns before any fetch.
         */
        @Override
        public void b() {
            LocationModel.LocationChangeListener listener = new LocationShareListener();
            LocationModel.LocationStatus locationStatus = LocationModel.getLocationStatus(BaseComposerActivity.this);
            if (locationStatus == LocationModel.LocationStatus.PERMISSION_DENIED) {
                getPermissionHelper().request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                        .subscribe(new LocationPermissionObserver(listener));
            } else if (locationStatus == LocationModel.LocationStatus.GPS_OFF) {
                if (BaseComposerActivity.this instanceof ChatHeadActivity) {
                    // A ChatHeadActivity gets a themed dialog that is built and shown by hand. It
                    // is created non-cancelable, then made cancelable once shown.
                    progressDialog = new ProgressDialog(BaseComposerActivity.this, R.style.AppTheme_Dialog);
                    progressDialog.setTitle("");
                    progressDialog.setMessage(getString(R.string.fetching_location));
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(false);
                    progressDialog.setOnCancelListener(null);
                    if (!isFinishing()) {
                        try {
                            progressDialog.show();
                        } catch (Exception ignore) {
                        }
                    } else {
                        return;
                    }
                } else {
                    if (isFinishing()) {
                        return;
                    }
                    try {
                        progressDialog = ProgressDialog.show(BaseComposerActivity.this, "", getString(R.string.fetching_location));
                    } catch (Exception ignore) {
                    }
                }
                // Checked because a failed ProgressDialog.show leaves the field at its earlier
                // value, which can be null.
                if (progressDialog != null) {
                    progressDialog.setCancelable(true);
                }
                location.requestGpsWithListener(BaseComposerActivity.this, listener);
            } else {
                if (BaseComposerActivity.this instanceof ChatHeadActivity) {
                    progressDialog = new ProgressDialog(BaseComposerActivity.this, R.style.AppTheme_Dialog);
                    progressDialog.setTitle("");
                    progressDialog.setMessage(getString(R.string.fetching_location));
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(false);
                    progressDialog.setOnCancelListener(null);
                    if (!isFinishing()) {
                        try {
                            progressDialog.show();
                        } catch (Exception ignore) {
                        }
                    } else {
                        return;
                    }
                } else {
                    if (isFinishing()) {
                        return;
                    }
                    progressDialog = ProgressDialog.show(BaseComposerActivity.this, "", getString(R.string.fetching_location));
                }
                progressDialog.setCancelable(true);
                location.getLocation(listener);
            }
        }

        @Override
        public void c() {
            // Marks an action as pending before opening the contact picker.
            actionPending = true;
            BaseComposerActivity.this.ringtonePicker.openContactPicker(BaseComposerActivity.this, null);
        }

        /**
         * Enables both focus flags so a touch can also focus the field, then always runs
         * onInputShown.
         */
        @Override
        public void d() {
            if (shouldFocusInput()) {
                mInput.getInputEditText().setFocusable(true);
                mInput.getInputEditText().setFocusableInTouchMode(true);
                mInput.getInputEditText().requestFocus();
            }
            onInputShown();
        }

        @Override
        public void e() {
            onStickerPanelClosed();
        }

        @Override
        public void f() {
            actionPending = true;
            BaseComposerActivity.this.pickVideoFirst();
        }

        @Override
        public void g() {
            onAttachmentAdded();
        }

        @Override
        public void h() {
            actionPending = true;
            BaseComposerActivity.this.openCamera();
        }

        @Override
        public void i() {
            actionPending = true;
            BaseComposerActivity.this.requestPickImages(0);
        }

        /**
         * In tutorial mode, shows a toast instead. When the mime type cannot be found, the
         * attachment is dropped without notice.
         */
        @Override
        public void a(String path, String type) {
            if (!presenter.isTutorialMode()) {
                String mimeType = MessageUtils.getMimeType(BaseComposerActivity.this, path);
                if (mimeType != null) {
                    mInput.a(path, mimeType, type);
                    onAttachmentAdded();
                }
            } else {
                MessageUtils.showToast(BaseComposerActivity.this, R.string.tutorial_attachment_message);
            }
        }
    }

    /**
     * A new instance is made for each location request. dialogShown stops a second confirmation
     * from stacking if onShare fires again; only the confirm button resets it.
     */
    private class LocationShareListener implements LocationModel.LocationChangeListener {
        public boolean dialogShown;

        @Override
        public void onLocationUpdated(double lat, double lng) {
        }

        @Override
        public void onShare(String name, String address) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Shows a failure toast only when both name and address are null; an empty string
            // still leads to the confirmation.
            if (name != null || address != null) {
                if (!dialogShown) {
                    dialogShown = true;
                    AlertDialog.Builder builder = null;
                    if (BaseComposerActivity.this instanceof ChatHeadActivity) {
                        builder = new AlertDialog.Builder(BaseComposerActivity.this, R.style.AppTheme_Dialog);
                    } else {
                        builder = new AlertDialog.Builder(BaseComposerActivity.this);
                    }
                    builder.setTitle(R.string.share_location_title).setMessage(R.string.share_location_message)
                            .setPositiveButton(R.string.yes_button_title, new ConfirmShareClickListener(name, address))
                            .setNegativeButton(R.string.no_button_title, new CancelShareClickListener());
                    if (!isFinishing()) {
                        try {
                            alertDialog = builder.show();
                        } catch (Exception ignore) {
                        }
                    } else {
                        return;
                    }

                }
            } else {
                MessageUtils.showToast(BaseComposerActivity.this, R.string.location_failed);
            }
        }

        @Override
        public void removeCallback() {
            location.removeUpdates();
        }

        /**
         * Builds the shared text. Name "A" and address "B" give "A\nB"; an empty or null name
         * gives the address alone; an empty address gives the name alone.
         */
        private class ConfirmShareClickListener implements DialogInterface.OnClickListener {
            final String name;
            final String address;

            public ConfirmShareClickListener(String name, String address) {
                this.name = name;
                this.address = address;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                String text = name;
                if (text == null || text.isEmpty()) {
                    text = address;
                } else if (address != null && !address.isEmpty()) {
                    text += "\n" + address;
                }
                // After sharing, location updates stop and an event with an empty JSON object is
                // logged.
                presenter.shareLocation(text);
                dialogShown = false;
                location.removeUpdates();
                logEvent("Location shared", new JSONObject());
            }
        }

        /**
         * Dismisses the confirmation and stops location updates without sharing anything.
         */
        private class CancelShareClickListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                location.removeUpdates();
            }
        }
    }

    /**
     * Receives the location permission result from the listener's b callback. On grant, it shows
     * the same progress dialog and calls getLocation directly, without a GPS check; on denial, it
     * shows a toast.
     */
    private class LocationPermissionObserver implements Observer<Boolean> {
        final LocationModel.LocationChangeListener listener;

        public LocationPermissionObserver(LocationModel.LocationChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(Boolean granted) {
            if (granted) {
                if (BaseComposerActivity.this instanceof ChatHeadActivity) {
                    progressDialog = new ProgressDialog(BaseComposerActivity.this, R.style.AppTheme_Dialog);
                    progressDialog.setTitle("");
                    progressDialog.setMessage(getString(R.string.fetching_location));
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(false);
                    progressDialog.setOnCancelListener(null);
                    if (!isFinishing()) {
                        try {
                            progressDialog.show();
                        } catch (Exception ignore) {
                        }
                    } else {
                        return;
                    }
                } else {
                    if (isFinishing()) {
                        return;
                    }
                    progressDialog = ProgressDialog.show(BaseComposerActivity.this, "", getString(R.string.fetching_location));
                }
                progressDialog.setCancelable(true);
                location.getLocation(listener);
            } else {
                MessageUtils.showToast(BaseComposerActivity.this, R.string.location_disabled);
            }
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {
        }
    }

    /**
     * Animates from the view's current measured height to newHeight over 100ms, writing the layout
     * height on every frame. Example: an expansion goes from 0 to emoji_panel_height. The end
     * callback clears emojiAnimating after any animation but calls onEmojiPanelOpened only when
     * the target is above 0.
     */
    private void animateHeight(final View v, int newHeight) {
        ValueAnimator anim = ValueAnimator.ofInt(v.getMeasuredHeight(), newHeight);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = val;
                v.setLayoutParams(layoutParams);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                emojiAnimating = false;
                if (newHeight > 0) {
                    onEmojiPanelOpened();
                }
            }
        });
        anim.setDuration(100);
        anim.start();
    }

    /**
     * Required by SensorEventListener; accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }
}
