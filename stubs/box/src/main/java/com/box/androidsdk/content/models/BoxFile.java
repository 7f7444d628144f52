// Stand-in for the Box Android SDK (com.box.androidsdk.content), written from this app's callers:
// a file of the storage.
package com.box.androidsdk.content.models;

public class BoxFile extends BoxItem {
    public BoxFile(String id, String name) {
        super(id, name, "file");
    }
}
