package com.kakao.auth;

import android.app.Activity;
import android.content.Context;

/** Stand-in for the Kakao SDK's application settings, given by the app's KakaoAdapter. */
public interface IApplicationConfig {
    Activity getTopActivity();

    Context getApplicationContext();
}
