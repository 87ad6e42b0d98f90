package com.kakao.auth;

/** Stand-in for the Kakao SDK's sign-in types (no registry serves it). */
public enum AuthType {
    KAKAO_LOGIN_ALL
}
