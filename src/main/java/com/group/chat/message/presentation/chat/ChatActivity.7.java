package com.group.chat.message.presentation.chat;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import com.group.chat.message.R;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.presentation.core.BaseContract;
import com.group.chat.message.presentation.core.composer.BaseComposerActivity;
import com.group.chat.message.view.FixedRelativeLayout;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import io.alterac.blurkit.BlurLayout;
import org.json.JSONObject;

/**
 * Chat screen built on the composer base: wires scroll gestures on each pager page to the soft
 * keyboard, shows share/send/delete tiles while a drag runs, and pushes theme, text-size and color
 * changes to every message list.
 */
public class ChatActivity extends BaseComposerActivity implements ChatView {
    private AlertDialog alertDialog2;
    private float scrollOffset;
    private int slideStartMargin = 0;

    enum DragTarget { NONE, DELETE, SHARE, SEND }

    View mBottomShadow;
    BlurLayout mBlurView;
    BlurLayout mTopBlurView;
    LinearLayout mNotifierLayout;
    Button mNotNowButton;
    Button mTurnOnButton;
    ImageButton mTileDeleteButton;
    ImageButton mTileSendButton;
    ImageButton mTileShareButton;
    RelativeLayout mTileShareOverlay;
    TextView mNoReplyText;
    MessagesList mChatView;

    View mShadow;
    View mNoNetworkShadow;
    FixedRelativeLayout mContentView;
    private ChatPagerAdapter chatPagerAdapter;
    ChatScreen presenter2;
    private com.elconfidencial.bubbleshowcase.d_2 bubbleShowcase;
    private me.everything.a.a.a.b_2 scrollTracker;
    private CustomMessageListAdapter messageAdapter, secondaryAdapter;
    private void setupMessageList(int position){
        Fragment f = chatPagerAdapter.getFragment(position);
        if (f instanceof ChatFragment) {
            com.stfalcon.chatkit.messages.MessagesList viewFragment = ((ChatFragment)f).getMessagesList();
            if (viewFragment != null) {
                viewFragment.addOnScrollListener(scrollListener);
                if (position == 0) {
                    // The adapter is only set when it differs, so a page already showing the right
                    // adapter is not rebound. Page 0 uses messageAdapter and every other page uses
                    // secondaryAdapter.
                    if (!messageAdapter.equals(viewFragment.getAdapter())) {
                        viewFragment.setAdapter(messageAdapter);
                    }
                } else {
                    if (!secondaryAdapter.equals(viewFragment.getAdapter())) {
                        viewFragment.setAdapter(secondaryAdapter);
                    }
                }

                Log.i("ChatActivity", "is group");
                // The old tracker is released before a new one is attached. Failures while
                // releasing are ignored so the new tracker is still attached.
                try {
                    if (scrollTracker != null)
                        scrollTracker.a();
                } catch (Throwable t) {
                }
                scrollTracker = me.everything.a.a.a.h_2.a(viewFragment, 0);
                scrollTracker.a(new me.everything.a.a.a.d_2() {
                    @Override
                    public void a(me.everything.a.a.a.b_2 tracker, int state, float v) {
                        // Focus is required because hiding the keyboard uses the focused view's
                        // window token.
                        if (emojiBlocked || getCurrentFocus() == null)
                            return;
                        if (presenter2 == null) {
                            return;
                        }
                        if (mInput.getVisibility() == View.GONE) {
                            return;
                        }
                        // The 10 threshold keeps small movements from toggling the keyboard.
                        // Closing it also restores the content height and hides emoji search.
                        if (!viewFragment.canScrollVertically(-1) && presenter2.isKeyboardVisible()
                                && state == 1 && v > 10) { // scroll (dragging) down to the top
                            if (presenter2.isKeyboardVisible()) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                            }
                            restoreContentHeight();
                            hideEmojiSearch();
                        }
                        // At the bottom with the keyboard closed, a strong pull focuses the input
                        // and opens the keyboard.
                        if (!viewFragment.canScrollVertically(1) && !presenter2.isKeyboardVisible()
                                && state == 2 && v < -10) { // scroll (dragging) up to bottom
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            mInput.getInputEditText().requestFocus();
                            imm.showSoftInput(mInput.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
                        }
                    }

                    @Override public void a(float v, float v1) {
                        scrollOffset = v1;
                    }
                });

                viewFragment.setOnDragListener(new View.OnDragListener() {

                    @Override
                    public boolean onDrag(View v, DragEvent event) {
                        final int action = event.getAction();
                        switch (action) {
                            case DragEvent.ACTION_DRAG_STARTED:
                                // The tiles only appear when sharing is allowed. Blur and input
                                // are left untouched while emoji is blocked.
                                if (isActionAvailable(BaseContract.View.ActionType.SHARE)) {
                                    if (!emojiBlocked)
                                        mBlurView.setVisibility(View.INVISIBLE);
                                    if (!emojiBlocked)
                                        setInputVisibility(View.INVISIBLE);
                                    mTileShareOverlay.setVisibility(View.VISIBLE);
                                    Animation shareAnimation = android.view.animation.AnimationUtils.loadAnimation(ChatActivity.this, R.anim.button_from_left);
                                    Animation sendAnimation = android.view.animation.AnimationUtils.loadAnimation(ChatActivity.this, R.anim.button_from_right);
                                    Animation deleteAnimation = android.view.animation.AnimationUtils.loadAnimation(ChatActivity.this, R.anim.button_from_top);
                                    mTileShareButton.startAnimation(shareAnimation);
                                    mTileSendButton.startAnimation(sendAnimation);
                                    mTileDeleteButton.startAnimation(deleteAnimation);
                                }
                                break;
                            case DragEvent.ACTION_DRAG_LOCATION:
                                break;
                            case DragEvent.ACTION_DRAG_ENTERED:
                                break;
                            case DragEvent.ACTION_DRAG_EXITED:
                                break;
                            case DragEvent.ACTION_DROP:
                                break;
                            case DragEvent.ACTION_DRAG_ENDED:
                            default:
                                break;
                        }
                        // Returning true, including for ACTION_DRAG_STARTED, keeps this view
                        // receiving the rest of the drag events.
                        return true;
                    }
                });
            }
        }
    }

