// Stand-in for the Box Android SDK (com.box.androidsdk.content), written from this app's callers:
// the sign-in of a local user, kept in SharedPreferences so that every new session sees it.
package com.box.androidsdk.content.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.box.androidsdk.content.BoxFutureTask;
import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.requests.BoxResponse;

import java.util.UUID;

public class BoxSession {
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_SIGNED_IN = "signed_in";

    private final Context context;
    private final SharedPreferences prefs;
    private BoxAuthentication.AuthListener listener;

    public BoxSession(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("box_session", Context.MODE_PRIVATE);
    }

    /** The app's context: by default the storage keeps the user's folders under its files. */
    public Context getApplicationContext() {
        return context;
    }

    public void setSessionAuthListener(BoxAuthentication.AuthListener listener) {
        this.listener = listener;
    }

    /** The stored sign-in; its user is null while nobody is signed in. */
    public BoxAuthentication.BoxAuthenticationInfo getAuthInfo() {
        String id = prefs.getBoolean(KEY_SIGNED_IN, false) ? prefs.getString(KEY_USER_ID, null) : null;
        return new BoxAuthentication.BoxAuthenticationInfo(id == null ? null : new BoxUser(id));
    }

    /** Signs the local user in at once; its id is made on the first sign-in and kept after a logout. */
    public BoxFutureTask<BoxSession> authenticate() {
        BoxFutureTask<BoxSession> task = new BoxFutureTask<>(() -> {
            String id = prefs.getString(KEY_USER_ID, null);
            prefs.edit().putString(KEY_USER_ID, id != null ? id : UUID.randomUUID().toString())
                    .putBoolean(KEY_SIGNED_IN, true).apply();
            return new BoxResponse<>(this);
        });
        // Runs the sign-in at once on the calling thread, so it is finished on return; the Box SDK
        // runs it in the background.
        task.run();
        if (listener != null) listener.onAuthCreated(getAuthInfo());
        return task;
    }

    public BoxFutureTask<BoxSession> logout() {
        BoxAuthentication.BoxAuthenticationInfo info = getAuthInfo();
        BoxFutureTask<BoxSession> task = new BoxFutureTask<>(() -> {
            prefs.edit().putBoolean(KEY_SIGNED_IN, false).apply();
            return new BoxResponse<>(this);
        });
        task.run();
        if (listener != null) listener.onLoggedOut(info, null);
        return task;
    }
}
