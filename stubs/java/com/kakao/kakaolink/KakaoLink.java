package com.kakao.kakaolink;

import android.content.Context;

/**
 * Stand-in for KakaoLink, sharing to KakaoTalk (no registry serves it; sharing services are not
 * rebuilt): sendMessage sends nothing and returns.
 */
public class KakaoLink {

    private KakaoLink() {
    }

    public static KakaoLink getKakaoLink(Context context) {
        return new KakaoLink();
    }

    public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
        return new KakaoTalkLinkMessageBuilder();
    }

    public void sendMessage(KakaoTalkLinkMessageBuilder builder, Context context) {
    }
}
