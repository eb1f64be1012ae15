/*
 * Wraps a BillingResult so that billing failures can be thrown and caught. The exception's message
 * is the result's message, which BillingResult builds from the response description alone when the
 * given message is blank.
 */
package com.lanmelia.android.hotspotmanager.billing;

/**
 * Exception thrown when something went wrong with in-app billing.
 * Carries the associated BillingResult.
 */
public final class ResultException extends Exception {
    BillingResult result;

    private ResultException(final BillingResult result) { this(result, null); }

    public ResultException(final int response, final String message) { this(new BillingResult(response, message)); }

    private ResultException(final BillingResult result, final Exception cause) { super(result.message, cause); this.result = result; }

    public ResultException(final int response, final String message, final Exception cause) { this(new BillingResult(response, message), cause); }
}
