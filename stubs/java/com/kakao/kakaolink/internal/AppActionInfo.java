package com.kakao.kakaolink.internal;

import com.kakao.kakaolink.AppActionBuilder;

/** Stand-in for a KakaoLink app action (no registry serves it): KakaoLink sends nothing. */
public class AppActionInfo {

    public enum ACTION_INFO_OS {
        ANDROID
    }

    public AppActionInfo(ACTION_INFO_OS os, AppActionBuilder.DEVICE_TYPE deviceType,
                         String executeUrl, String marketParam) {
    }
}
