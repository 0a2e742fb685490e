// Stand-in for the bottom tab strip library's navigation view: a row of icon-and-title tabs built through its builder.
package me.majiajie.pagerbottomtabstrip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PageNavigationView extends LinearLayout {

    public PageNavigationView(Context context) {
        this(context, null);
    }

    public PageNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public c_2 a() {
        return new c_2();
    }

    /** Builds the tabs. */
    public class c_2 {

        private final List<LinearLayout> tabs = new ArrayList<>();
        private final List<Integer> checkedColors = new ArrayList<>();
        private int defaultColor = 0xFF757575;
        private int selected;

        /** Adds a tab; checked makes it the one selected at first. */
        public c_2 a(int icon, String title, int checkedColor, boolean checked) {
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            ImageView image = new ImageView(getContext());
            image.setImageResource(icon);
            tab.addView(image);
            TextView text = new TextView(getContext());
            text.setText(title);
            tab.addView(text);
            if (checked) selected = tabs.size();
            tabs.add(tab);
            checkedColors.add(checkedColor);
            return this;
        }

        /** Colour of the tabs that are not selected. */
        public c_2 a(int color) {
            defaultColor = color;
            return this;
        }

        public me.majiajie.pagerbottomtabstrip.c_2 a() {
            removeAllViews();
            for (LinearLayout tab : tabs) addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            return new me.majiajie.pagerbottomtabstrip.c_2(tabs, checkedColors, defaultColor, selected);
        }
    }
}
