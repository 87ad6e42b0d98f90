package com.kakao.auth;

/**
 * Stand-in for the Kakao SDK entry point (no registry serves it; sign-in services are not
 * rebuilt): init keeps the app's adapter, through which the stand-ins reach the app's context.
 */
public class KakaoSDK {
    private static KakaoAdapter adapter = null;

    public static void init(KakaoAdapter kakaoAdapter) {
        adapter = kakaoAdapter;
    }

    public static KakaoAdapter getAdapter() {
        return adapter;
    }
}
