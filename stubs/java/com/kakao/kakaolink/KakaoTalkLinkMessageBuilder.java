package com.kakao.kakaolink;

/** Stand-in for the KakaoLink message builder (no registry serves it): KakaoLink sends nothing. */
public class KakaoTalkLinkMessageBuilder {

    KakaoTalkLinkMessageBuilder() {
    }

    public KakaoTalkLinkMessageBuilder addText(String text) {
        return this;
    }

    public KakaoTalkLinkMessageBuilder addAppButton(String text, AppActionBuilder.AppAction action) {
        return this;
    }

    public KakaoTalkLinkMessageBuilder addImage(String imageUrl, int width, int height) {
        return this;
    }
}
