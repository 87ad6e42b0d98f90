package com.kakao.network;

/** Stand-in for the Kakao SDK's error result, handed to the response callbacks' failures. */
public class ErrorResult {
    private final String errorMessage;

    public ErrorResult(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
