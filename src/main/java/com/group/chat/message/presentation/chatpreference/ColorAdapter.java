package com.group.chat.message.presentation.chatpreference;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.group.chat.message.R;

/**
 * Colour carousel of one colour slot. For the background, position 0 is "no colour" and position n
 * is palette colour n - 1. For the other slots, position 0 opens the free picker, position 1 is
 * the default and position n > 1 is palette colour n - 2.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {

  private static final int[] PALETTE = {
      0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5, 0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4,
      0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800, 0xFFFF5722,
      0xFF795548, 0xFF9E9E9E, 0xFF607D8B, 0xFF212121, 0xFFFAFAFA
  };

  private final ChatPreferencePresenter presenter;
  private final ThemeColorType type;
  private final int offset;
  private int selectedPosition;

  public ColorAdapter(ChatPreferencePresenter presenter, ThemeColorType type) {
    this.presenter = presenter;
    this.type = type;
    this.offset = type == ThemeColorType.BACKGROUND ? 1 : 2;
    this.selectedPosition = offset - 1;
    refreshSelection();
  }

  public int getColorAt(Context context, int index) {
    return PALETTE[index];
  }

  public int getSelectedPosition() {
    return selectedPosition;
  }

  /**
   * Selects the entry of the slot's current colour: unset selects "no colour" or the default, a
   * palette colour its entry. Another colour selects the picker entry, and leaves the background
   * selection as it was.
   */
  public void refreshSelection() {
    int color = currentColor();
    if (color == 0) {
      selectedPosition = offset - 1;
    } else {
      int index = indexOf(color);
      if (index >= 0) {
        selectedPosition = index + offset;
      } else if (type != ThemeColorType.BACKGROUND) {
        selectedPosition = 0;
      }
    }
    notifyDataSetChanged();
  }

  private int currentColor() {
    switch (type) {
      case PRIMARY:
        return presenter.getThemeColorValue();
      case ACCENT:
        return presenter.getPrimaryColorValue();
      case SENT_BUBBLE:
        return presenter.getSentBubbleColorValue();
      case RECEIVED_BUBBLE:
        return presenter.getReceivedBubbleColorValue();
      default:
        return presenter.getBackgroundColorValue();
    }
  }

  private String defaultColor() {
    switch (type) {
      case PRIMARY:
        return presenter.getThemeColor();
      case ACCENT:
        return presenter.getPrimaryColor();
      case SENT_BUBBLE:
        return presenter.getSentBubbleColor();
      default:
        return presenter.getReceivedBubbleColor();
    }
  }

  private static int indexOf(int color) {
    for (int i = 0; i < PALETTE.length; i++) {
      if ((PALETTE[i] & 0xFFFFFF) == (color & 0xFFFFFF)) {
        return i;
      }
    }
    return -1;
  }

  @Override public int getItemCount() {
    return PALETTE.length + offset;
  }

  @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new ViewHolder(LayoutInflater.from(parent.getContext())
        .inflate(R.layout.row_color, parent, false));
  }

  @Override public void onBindViewHolder(ViewHolder holder, int position) {
    String label = "";
    if (position >= offset) {
      holder.colorView.setBackgroundColor(PALETTE[position - offset]);
    } else if (position == 1) {
      holder.colorView.setBackgroundColor(Color.parseColor(defaultColor()));
    } else {
      holder.colorView.setBackgroundColor(Color.TRANSPARENT);
      label = type == ThemeColorType.BACKGROUND ? "-" : "+";
    }
    holder.colorText.setText(position == selectedPosition ? "\u2713" : label);
    holder.itemView.setOnClickListener(view -> {
      // The picker entry opens the free picker; any other entry is centred, which selects it.
      if (position == 0 && type != ThemeColorType.BACKGROUND) {
        presenter.applyColorFor(type, position);
      } else {
        presenter.applyColor(position, type);
      }
    });
  }

  static class ViewHolder extends RecyclerView.ViewHolder {
    final View colorView;
    final TextView colorText;

    ViewHolder(View itemView) {
      super(itemView);
      colorView = itemView.findViewById(R.id.color_view);
      colorText = itemView.findViewById(R.id.color_text);
    }
  }
}
