package com.group.chat.message.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.group.chat.message.R;
import com.group.chat.message.domain.entities.ContactModel;
import com.tokenautocomplete.TokenCompleteTextView;

/**
 * Recipient field: each chosen contact stands as a chip, and the text typed after the last chip
 * is the search term.
 */
public class ContactCompleteView extends TokenCompleteTextView<ContactModel> {

    /** Tells which chip was tapped and where it stands on the screen. */
    public interface TokenClickListener {
        void onTokenClick(ContactModel contact, Rect rect);
    }

    /**
     * Chip and text events: c(T) a chip was added, a(T) a chip was removed, b(T) a chip was
     * refused (over the limit), a() the search term changed, b() the done key was pressed.
     */
    public interface TokenListener {
        void a(ContactModel contact);

        void b(ContactModel contact);

        void c(ContactModel contact);

        void a();

        void b();
    }

    private TokenClickListener tokenClickListener;
    private TokenListener tokenListener;
    private int primaryColor = Color.BLACK;
    private int tokenLimit = -1;

    public ContactCompleteView(Context context) {
        super(context);
        init();
    }

    public ContactCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContactCompleteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        allowDuplicates(false);
        setTokenClickStyle(TokenClickStyle.None);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (tokenListener != null) tokenListener.a();
            }
        });
    }

    public void setTokenListener(TokenListener listener) {
        tokenListener = listener;
        super.setTokenListener(new TokenCompleteTextView.TokenListener<ContactModel>() {
            @Override
            public void onTokenAdded(ContactModel contact) {
                if (tokenListener != null) tokenListener.c(contact);
            }

            @Override
            public void onTokenRemoved(ContactModel contact) {
                if (tokenListener != null) tokenListener.a(contact);
            }
        });
    }

    public void setTokenClickListener(TokenClickListener listener) {
        tokenClickListener = listener;
    }

    @Override
    public void setTokenLimit(int tokenLimit) {
        super.setTokenLimit(tokenLimit);
        this.tokenLimit = tokenLimit;
    }

    public void setPrimaryColor(int color) {
        primaryColor = color;
        setTextColor(color);
    }

    /** The text typed after the last chip, trimmed of the separators. */
    public String getSearchTerm() {
        return currentCompletionText();
    }

    public void addContact(ContactModel contact) {
        if (tokenLimit != -1 && getObjects().size() >= tokenLimit) {
            if (tokenListener != null) tokenListener.b(contact);
            return;
        }
        addObject(contact);
    }

    public void removeContact(ContactModel contact) {
        removeObject(contact);
    }

    /** Drops the typed search term and keeps the chips. */
    public void clearText() {
        String term = currentCompletionText();
        int end = getSelectionEnd();
        if (term.length() > 0 && end >= term.length()) {
            getText().delete(end - term.length(), end);
        }
    }

    /** Drops every chip and the search term. */
    public void reset() {
        clear();
        clearText();
    }

    @Override
    public boolean onEditorAction(TextView view, int action, KeyEvent keyEvent) {
        boolean handled = super.onEditorAction(view, action, keyEvent);
        if (action == EditorInfo.IME_ACTION_DONE && tokenListener != null) tokenListener.b();
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && tokenClickListener != null && getLayout() != null) {
            int offset = getOffsetForPosition(event.getX(), event.getY());
            TokenImageSpan[] spans = getText().getSpans(offset, offset, TokenImageSpan.class);
            if (spans.length > 0) {
                Layout layout = getLayout();
                int start = getText().getSpanStart(spans[0]);
                int end = getText().getSpanEnd(spans[0]);
                int line = layout.getLineForOffset(start);
                int[] location = new int[2];
                getLocationOnScreen(location);
                int left = location[0] + getTotalPaddingLeft() + (int) layout.getPrimaryHorizontal(start);
                int right = location[0] + getTotalPaddingLeft() + (int) layout.getPrimaryHorizontal(end);
                int top = location[1] + getTotalPaddingTop() + layout.getLineTop(line) - getScrollY();
                int bottom = location[1] + getTotalPaddingTop() + layout.getLineBottom(line) - getScrollY();
                tokenClickListener.onTokenClick(spans[0].getToken(), new Rect(left, top, Math.max(left, right), bottom));
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected View getViewForObject(ContactModel contact) {
        TextView chip = new TextView(getContext());
        String name = contact.getDisplayName();
        chip.setText(TextUtils.isEmpty(name) || contact.isUnsaved() ? contact.getPhoneNumber() : name);
        chip.setTextColor(primaryColor);
        chip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        chip.setPadding(padding, 0, padding, 0);
        chip.setBackgroundResource(R.drawable.token_background);
        return chip;
    }

    @Override
    protected ContactModel defaultObject(String completionText) {
        String number = completionText.trim();
        if (number.isEmpty()) return null;
        ContactModel contact = new ContactModel();
        contact.setPhoneNumber(number);
        contact.setDisplayName(number);
        contact.setUnsaved(true);
        return contact;
    }
}
