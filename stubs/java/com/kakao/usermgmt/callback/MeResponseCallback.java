/*
 * The outcomes UserManagement.requestMe reports; the UserManagement stub here calls only
 * onSuccess.
 */
package com.kakao.usermgmt.callback;

import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.response.model.UserProfile;

/** Stand-in for the Kakao SDK's answer to UserManagement.requestMe. */
public abstract class MeResponseCallback {
    public abstract void onFailure(ErrorResult errorResult);

    public abstract void onSessionClosed(ErrorResult errorResult);

    public abstract void onNotSignedUp();

    public abstract void onSuccess(UserProfile userProfile);
}
