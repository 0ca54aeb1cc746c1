/*
 * Supplies the fixed default error-report endpoint, built from a base address with a version path
 * appended.
 */
package com.nornera.android.core.network;

public final class ErrorEndpoints {

    private static final String DEFAULT_ENDPOINT_URL = "https://sdk-errors.vendor.example";

    private ErrorEndpoints() {
    }

    public static Endpoint defaultEndpoint() {
        // Each call returns a new Endpoint rather than a shared one.
        return new Endpoint(1, DEFAULT_ENDPOINT_URL + "/v1");
    }
}
