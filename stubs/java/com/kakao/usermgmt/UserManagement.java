package com.kakao.usermgmt;

import android.content.Context;
import android.content.SharedPreferences;

import com.kakao.auth.KakaoSDK;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

import java.util.Random;

/**
 * Stand-in for the Kakao user service (no registry serves it; sign-in services are not rebuilt):
 * the signed-in user is this device's own, with an id made once and kept in its preferences.
 */
public class UserManagement {
    private static final String PREFS = "kakao_user_stand_in";
    private static final String KEY_USER_ID = "user_id";
    private static final String NICKNAME = "카카오 사용자";

    public static void requestMe(MeResponseCallback callback) {
        callback.onSuccess(new UserProfile(userId(), NICKNAME));
    }

    public static void requestUnlink(UnLinkResponseCallback callback) {
        callback.onSuccess(userId());
    }

    private static synchronized long userId() {
        Context context = KakaoSDK.getAdapter().getApplicationConfig().getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long id = prefs.getLong(KEY_USER_ID, 0);
        if (id == 0) {
            id = 1 + new Random().nextInt(Integer.MAX_VALUE);
            prefs.edit().putLong(KEY_USER_ID, id).commit();
        }
        return id;
    }
}
