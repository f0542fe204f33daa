// Stand-in for Twitter Kit 3 (com.twitter.sdk.android:twitter-core, not served by any registry): keeps the active session in memory.
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    private T activeSession;

    public T getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(T session) {
        activeSession = session;
    }
}
