package com.kakao.kakaostory;

import com.kakao.kakaostory.callback.StoryResponseCallback;
import com.kakao.kakaostory.response.model.MyStoryInfo;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the KakaoStory service (no registry serves it; sharing services are not rebuilt):
 * a photo post sends nothing and answers success with a newly made story id.
 */
public class KakaoStoryService {

    public static void requestPostPhoto(StoryResponseCallback<MyStoryInfo> callback, List<File> files,
                                        String content) {
        String user = UUID.randomUUID().toString().substring(0, 8);
        callback.onSuccess(new MyStoryInfo(user + "." + System.currentTimeMillis()));
    }
}
