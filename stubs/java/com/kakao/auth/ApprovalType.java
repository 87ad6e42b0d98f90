package com.kakao.auth;

/** Stand-in for the Kakao SDK's approval type (no registry serves it). */
public enum ApprovalType {
    INDIVIDUAL
}
