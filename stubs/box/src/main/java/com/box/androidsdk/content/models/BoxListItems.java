// Stand-in for the Box Android SDK (com.box.androidsdk.content), written from this app's callers:
// the items of one folder.
package com.box.androidsdk.content.models;

import java.util.Iterator;
import java.util.List;

public class BoxListItems implements Iterable<BoxItem> {
    private final List<BoxItem> items;

    public BoxListItems(List<BoxItem> items) {
        this.items = items;
    }

    @Override
    public Iterator<BoxItem> iterator() {
        return items.iterator();
    }
}
