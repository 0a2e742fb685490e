/*
 * Attaches a tile holder's text views and two layout rows to views in its item layout, after the
 * superclass constructor has bound the shared card views.
 */
package com.group.chat.message.presentation.chat;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.group.chat.message.R;

public class MainRecyclerViewAdapter$CalendarViewHolder_ViewBinding extends MainRecyclerViewAdapter$TileViewHolder_ViewBinding {
  public MainRecyclerViewAdapter$CalendarViewHolder_ViewBinding(MainRecyclerViewAdapter.CalendarViewHolder holder,
      View source) {
    super(holder, source);
    holder.calendarTileTitle = Utils.findRequiredViewAsType(source, R.id.tileTitle, "field 'calendarTileTitle'", TextView.class);
    holder.calendarSubTileTitle = Utils.findRequiredViewAsType(source, R.id.tileEvent, "field 'calendarSubTileTitle'", TextView.class);
    // The time field is read from R.id.tileSubtitle and the location field from
    // R.id.tileDescription, so a layout edit to those IDs changes what the holder shows as time
    // and place.
    holder.calendarTileTime = Utils.findRequiredViewAsType(source, R.id.tileSubtitle, "field 'calendarTileTime'", TextView.class);
    holder.calendarTileLocation = Utils.findRequiredViewAsType(source, R.id.tileDescription, "field 'calendarTileLocation'", TextView.class);
    // The two rows are looked up as RelativeLayout, so the layout must declare them as
    // RelativeLayout or a subclass; any other view type makes the typed lookup throw.
    holder.calendarTimeLayout = Utils.findRequiredViewAsType(source, R.id.time_lyt, "field 'calendarTimeLayout'", RelativeLayout.class);
    holder.calendarLocationLayout = Utils.findRequiredViewAsType(source, R.id.location_lyt, "field 'calendarLocationLayout'", RelativeLayout.class);
  }
}
