// Stand-in for the bottom tab strip library's navigation controller: selects tabs, colours them and reports the selection.
package me.majiajie.pagerbottomtabstrip;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.PorterDuff;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class c_2 {

    private final List<LinearLayout> tabs;
    private final List<Integer> checkedColors;
    private final List<Integer> defaultColors = new ArrayList<>();
    private final List<Integer> shown = new ArrayList<>();
    private int selected;
    private OnTabItemSelectedListener listener;

    c_2(List<LinearLayout> tabs, List<Integer> checkedColors, int defaultColor, int selected) {
        this.tabs = tabs;
        this.checkedColors = checkedColors;
        this.selected = selected;
        for (int i = 0; i < tabs.size(); i++) {
            int index = i;
            defaultColors.add(defaultColor);
            shown.add(0);
            tabs.get(i).setOnClickListener(view -> select(index));
            paint(i, false);
        }
    }

    public int getSelected() {
        return selected;
    }

    public int getItemCount() {
        return tabs.size();
    }

    public void a(OnTabItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Colour of tab index while selected. */
    public void a(int index, int color, boolean animate) {
        checkedColors.set(index, color);
        paint(index, animate);
    }

    /** Colour of tab index while not selected. */
    public void b(int index, int color, boolean animate) {
        defaultColors.set(index, color);
        paint(index, animate);
    }

    private void select(int index) {
        int old = selected;
        selected = index;
        paint(old, true);
        paint(index, true);
        if (listener != null && index != old) listener.a(index, old);
    }

    private void paint(int index, boolean animate) {
        int to = index == selected ? checkedColors.get(index) : defaultColors.get(index);
        if (!animate) {
            apply(index, to);
            return;
        }
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), shown.get(index), to);
        animator.setDuration(200);
        animator.addUpdateListener(update -> apply(index, (int) update.getAnimatedValue()));
        animator.start();
    }

    private void apply(int index, int color) {
        shown.set(index, color);
        ((ImageView) tabs.get(index).getChildAt(0)).setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ((TextView) tabs.get(index).getChildAt(1)).setTextColor(color);
    }

    /** The selected tab changed from oldIndex to index. */
    public interface OnTabItemSelectedListener {
        void a(int index, int oldIndex);
    }
}
