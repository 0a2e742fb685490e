// Stand-in for the chatkit fork's message model (commons.models IMessage) with its card and status enums.
package com.stfalcon.chatkit.commons.e;

import java.util.Date;

public interface b_2 {

    String getId();

    String getText();

    d_2 getUser();

    Date getCreatedAt();

    /** Magic-card state of a message. */
    enum a_2 {
        NO_MC,
        DEFAULT,
        MC_LOCAL
    }

    /** Delivery state of a message. */
    enum b_3 {
        IN_PROGRESS,
        FAILED,
        SCHEDULED,
        NONE,
        SENT,
        DELIVERED,
        READ
    }
}
