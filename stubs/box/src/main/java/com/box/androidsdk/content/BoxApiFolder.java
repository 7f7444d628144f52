// Stand-in for the Box Android SDK (com.box.androidsdk.content), written from this app's callers:
// the storage is a folder tree on this machine: the System property box.root, else
// <app files>/box/<user id>. An item's id is its path under that root; "0" is the root itself.
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxListItems;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.models.BoxUser;
import com.box.androidsdk.content.requests.BoxRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class BoxApiFolder {
    private final BoxSession session;

    public BoxApiFolder(BoxSession session) {
        this.session = session;
    }

    /** Lists the folder's items, folders first, each group by name. */
    public BoxRequest<BoxListItems> getItemsRequest(String id) {
        return () -> {
            File root = root(session);
            File[] children = folder(root, id).listFiles();
            if (children == null) throw new FileNotFoundException("No Box folder " + id);
            Arrays.sort(children, Comparator.comparing((File f) -> !f.isDirectory()).thenComparing(File::getName));
            List<BoxItem> items = new ArrayList<>();
            for (File child : children)
                items.add(child.isDirectory() ? new BoxItem(idOf(root, child), child.getName(), "folder")
                        : new BoxFile(idOf(root, child), child.getName()));
            return new BoxListItems(items);
        };
    }

    /** The signed-in user's root folder, made if missing; with nobody signed in a request fails here. */
    static File root(BoxSession session) {
        BoxUser user = session.getAuthInfo().getUser();
        if (user == null) throw new IllegalStateException("No Box user is signed in");
        String setting = System.getProperty("box.root");
        File root = setting != null ? new File(setting)
                : new File(session.getApplicationContext().getFilesDir(), "box/" + user.getId());
        root.mkdirs();
        return root;
    }

    static File folder(File root, String id) {
        return "0".equals(id) ? root : new File(root, id);
    }

    static String idOf(File root, File item) {
        return root.toPath().relativize(item.toPath()).toString();
    }
}
