package com.group.chat.message.presentation.messenger;

import com.group.chat.message.domain.entities.persistance.AdEntry;
import com.group.chat.message.presentation.core.BaseContract;

/**
 * The list the presenter updates: thread rows plus at most one ad row at the top.
 */
public interface AdUpdateListener extends BaseContract.AdapterView {
    int getAdItemCount();

    void refreshItem(int position);

    void refreshAdItem(int position);

    void setContextualAd(AdEntry entry);

    void notifyItemChanged(int position);

    void notifyItemInserted(int position);
}