    /**
     * A color of 0 means no theme color, so the stock shadow drawables are restored; any other
     * color gives tinted gradients.
     */
    private  void applyShadowColor(int color) {
        if (color != 0) {
            float hsv[] = new float[3];
            Color.colorToHSV(color, hsv);

            // Darkens the color by lowering HSV value by 0.2, clamped at 0 so it never goes
            // negative: a value of 0.9 becomes 0.7, and 0.15 becomes 0.
            if (hsv[2] > 0.2f) {
                hsv[2] -= 0.2f;
            } else {
                hsv[2] = 0.0f;
            }
            color = Color.HSVToColor(hsv);

            // Alpha 85 of 255 leaves the shadow about one third opaque.
            int topColor = Color.argb(85, Color.red(color), Color.green(color), Color.blue(color));
            // The transparent end keeps the same RGB as the top, so the gradient fades to a clear
            // shade of the same hue rather than to clear black.
            int bottomColor = Color.argb(0, Color.red(topColor), Color.green(topColor), Color.blue(topColor));

            GradientDrawable top = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{topColor, bottomColor});
            // The bottom shadow uses the same stops reversed, so it is strongest at its lower
            // edge.
            GradientDrawable bottom = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{bottomColor, topColor});

            if (mShadow != null) {
                mShadow.setBackground(top);
            }

            if (mNoNetworkShadow != null) {
                mNoNetworkShadow.setBackground(top);
            }

