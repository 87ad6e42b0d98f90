package com.kakao.auth;

/** Stand-in for the Kakao SDK's adapter, which the app hands to KakaoSDK.init. */
public abstract class KakaoAdapter {
    public abstract ISessionConfig getSessionConfig();

    public abstract IApplicationConfig getApplicationConfig();
}
