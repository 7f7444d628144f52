// Stand-in for the Box Android SDK (com.box.androidsdk.content), written from this app's callers:
// the signed-in user, of whom the app reads the id.
package com.box.androidsdk.content.models;

public class BoxUser {
    private final String id;

    public BoxUser(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
