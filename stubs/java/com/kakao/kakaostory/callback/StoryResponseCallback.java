package com.kakao.kakaostory.callback;

import com.kakao.network.ErrorResult;

/** Stand-in for the KakaoStory service's answer to a post. */
public abstract class StoryResponseCallback<T> {
    public abstract void onSuccess(T result);

    public abstract void onSessionClosed(ErrorResult errorResult);

    public abstract void onNotKakaoStoryUser();

    public abstract void onNotSignedUp();
}
