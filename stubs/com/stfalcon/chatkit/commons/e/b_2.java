// Stand-in for the chat UI library's (chatkit fork) message model: what every list row shows.
package com.stfalcon.chatkit.commons.e;

import java.util.Date;

public interface b_2 {

    String getId();

    String getText();

    d_2 getUser();

    Date getCreatedAt();

    b_3 getStatus();

    /** Whether a message gets a magic card, and where its card comes from. */
    enum a_2 { NO_MC, DEFAULT, MC_LOCAL }

    /** Delivery state of a message. */
    enum b_3 { NONE, IN_PROGRESS, SENT, DELIVERED, READ, FAILED, SCHEDULED }
}
