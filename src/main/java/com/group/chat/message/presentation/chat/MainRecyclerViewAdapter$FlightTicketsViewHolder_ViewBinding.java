/*
 * Binds a tile holder's title, route label, price label and description to views from its item
 * layout, after the superclass has bound the shared card views.
 */
package com.group.chat.message.presentation.chat;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.group.chat.message.R;

public class MainRecyclerViewAdapter$FlightTicketsViewHolder_ViewBinding extends MainRecyclerViewAdapter$TileViewHolder_ViewBinding {
  public MainRecyclerViewAdapter$FlightTicketsViewHolder_ViewBinding(MainRecyclerViewAdapter.FlightTicketsViewHolder holder,
      View source) {
    super(holder, source);
    holder.flightTicketsTitle = Utils.findRequiredViewAsType(source, R.id.tileTitle, "field 'flightTicketsTitle'", TextView.class);
    // The route and price labels use IDs no other holder here binds, R.id.airportsCitiesLabel and
    // R.id.flightPrice rather than the shared R.id.price, so this holder's layout must define
    // both.
    holder.flightTicketsCitiesLabel = Utils.findRequiredViewAsType(source, R.id.airportsCitiesLabel, "field 'flightTicketsCitiesLabel'", TextView.class);
    holder.flightTicketsPriceLabel = Utils.findRequiredViewAsType(source, R.id.flightPrice, "field 'flightTicketsPriceLabel'", TextView.class);
    holder.flightTicketsDescription = Utils.findRequiredViewAsType(source, R.id.tileDescription, "field 'flightTicketsDescription'", TextView.class);
  }
}
