package com.group.chat.message.presentation.core;

import android.content.Context;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.group.chat.message.R;
import com.group.chat.message.common.DarkModeSchedule;
import com.group.chat.message.common.MessageUtils;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The rows of the overflow popup: one per visible menu item. The dark mode row also shows the
 * scheduled times while the mode is automatic; tapping a time opens the time picker.
 */
public class MenuListAdapter extends BaseAdapter {
    private final Context context;
    private final BaseContract.Presenter presenter;
    private final List<MenuItem> items = new ArrayList<>();
    private final int width;

    public MenuListAdapter(Context context, BaseContract.Presenter presenter, Menu menu, int width) {
        this.context = context;
        this.presenter = presenter;
        this.width = width;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                items.add(menu.getItem(i));
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MenuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getItemId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItem item = items.get(position);
        View view = LayoutInflater.from(context).inflate(R.layout.menu_dark_mode_item, parent, false);
        view.setMinimumWidth(width);
        ((TextView) view.findViewById(R.id.title_text)).setText(item.getTitle());
        view.setOnClickListener(v -> {
            presenter.onMenuItemClicked(item.getItemId());
            presenter.hideMenuPopUp();
        });

        if (item.getItemId() == R.id.action_dark_mode && presenter instanceof BaseContract.NightModeSettingPresenter
                && ((BaseContract.NightModeSettingPresenter) presenter).getNightMode() == 3) {
            view.findViewById(R.id.automatic_view).setVisibility(View.VISIBLE);
            bindTimes((TextView) view.findViewById(R.id.time_text));
        }
        return view;
    }

    private void bindTimes(TextView timeText) {
        long start = DarkModeSchedule.from(context).getStartTime(false);
        long end = DarkModeSchedule.from(context).getEndTime(false);
        String endText = (DarkModeSchedule.sunsetTime == 0 ? "☾" : "") + DateFormatter.format(new Date(end), "hh:mm a");
        String startText = (DarkModeSchedule.sunriseTime == 0 ? "☀" : "") + DateFormatter.format(new Date(start), "hh:mm a");
        String text = endText + " " + context.getString(R.string.to_text) + " " + startText;
        int color = context instanceof BaseActivity ? ((BaseActivity) context).getPrimaryColor() : 0;
        SpannableString spannable = MessageUtils.buildIconText(context, text, timeText.getTextSize(),
                new String[]{"☾", "☀"}, new int[]{R.drawable.ic_moon, R.drawable.ic_sun}, new int[]{color, color});
        spannable.setSpan(new TimeSpan(true, end, color), 0, endText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int startIndex = text.length() - startText.length();
        spannable.setSpan(new TimeSpan(false, start, color), startIndex, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        timeText.setMovementMethod(LinkMovementMethod.getInstance());
        timeText.setText(spannable);
    }

    private class TimeSpan extends ClickableSpan {
        private final boolean isEnd;
        private final long time;
        private final int color;

        TimeSpan(boolean isEnd, long time, int color) {
            this.isEnd = isEnd;
            this.time = time;
            this.color = color;
        }

        @Override
        public void onClick(View widget) {
            presenter.showTimeAlertFromMenu(isEnd, time);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
        }
    }
}
