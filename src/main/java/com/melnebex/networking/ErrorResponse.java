/*
 * Pairs the error code and message that Login reads from the body of a non-200 reply.
 */
package com.melnebex.networking;

/** The backend's error body. */
public class ErrorResponse {
    private final String code;
    private final String message;

    public ErrorResponse(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
