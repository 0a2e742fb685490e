package com.group.chat.message.presentation.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import com.group.chat.message.R;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.domain.entities.ContactModel;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.SpinnerData;
import com.group.chat.message.presentation.core.composer.BaseComposerActivity;
import com.group.chat.message.view.ContactCompleteView;
import com.stfalcon.chatkit.messages.MessagesList;

import io.alterac.blurkit.BlurLayout;
import java.util.ArrayList;

public class ChatActivity extends BaseComposerActivity implements ChatView {


    public static Intent createIntent(Context context) {
        return new Intent(context, ChatActivity.class);
    }

    ChatScreen presenter2;

    BlurLayout mBlurView;
    BlurLayout mTopBlurView;
    ContactCompleteView mContactCompleteView;
    RecyclerView mContactsList;
    MessagesList mChatView;
    ViewPager mChatViewPager;
    View mBottomShadow;

    EditText mEmojiSearchEditText;
    ImageButton mTileSendButton;
    RelativeLayout mTileShareOverlay;
    ImageButton mTileDeleteButton;
    RelativeLayout mTileDeleteLayout;
    RelativeLayout mTileSendLayout;
    RelativeLayout mTileShareLayout;
    ImageButton mTileShareButton;

    private CustomMessageListAdapter messageAdapter;
    private CustomMessageListAdapter secondaryAdapter;
    private ChatPagerAdapter chatPagerAdapter;

    private boolean composeMode;
    private int savedState;
    private IntentFilter intentFilter;

    private View emptyStateView;
    private ArrayList<MessageModel> mSelectedMessages = new ArrayList<>();

    @Override
    public void onContactAdded(ContactModel contact) {
        // Contact changes are ignored outside compose mode.
        if (!composeMode) {
            return;
        }

        mContactCompleteView.clearText();
        mContactCompleteView.addContact(contact);
        if (mContactCompleteView.getObjects() == null || mContactCompleteView.getObjects().size() == 0) {
            mInput.getInputEditText().requestFocus();
        }
    }


