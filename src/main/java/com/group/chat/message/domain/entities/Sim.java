package com.group.chat.message.domain.entities;

/**
 * An active SIM the user can send from, by its subscription id.
 */
public class Sim {

    private final int subscriptionId;

    public Sim(int subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public int getSubscriptionId() {
        return subscriptionId;
    }
}
