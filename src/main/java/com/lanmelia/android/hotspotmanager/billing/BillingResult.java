package com.lanmelia.android.hotspotmanager.billing;

/**
 * Represents the result of an in-app billing operation: a response code plus a human-readable message.
 */
public final class BillingResult {
 int code;
 String message;

    public BillingResult(final int response, final String message) {
        code = response;
        // A blank message is replaced by the code's description; otherwise it becomes "text
        // (response: description)".
        if (message == null || message.trim().length() == 0) {
            this.message = IabResults.getResponseDesc(response);
        }else {
            this.message = message + " (response: " + IabResults.getResponseDesc(response) + ")";
        }
    }
    /**
     * Only code 0 counts as success.
     */
    public final boolean isSuccess() { return code == 0; }
    public final boolean isFailure() { return !isSuccess(); }
    @Override
 public final String toString() {
  return "IabResult: " + message;
 }
}
