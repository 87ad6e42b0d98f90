package com.kakao.auth;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Kakao sign-in session (no registry serves it; sign-in services are not
 * rebuilt): open() signs in at once and tells each registered callback; close() signs out and
 * keeps the callbacks. No sign-in is kept between runs, so nothing opens implicitly.
 */
public class Session {
    private static final Session currentSession = new Session();

    private final List<ISessionCallback> callbacks = new ArrayList<ISessionCallback>();
    private boolean opened = false;

    public static Session getCurrentSession() {
        return currentSession;
    }

    public synchronized void addCallback(ISessionCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    public boolean checkAndImplicitOpen() {
        return opened;
    }

    /** Opens the session, as the login button's sign-in does. */
    public void open() {
        List<ISessionCallback> toCall;
        synchronized (this) {
            opened = true;
            toCall = new ArrayList<ISessionCallback>(callbacks);
        }
        for (ISessionCallback callback : toCall) {
            callback.onSessionOpened();
        }
    }

    public boolean isOpened() {
        return opened;
    }

    public void close() {
        opened = false;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
