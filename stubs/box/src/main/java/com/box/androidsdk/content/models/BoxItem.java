// Stand-in for the Box Android SDK (com.box.androidsdk.content), written from this app's callers:
// a file or folder of the storage; its id is its path under the user's root ("0" is the root).
package com.box.androidsdk.content.models;

public class BoxItem {
    private final String id;
    private final String name;
    private final String type;

    public BoxItem(String id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** "folder" or "file". */
    public String getType() {
        return type;
    }
}
