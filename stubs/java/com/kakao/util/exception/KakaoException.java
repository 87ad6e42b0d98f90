package com.kakao.util.exception;

/** Stand-in for the Kakao SDK's exception type, handed to ISessionCallback.onSessionOpenFailed. */
public class KakaoException extends RuntimeException {
}
