/*
 * Immutable outcome of a feedback call: whether it succeeded and a message describing it.
 */
package com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.dto;

public class FeedbackResult {
    private final boolean success;
    private final String message;

    public FeedbackResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "FeedbackResult{" +
                "success=" + success +
                ", message='" + message + '\'' +
                '}';
    }
}
