package com.group.chat.message.presentation.chat;

import com.group.chat.message.domain.entities.Sim;

/**
 * Told by the SIM chooser which SIM was picked, and when the chooser closed.
 */
public interface SimChooserListener {
    void onSimSelected(Sim sim);

    void onDismiss();
}
