package com.kakao.auth;

/** Stand-in for the Kakao SDK's session settings, given by the app's KakaoAdapter. */
public interface ISessionConfig {
    AuthType[] getAuthTypes();

    boolean isUsingWebviewTimer();

    ApprovalType getApprovalType();

    boolean isSaveFormData();
}