            if (mBottomShadow != null) {
                mBottomShadow.setBackground(bottom);
            }
        } else {
            if (mShadow != null) {
                mShadow.setBackgroundResource(R.drawable.actionbar_shadow);
            }

            if (mNoNetworkShadow != null) {
                mNoNetworkShadow.setBackgroundResource(R.drawable.actionbar_shadow);
            }

            if (mBottomShadow != null) {
                mBottomShadow.setBackgroundResource(R.drawable.bottombar_shadow);
            }
        }
    }
    @Override
    public void onStateChanged(boolean arg) {
        if (panelSuppressed && anchorView == null) {
        }
    }


    @Override
    public void applyTextSize(int option) {
        int textSize = getResources().getDimensionPixelSize(R.dimen.chat_message_text_size);
        // Options outside 0 to 3 keep the default chat_message_text_size.
        switch (option) {
            case 0:
                textSize = getResources().getDimensionPixelSize(R.dimen.chat_message_text_size_small);
                break;
            case 1:
                textSize = getResources().getDimensionPixelSize(R.dimen.chat_message_text_size);
                break;
            case 2:
                textSize = getResources().getDimensionPixelSize(R.dimen.chat_message_text_size_medium);
                break;
            case 3:
                textSize = getResources().getDimensionPixelSize(R.dimen.chat_message_text_size_large);
                break;
        }

        mChatView.c(textSize);
        mChatView.d(textSize);
        mInput.a(textSize);
        if (chatPagerAdapter != null) {
            // Only pages 0 and 1 are resized here.
            for (int i = 0; i < 2; i++) {
                Fragment f = chatPagerAdapter.getFragment(i);
                if (f instanceof ChatFragment) {
                    MessagesList viewFragment = ((ChatFragment) f).getMessagesList();
                    if (viewFragment != null) {
                        viewFragment.c(textSize);
                        viewFragment.d(textSize);
                    }
                }
            }
        }
    }
    @Override
    protected void applyInputColors(int color) {
        // The base colors are applied first, then the input, the main list and every pager page.
        super.applyInputColors(color);

        if (mInput != null) {
            mInput.setInputColors(color);
        }

        if (mChatView != null) {
            mChatView.e(color);
        }

        if (chatPagerAdapter != null) {
            for (int i = 0; i < chatPagerAdapter.getCount(); i++) {
                Fragment f = chatPagerAdapter.getFragment(i);
                if (f instanceof ChatFragment) {
                    MessagesList viewFragment = ((ChatFragment) f).getMessagesList();
                    if (viewFragment != null) {
                        viewFragment.e(color);
                    }
                }
            }
        }
    }
    @Override
    public void showMessage(String message) {
        ChatDialogs.showMessage(this, message);
    }

    @Override
    public void showRestoreArchive(boolean archiveOrNot) {
        applyKeyboardState(archiveOrNot);
        if (archiveOrNot) {
            final String clickHereText = getString(R.string.click_here_text);
            String restoreArchiveText = String.format(getString(R.string.restore_archive), clickHereText);
            // The formatted restore_archive text must contain click_here_text. Otherwise indexOf
            // returns -1 and setSpan throws.
            int clickHereStart = restoreArchiveText.indexOf(clickHereText);
            int clickHereEnd = clickHereStart + clickHereText.length();
            Spannable spannable = new SpannableString(restoreArchiveText);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    markUnarchived();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                }
            }, clickHereStart, clickHereEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mNoReplyText.setText(spannable);
            // LinkMovementMethod is needed for the ClickableSpan to receive taps. The whole-view
            // listener below also unarchives, so a tap outside the link works too.
            mNoReplyText.setMovementMethod(LinkMovementMethod.getInstance());
            mNoReplyText.setOnClickListener((v -> {
                markUnarchived();
            }));
        }
    }

    @Override
    public void showNotifier(boolean archiveOrNot) {
        if (archiveOrNot) {
            // When archived, the notifier appears after one second on the main thread. The
            // presenter is checked again because it can be cleared during the delay.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (presenter2 == null) {
                    return;
                }
                mNotifierLayout.setVisibility(View.VISIBLE);
                if (archiveOrNot) {
                    Animation showUpAnimation = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.show_up);
                    mNotifierLayout.startAnimation(showUpAnimation);
                    if (presenter2 == null) {
                        return;
                    }
                    scrollToBottom();
                }
            }, 1000);
        } else {
            mNotifierLayout.setVisibility(View.VISIBLE);
        }
        // These run at once, before the delayed notifier appears, so input and blur are hidden
        // immediately.
        mNoReplyText.setVisibility(View.GONE);
        mBlurView.setVisibility(View.GONE);
        setInputVisibility(View.GONE);
        mTurnOnButton.setOnClickListener(v -> {
            presenter2.activateAssistant();
        });
        // "Not now" swaps the notifier for an underlined text link that still activates the
        // assistant.
        mNotNowButton.setOnClickListener(v -> {
            mNotifierLayout.setVisibility(View.GONE);
            mNoReplyText.setVisibility(View.VISIBLE);
            mNoReplyText.setText(Html.fromHtml("<u>" + getString(R.string.activate_personal_assistant) + "</u>"));
            mNoReplyText.setTextColor(ContextCompat.getColor(this, R.color.enable_magic_card_notifier_bg_color));
            mNoReplyText.setOnClickListener(v1 -> {
                presenter2.activateAssistant();
            });
        });
    }

    @Override
    public void setInputText2(String text) {
        if (text != null)
            mInput.getInputEditText().setText(text);
    }

    @Override
    protected void applyThemeColor(int color) {
        // The base theme is applied first. Invalidating the menu redraws the action items with the
        // new color.
        super.applyThemeColor(color);

        if (mTopBlurView != null) {
            mTopBlurView.a(color);
        }

        if (mBlurView != null) {
            mBlurView.a(color);
        }

        if (mInput != null) {
            mInput.setThemeColor(color);
        }

        applyShadowColor(color);
        invalidateOptionsMenu();
    }

    @Override
    public void showPrivacyPolicy() {
        // Dismisses any dialog still showing, so only one privacy dialog is ever visible.
        if (alertDialog2 != null) {
            if (alertDialog2.isShowing()) {
                alertDialog2.dismiss();
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View view = inflater.inflate(R.layout.layout_privacy, null);
        TextView checkBoxText = view.findViewById(R.id.check_box_text);
        checkBoxText.setMovementMethod(LinkMovementMethod.getInstance());

        TextView disclosureText = view.findViewById(R.id.data_policy_text);
        TextView disclosureText2 = view.findViewById(R.id.privacy_text);
        if (disclosureText2 != null) {
            if (!MessageUtils.isSmallScreen()) {
                disclosureText2.setTextSize(20);
            }
        }
        disclosureText.setMovementMethod(LinkMovementMethod.getInstance());

        CheckBox checkBox = view.findViewById(R.id.check_box);
        Button acceptButton = view.findViewById(R.id.accept_button);
        Button declineButton = view.findViewById(R.id.decline_button);

        // The accept button starts grey and takes the primary color only while the box is checked.
        // It stays clickable in both states.
        ViewCompat.setBackgroundTintList(acceptButton, ColorStateList.valueOf(Color.parseColor("#e5e5e5")));
        acceptButton.setTextColor(Color.parseColor("#8f8f8f"));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (arg1) {
                    ViewCompat.setBackgroundTintList(acceptButton, ColorStateList.valueOf(ContextCompat.getColor(ChatActivity.this, R.color.colorPrimary)));
                    acceptButton.setTextColor(Color.WHITE);
                } else {
                    ViewCompat.setBackgroundTintList(acceptButton, ColorStateList.valueOf(Color.parseColor("#e5e5e5")));
                    acceptButton.setTextColor(Color.parseColor("#8f8f8f"));
                }
            }
        });

        View checkBoxTouchView = view.findViewById(R.id.check_box_touch_view);
        if (checkBoxTouchView != null) {
            // A larger touch area toggles the check box.
            checkBoxTouchView.setOnClickListener((v) -> {
                checkBox.setChecked(!checkBox.isChecked());
            });
        }


        View arrowView = view.findViewById(R.id.arrow_view);

        MessageUtils.trackEvent(this, "Display Privacy Policy", new JSONObject());
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Accepting without the box checked plays the arrow hint and shows a short toast
                // at screen center. Duration 0 is LENGTH_SHORT and gravity 17 is CENTER.
                if (!checkBox.isChecked()) {
                    animateHideView(arrowView);
                    // No toast is shown once the activity is finishing.
                    if (isFinishing()) {
                        return;
                    }
                    Toast toast = Toast.makeText(ChatActivity.this, R.string.check_box_message, 0);
                    toast.setGravity(17, 0, 0);
                    try {
                        toast.show();
                    } catch (Exception e) {

                    }
                } else {
                    MessageUtils.trackEvent(ChatActivity.this, "Accept Privacy Policy", new JSONObject());
                    if (alertDialog2 != null) {
                        alertDialog2.dismiss();
                    }
                    presenter2.acceptPrivacyPolicy();
                    handleTypingState(false);
                }
            }
        });
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MessageUtils.trackEvent(ChatActivity.this, "Decline Privacy Policy", new JSONObject());
                if (alertDialog2 != null){
                    alertDialog2.dismiss();
                }
            }
        });
        builder.setView(view);
        alertDialog2 = builder.create();
        // Runs in the show listener because measured heights and checkBox.getTop() are only filled
        // in once the dialog's views are laid out. The summed height plus 84dp fixes the content
        // height.
        alertDialog2.setOnShowListener(dialogInterface -> {
            int alertContentHeight = 0;
            alertContentHeight += view.findViewById(R.id.message_layout).getMeasuredHeight();
            alertContentHeight += view.findViewById(R.id.disclosure_scroll_view).getMeasuredHeight();
            alertContentHeight += view.findViewById(R.id.check_box_layout).getMeasuredHeight();

            int arrowTopMargin = checkBox.getTop();

            alertContentHeight += view.findViewById(R.id.button_layout).getMeasuredHeight();
            alertContentHeight += MessageUtils.dpToPx(ChatActivity.this,  84);

            // Centers the arrow on the check box: half the box width minus half of 47dp.
            int arrowLeftMargin = checkBox.getMeasuredWidth() / 2 -  (int)(MessageUtils.dpToPx(ChatActivity.this,  47 ) / 2);


            ((RelativeLayout.LayoutParams)arrowView.getLayoutParams()).leftMargin = arrowLeftMargin;

            // The arrow starts 1.5 × 67dp above the check box top. At 2 px per dp, 67dp is 134px,
            // so the margin is -201 + top; a top of 40 gives -161.
            slideStartMargin = -(int)(MessageUtils.dpToPx(this,  67 ));
            slideStartMargin = slideStartMargin * 3 / 2 + arrowTopMargin;

            arrowView.requestLayout();

            View contentView = view.findViewById(R.id.alert_content);
            ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, alertContentHeight);
            contentView.setLayoutParams(layoutParams);
        });
        // Not cancelable, so only the accept and decline buttons close it.
        alertDialog2.setCancelable(false);
        // Showing a dialog on a finishing activity fails, so it is skipped.
        if (isFinishing()) {
            return;
        }
        try {
            alertDialog2.show();
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            alertDialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {

        }
    }


    @Override
    public void showInfo(String info) {
        ChatDialogs.showInfo(this, info);
    }

    private void animateHideView(View view) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)view.getLayoutParams();

        // The arrow slides down by half of 67dp from slideStartMargin, so it depends on the show
        // listener having run first. At 2 px per dp this is 67px.
        int heightDifference = (int) (MessageUtils.dpToPx(this,  67 ) / 2);
        ValueAnimator anim = ValueAnimator.ofInt(slideStartMargin, slideStartMargin + heightDifference);
        anim.addUpdateListener(valueAnimator -> {
            int val = (Integer) valueAnimator.getAnimatedValue();
            layoutParams.topMargin = val;
            view.requestLayout();
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animationStart) {

            }

            @Override
            public void onAnimationEnd(Animator animationEnd) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animationCanceled) {

            }

            @Override
            public void onAnimationRepeat(Animator animationRepeated) {

            }
        });
        anim.setDuration(500);
        // Three repeats give four passes of 500ms, so the arrow bounces for about two seconds,
        // then is hidden in onAnimationEnd.
        anim.setRepeatCount(3);
        anim.start();
    }
    @Override
    public void setInputEnabled(boolean is) {
        // The input text is reset before enabling or disabling.
        resetInputEditText();
        mInput.b(is);
    }


    @Override
    public void refreshBackground() {
        // Clears any background image so the plain content color shows. Both blur layers are
        // refreshed and then tinted with that same color.
        mContentView.setBackgroundImage(null, -1, -1);
        mContentView.setBackgroundColor(getContentBackgroundColor());
        mBlurView.f();
        mTopBlurView.f();
        mBlurView.a(getContentBackgroundColor());
        mTopBlurView.a(getContentBackgroundColor());
    }


    /**
     * Pushes the color to every page of the pager that holds a message list.
     */
    private void applyMessageColor(int color) {
        if (chatPagerAdapter != null) {
            for (int i = 0; i < chatPagerAdapter.getCount(); i++) {
                Fragment f = chatPagerAdapter.getFragment(i);
                if (f instanceof ChatFragment) {
                    MessagesList viewFragment = ((ChatFragment) f).getMessagesList();
                    if (viewFragment != null) {
                        viewFragment.e(color);
                    }
                }
            }
        }
    }
}
