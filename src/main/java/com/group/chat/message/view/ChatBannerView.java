package com.group.chat.message.view;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.group.chat.message.R;
import com.group.chat.message.domain.entities.Sim;
import com.group.chat.message.presentation.chat.SimChooserListener;

/**
 * SIM chooser shown above the send button when the phone has more than one SIM.
 */
public class ChatBannerView {

    private final View parent;
    private final SimChooserListener listener;
    private PopupWindow popup;

    public ChatBannerView(View parent, SimChooserListener listener) {
        this.parent = parent;
        this.listener = listener;
    }

    /** Lists the SIMs in a popup centred on the x of where, its bottom at the y of where. */
    public void show(Activity activity, Sim[] sims, Point where) {
        dismiss();
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(ContextCompat.getColor(activity, R.color.theme_background));
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < sims.length; i++) {
            final Sim sim = sims[i];
            TextView item = new TextView(activity);
            item.setText(activity.getString(R.string.sim_label, i + 1));
            item.setPadding(padding * 2, padding, padding * 2, padding);
            item.setOnClickListener(v -> {
                listener.onSimSelected(sim);
                dismiss();
            });
            list.addView(item);
        }
        list.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(listener::onDismiss);
        popup.showAtLocation(parent, Gravity.NO_GRAVITY, where.x - list.getMeasuredWidth() / 2,
                where.y - list.getMeasuredHeight());
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void dismiss() {
        if (isShowing()) popup.dismiss();
    }
}
