package com.kakao.kakaostory.response.model;

/** Stand-in for a posted KakaoStory entry, handed to StoryResponseCallback.onSuccess. */
public class MyStoryInfo {
    private final String id;

    public MyStoryInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