    /**
     * Animates the view from its current measured height to newHeight over 100ms, writing the
     * layout height on every frame.
     */
    private void animateViewHeight(final View view, final int newHeight, final boolean scrollToTopOnEnd) {
        ValueAnimator animator = ValueAnimator.ofInt(view.getMeasuredHeight(), newHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                view.getLayoutParams().height = val;
                view.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // Opening the search tab moves focus to the emoji search field.
                if (view.equals(mSearchTab) && newHeight > 0) {
                    mEmojiSearchEditText.requestFocus();
                }
                // Scrolls the list for the current mode back to position 0.
                if (scrollToTopOnEnd) {
                    if (presenter2 != null) {
                        MessagesList messagesList = getMessagesList(presenter2.isGroupChat() ? 0 : 1);
                        messagesList.smoothScrollToPosition(0);
                    }
                }
            }
        });
        animator.setDuration(100);
        animator.start();
    }

    public Point getDragPoint(View view, DragEvent event) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // Returns the event's coordinates rounded to whole pixels.
        return new Point(Math.round(event.getX()), Math.round(event.getY()));
    }

    // Grows the tile the drag moves towards, by how much of the distance is covered, and resets the others.
    private void updateTileScale(final ImageButton updatedTile, float x, float y, float startX, float startY) {
        // No scaling happens while the tile overlay is hidden.
        if (mTileShareOverlay.getVisibility() == View.GONE) {
            return;
        }
        RelativeLayout vw;
        if (updatedTile.equals(mTileDeleteButton)) {
            vw = mTileDeleteLayout;
        } else if (updatedTile.equals(mTileSendButton)) {
            vw = mTileSendLayout;
        } else {
            vw = mTileShareLayout;
        }
        int[] screenCoords = new int[2];
        vw.getLocationOnScreen(screenCoords);

        // The target point is the horizontal centre of the tile's layout on screen, 30dp above the
        // overlay's bottom edge; both distances below are measured to it.
        float destX = screenCoords[0] + vw.getWidth() / 2;
        float destY = mTileShareOverlay.getHeight() - MessageUtils.dpToPx(this, 30);
        double initialDistance = Math.sqrt(Math.pow(destX - startX, 2) + Math.pow(destY - startY, 2));
        double finalDistance = Math.sqrt(Math.pow(destX - x, 2) + Math.pow(destY - y, 2));

        double scaleFactor = 1;
        if (initialDistance > 0) {
            // The fraction of the starting distance covered so far. Starting 300px away and now
            // 100px away gives (300 - 100) / 300 = 0.67; a zero starting distance keeps the full
            // factor of 1.
            scaleFactor = (initialDistance - finalDistance) / initialDistance;
        }
        // Moving away from the tile makes the fraction negative, so it is clamped and the tile
        // never shrinks below its base size.
        if (scaleFactor < 0) {
            scaleFactor = 0;
        }
        ViewGroup.LayoutParams layoutParams = updatedTile.getLayoutParams();
        int spaceLimit = (int) MessageUtils.getScreenWidth(this) - (int) MessageUtils.dpToPx(this, 40);
        // Size runs from 40dp at factor 0 up to the full screen width at factor 1. At density 3 on
        // a 1080px screen, 40dp is 120px and spaceLimit is 960px, so a factor of 0.5 gives 120 +
        // 480 = 600px.
        layoutParams.height = layoutParams.width = (int) (MessageUtils.dpToPx(this, 40) + (scaleFactor * spaceLimit));
        updatedTile.setLayoutParams(layoutParams);
        // Only the approached tile grows; the other two go back to the base size, so at most one
        // tile is enlarged.
        if (updatedTile.equals(mTileDeleteButton)) {
            Log.d("Direction", "Towards delete button");
            resetTileSize(mTileSendButton);
            resetTileSize(mTileShareButton);
        } else if (updatedTile.equals(mTileSendButton)) {
            Log.d("Direction", "Towards send button\nInitial: " + initialDistance + "\nFinal: " + finalDistance);
            resetTileSize(mTileDeleteButton);
            resetTileSize(mTileShareButton);
        } else if (updatedTile.equals(mTileShareButton)) {
            Log.d("Direction", "Towards share button Initial: " + initialDistance + "\nFinal: " + finalDistance);
            resetTileSize(mTileSendButton);
            resetTileSize(mTileDeleteButton);
        }
    }

    @Override
    public void onContactRemoved(ContactModel contact) {
        if (!composeMode) {
            return;
        }

        mContactCompleteView.removeContact(contact);
    }

    @Override
    public void addMessageToList(MessageModel message) {
        // Page 0 holds the group chat and page 1 the one-to-one chat. The same mapping is used by
        // the spinner, the tabs and onPageSelected.
        int page = presenter2.isGroupChat() ? 0 : 1;
        ArrayList<MessageModel> items = getAdapterFor(page).b(message);
        // If b returns an empty list, the new message is put in it, so updateSelection always
        // receives at least that message.
        if (items.size() == 0) {
            items.add(0, message);
        }
        presenter2.updateSelection(items);
    }

    @Override
    public void insertTextIntoInput(String entry) {
        mInput.insertText(entry);
    }

    @Override
    public void updateStackFromEnd(boolean enabled) {
        final MessagesList messages = getMessagesList(presenter2.isGroupChat() ? 0 : 1);

        boolean isScrollable = messages.canScrollVertically(1) || messages.canScrollVertically(-1);
        if (enabled) {
            // Scroll range minus visible extent is the distance the list can still scroll.
            int contentSize = messages.computeVerticalScrollRange() - messages.computeVerticalScrollExtent();
            // With stacking enabled, content no taller than the screen plus 50dp counts as not
            // scrollable.
            if (contentSize <= MessageUtils.getScreenHeight(this) + MessageUtils.dpToPx(this, 50)) {
                isScrollable = false;
            }
        }
        // Messages stack from the end only when the list cannot scroll.
        messages.setStackFromEnd(!isScrollable);

        // After the next layout pass, the measured scrollability replaces the estimate above.
        // Nothing is done if presenter2 has been cleared by then.
        messages.post(new Runnable() {
            @Override
            public void run() {
                if (presenter2 == null) {
                    return;
                }
                boolean canScroll = messages.canScrollVertically(1) || messages.canScrollVertically(-1);
                messages.setStackFromEnd(!canScroll);
            }
        });
    }

    private void resetTileSize(ImageButton button) {
        ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
        // 40dp is the same base size that updateTileScale grows from.
        layoutParams.height = layoutParams.width = (int) MessageUtils.dpToPx(this, 40);
        button.setLayoutParams(layoutParams);
    }

    private void updateBottomShadow(RecyclerView contactsList) {
        if (contactsList instanceof MessagesList) {
            // A null list fails the instanceof test and is handled by the second branch, where
            // only shouldFocusInput decides.
            if ((contactsList != null && ((MessagesList)contactsList).a(1, 10)) || shouldFocusInput()) {
                mBottomShadow.setVisibility(View.VISIBLE);
            } else {
                mBottomShadow.setVisibility(View.GONE);
            }
        } else if ((contactsList != null && contactsList.canScrollVertically(1)) || shouldFocusInput()) {
            mBottomShadow.setVisibility(View.VISIBLE);
        } else {
            mBottomShadow.setVisibility(View.GONE);
        }
    }

    private com.elconfidencial.bubbleshowcase.f_2 showcaseBuilder;

    private int inputHeight;

    @Override
    public void onChatTypeChanged(ChatDisplayMode chatDisplayMode) {
        // Everything below reads presenter2.thread, so without a thread nothing changes.
        if (presenter2 == null || presenter2.thread == null) {
            return;
        }
        // A view that still has a parent cannot be added to another one, so the reused title view
        // is detached before it may be added to the toolbar again.
        if (emptyStateView != null && emptyStateView.getParent() != null) {
            ((ViewGroup)emptyStateView.getParent()).removeView(emptyStateView);
        }
        // A group means more than one contact in the thread or more than one recipient entered.
        boolean hasGroup = (presenter2.thread != null && presenter2.thread.getContacts().size() > 1) || mContactCompleteView.getObjects().size() > 1;
        if (composeMode || hasGroup) {
            if (emptyStateView == null) {
                // The title view is inflated once and reused on later calls.
                emptyStateView = getLayoutInflater().inflate(R.layout.compose_title_view, null);
            }
            TextView title = emptyStateView.findViewById(R.id.title_text);
            TabLayout tabLayout = emptyStateView.findViewById(R.id.mms_tab);
            Spinner spinner = emptyStateView.findViewById(R.id.mms_spinner);

            // In compose mode the one-to-one label depends on whether attachments are present;
            // outside compose mode the text without a count is used.
            int otherPlaceholder = composeMode ? (mInput.getAttachments().size() > 0 ? R.string.ungrouped_spinner_item_text_mms : R.string.ungrouped_spinner_item_text_sms) : R.string.ungrouped_spinner_item_text_no_count;
            spinner.setAdapter(new IconListAdapter(this, composeMode, new SpinnerData[]{new SpinnerData(this, composeMode ? R.string.grouped_spinner_item_text : R.string.grouped_spinner_item_text_no_count, R.drawable.ic_group_mms),
                    new SpinnerData(this, mContactCompleteView.getObjects().size(), otherPlaceholder, R.drawable.ic_multiple_sms)}));
            if (composeMode) {
                // Called with null, so after the delay the shadow depends only on
                // shouldFocusInput.
                spinner.postDelayed(() -> updateBottomShadow(null), 2000L);
                // Spinner position 0 is group and 1 is one-to-one.
                spinner.setSelection(!presenter2.isGroupChat() ? 1 : 0);
            } else {
                if (presenter2 != null && presenter2.isGroupChat()) {
                    // In group mode, this presets the last hint to the group message so that
                    // selecting position 0 matches it in onItemSelected and shows no toast.
                    inputHeight = R.string.group_chat_enabled_message;
                }
                if (presenter2 != null) updateBottomShadow(getMessagesList(presenter2.isGroupChat() ? 0 : 1));
            }
            spinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (composeMode) {
                        mInput.getInputEditText().setFocusable(true);
                        mInput.getInputEditText().setFocusableInTouchMode(true);
                        mInput.getInputEditText().requestFocus();
                    }
                    // Returning false lets the spinner still handle the touch and open its list.
                    return false;
                }
            });
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Switching to one-to-one drops any selected messages.
                    if (i == 1) {
                        mSelectedMessages.clear();
                    }
                    presenter2.setGroupChat(i == 0, true);
                    int newHeight = i == 0 ? R.string.group_chat_enabled_message : (mInput.getAttachments().size() > 0 ? R.string.group_chat_disabled_message_mms : R.string.group_chat_disabled_message_sms);
                    // Selecting the mode whose hint was shown last shows no new toast.
                    if (inputHeight == newHeight) {
                        return;
                    }
                    inputHeight = newHeight;
                    // No toast is shown while the activity is finishing.
                    if (isFinishing()) {
                        return;
                    }
                    try {
                        final android.widget.Toast toast = android.widget.Toast.makeText(ChatActivity.this, newHeight, android.widget.Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } catch (Exception e) {
                        // the hint is optional, failures are ignored
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            if (composeMode) {
                tabLayout.setVisibility(View.GONE);
                spinner.setVisibility(View.VISIBLE);
                title.setText(R.string.new_chat_text);
                mChatViewPager.setVisibility(View.GONE);
                // Exactly one of the contacts list and the chat view is visible: contacts while
                // the recipient field has focus or is empty, the conversation otherwise.
                mContactsList.setVisibility(mContactCompleteView.hasFocus() || mContactCompleteView.getObjects().size() == 0 ? View.VISIBLE : View.GONE);
                mChatView.setVisibility(!mContactCompleteView.hasFocus() && mContactCompleteView.getObjects().size() != 0 ? View.VISIBLE : View.GONE);
                if (!mContactCompleteView.hasFocus() && mContactCompleteView.getObjects().size() != 0) {
                    // The conversation only loads once recipients are chosen and the field has
                    // lost focus.
                    presenter2.loadConversation();
                    mBlurView.g();
                    mTopBlurView.g();
                } else {
                    refreshBackground();
                    mBlurView.c();
                    mTopBlurView.c();
                }
                // The adapter is set only when it differs, so the current list is not reset.
                if (!messageAdapter.equals(mChatView.getAdapter())) {
                    mChatView.setAdapter(messageAdapter);
                }
            } else if (presenter2.thread != null) {
                if (chatDisplayMode == ChatDisplayMode.BOTH) {
                    tabLayout.setVisibility(View.VISIBLE);
                    spinner.setVisibility(View.GONE);
                    // Both pages' lists are prepared before the tabs are linked to the pager.
                    setupMessageList(0);
                    setupMessageList(1);
                    tabLayout.e();

                    View groupView = View.inflate(this, R.layout.chat_tab_item, null);
                    com.elconfidencial.bubbleshowcase.f_2 builder = new com.elconfidencial.bubbleshowcase.f_2(this);
                    builder.a(getString(R.string.new_group_message));
                    builder.b(groupView);
                    this.showcaseBuilder = builder;
                    ImageView imageView = groupView.findViewById(R.id.icon);
                    imageView.setImageResource(R.drawable.ic_group_mms);
                    imageView.setColorFilter(ContextCompat.getColor(this, presenter2.isGroupChat() ? R.color.colorPrimary : R.color.light_gray));
                    View otherView = View.inflate(this, R.layout.chat_tab_item, null);
                    ImageView smsImageView = otherView.findViewById(R.id.icon);
                    smsImageView.setColorFilter(ContextCompat.getColor(this, presenter2.isGroupChat() ? R.color.light_gray : R.color.colorPrimary));
                    smsImageView.setImageResource(R.drawable.ic_multiple_sms);

                    // setupWithViewPager rebuilds the tabs from the pager's adapter, so the custom
                    // tab views can only be set after this call.
                    tabLayout.setupWithViewPager(mChatViewPager);
                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        TabLayout.Tab tab = tabLayout.getTabAt(i);
                        // Tab 0 is the group chat; every other tab gets the one-to-one view.
                        if (i == 0) {
                            tab.setCustomView(groupView);
                        } else {
                            tab.setCustomView(otherView);
                        }
                    }
                    mChatViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        boolean scrolling = false;
                        int startPage = 0;
                        boolean dragging = false;
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            // onSwipeStarted fires once per scroll, when the offset first moves
                            // off zero, and only if the user is dragging.
                            if (!scrolling && positionOffset > 0) {
                                scrolling = true;
                                startPage = mChatViewPager.getCurrentItem();
                                if (dragging) {
                                    presenter2.onSwipeStarted(dragging, startPage == 0);
                                }
                            }

                            // a drag that ends on the page it started from is undone
                            if (positionOffset == 0 && dragging && startPage == mChatViewPager.getCurrentItem() && scrolling) {
                                presenter2.resetSwipe();
                                presenter2.setSwiping(false);
                                dragging = false;
                            }


                            // Every return to offset zero ends the scroll and notifies the
                            // presenter, whether or not the page changed.
                            if (positionOffset == 0) {
                                scrolling = false;
                                presenter2.onScrollSettled();
                            }

                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                            // The dragging flag is cleared only when a drag ends on its starting
                            // page.
                            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                                dragging = true;
                            }
                        }

                        @Override
                        public void onPageSelected(int position) {
                            if (position == 0) {
                                presenter2.setAdapter(messageAdapter);
                                presenter2.setGroupChat(true, false);
                            } else {
                                presenter2.setAdapter(secondaryAdapter);
                                // Moving to page 1 reloads messages when the page 0 adapter is
                                // empty.
                                if (messageAdapter.getItemCount() == 0) {
                                    presenter2.reloadMessages();
                                }
                                presenter2.setGroupChat(false, false);
                            }
                            if (chatPagerAdapter != null) {
                                // Page 0's fragment view is brought to the front after every page
                                // change.
                                Fragment fragment = chatPagerAdapter.getFragment(0);
                                if (fragment != null && fragment.getView() != null) {
                                    fragment.getView().bringToFront();
                                }
                            }

                            forceReloadBlur(true);
                            setupBlurLayouts();
                        }
                    });

                    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            if (tab.getCustomView() != null) {
                                ImageView imageView = tab.getCustomView().findViewById(R.id.icon);
                                imageView.setColorFilter(ContextCompat.getColor(ChatActivity.this, R.color.colorPrimary));
                            }
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {
                            if (tab.getCustomView() != null) {
                                ImageView imageView = tab.getCustomView().findViewById(R.id.icon);
                                imageView.setColorFilter(ContextCompat.getColor(ChatActivity.this, R.color.light_gray));
                            }
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                    });
                    // Selects the tab matching the presenter's current mode; tab 1 is one-to-one.
                    tabLayout.getTabAt((!presenter2.isGroupChat()) ? 1 : 0).select();
                } else {
                    tabLayout.setVisibility(View.GONE);
                    spinner.setVisibility(View.VISIBLE);
                    // The spinner is forced to match a single-mode display; any other mode leaves
                    // the selection as it is.
                    if (chatDisplayMode == ChatDisplayMode.GROUP_CHAT) {
                        spinner.setSelection(0);
                    } else if (chatDisplayMode == ChatDisplayMode.ONE_TO_ONE) {
                        spinner.setSelection(1);
                    }
                }
                mContactCompleteView.setVisibility(View.GONE);
                mBlurView.g();
                mTopBlurView.g();
            }
            setTitle("");
            setToolbarTitle("");
            // presenter2.thread is not null here, since the method returns early without it.
            if (hasGroup) {
                mToolbar.setSubtitle(presenter2.thread.getTitle());
                title.setText(presenter2.thread.getTitle());

                // The title view is attached to the toolbar only for a group. In compose mode
                // without a group it is filled in but not shown.
                mToolbar.addView(emptyStateView);
            } else {
                mToolbar.setSubtitle(R.string.new_chat_text);
                title.setText(R.string.new_chat_text);
            }

            if (!composeMode) {
                // The pager is shown only when the presenter allows both modes and both are
                // requested; otherwise the single chat view is used.
                if (presenter2.canShowBothModes() && chatDisplayMode == ChatDisplayMode.BOTH) {
                    mChatViewPager.setVisibility(View.VISIBLE);
                    mChatView.setVisibility(View.GONE);
                } else {
                    mChatViewPager.setVisibility(View.GONE);
                    mChatView.setVisibility(View.VISIBLE);
                    if (!messageAdapter.equals(mChatView.getAdapter())) {
                        mChatView.setAdapter(messageAdapter);
                    }
                }
            }
        } else {
            // plain one-to-one thread: the thread title goes straight into the toolbar
            setTitle(presenter2.thread.getTitle());
            setToolbarTitle(presenter2.thread.getTitle());
            mToolbar.setSubtitle(presenter2.thread.getSubtitle());
            mContactCompleteView.setVisibility(View.GONE);
            mChatViewPager.setVisibility(View.GONE);
            mChatView.setVisibility(View.VISIBLE);
            mBlurView.g();
            mTopBlurView.g();
            if (!messageAdapter.equals(mChatView.getAdapter())) {
                mChatView.setAdapter(messageAdapter);
            }
        }
    }
}
