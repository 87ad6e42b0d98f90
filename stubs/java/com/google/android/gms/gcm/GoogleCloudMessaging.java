package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google Cloud Messaging (no registry serves it; push services are not rebuilt):
 * it reads a pushed intent's type, a c2dm RECEIVE intent being a message.
 */
public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static GoogleCloudMessaging instance = null;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /** MESSAGE_TYPE_MESSAGE for a c2dm RECEIVE intent, null for any other. */
    public String getMessageType(Intent intent) {
        if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
            return MESSAGE_TYPE_MESSAGE;
        }
        return null;
    }
}
