/*
 * Immutable value for one message id; NAME is the metric name that MetricsSender writes beside it.
 */
package com.eltenix.push.data.metrics;

/**
 * The "push received" metric of one push message, named by the message's "_k" id.
 */
public class PushReceived {

    public static final String NAME = "pushReceived";
    public final int messageId;

    public PushReceived(int messageId) {
        this.messageId = messageId;
    }
}
