package com.kakao.kakaolink;

import com.kakao.kakaolink.internal.AppActionInfo;

/**
 * Stand-in for the KakaoLink app-button builder (no registry serves it; sharing services are not
 * rebuilt): KakaoLink sends nothing, so the action it builds carries nothing.
 */
public class AppActionBuilder {

    public enum DEVICE_TYPE {
        PHONE
    }

    public static class AppAction {
        private AppAction() {
        }
    }

    public AppActionBuilder setUrl(String url) {
        return this;
    }

    public AppActionBuilder addActionInfo(AppActionInfo actionInfo) {
        return this;
    }

    public AppAction build() {
        return new AppAction();
    }
}
