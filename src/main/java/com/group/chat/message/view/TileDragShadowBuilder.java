package com.group.chat.message.view;

import android.graphics.Point;
import android.view.View;

/**
 * The drag shadow of a tile, held at the point where the finger touched it.
 */
public class TileDragShadowBuilder extends View.DragShadowBuilder {

    private final int touchX;
    private final int touchY;

    public TileDragShadowBuilder(View view, int touchX, int touchY) {
        super(view);
        this.touchX = touchX;
        this.touchY = touchY;
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint);
        outShadowTouchPoint.set(Math.max(0, Math.min(touchX, outShadowSize.x)), Math.max(0, Math.min(touchY, outShadowSize.y)));
    }
}
