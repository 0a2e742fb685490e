/*
 * Shrinks each carousel child by its distance from the center position and shifts it along the
 * layout's orientation. The layout library calls transformChild after layout, and the returned
 * scale and translation go to that child.
 */
package com.group.chat.message.presentation.chatpreference;

import android.view.View;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.ItemTransformation;

public class CarouselItemTransformer implements CarouselLayoutManager.PostLayoutListener {

  @Override
  public ItemTransformation transformChild(final View child, final float itemPositionToCenterDistance,
      int orientation) {
    float scale = 1f;
    if (itemPositionToCenterDistance != 0) {
      // Scale falls off geometrically with distance. Distance 1 gives 0.9 and distance 2 gives
      // 0.81. Distance -1 also gives 0.9, because the absolute value is used.
      scale = (float) Math.pow(0.9, Math.abs(itemPositionToCenterDistance));
    }

    float dx = 0;
    float dy = 0;

    if (CarouselLayoutManager.VERTICAL == orientation) {
      float childHeight = child.getMeasuredHeight();
      // Shifts by half the height the child lost, signed like the distance. A 100-pixel child at
      // distance 1 gets dy = 0.1 * 100 / 2 = 5.
      dy = (1f - scale) * childHeight / 2f * Math.signum(itemPositionToCenterDistance);
    } else {
      float childWidth = child.getMeasuredWidth();
      dx = (1f - scale) * childWidth / 2f * Math.signum(itemPositionToCenterDistance);
    }

    return new ItemTransformation(
        scale,
        scale,
        dx,
        dy
    );
  }
}
