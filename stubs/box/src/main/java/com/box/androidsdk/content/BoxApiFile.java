// Stand-in for the Box Android SDK (com.box.androidsdk.content), written from this app's callers:
// uploading copies the file into a folder of the storage that BoxApiFolder lists.
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequest;

import java.io.File;
import java.nio.file.Files;

public class BoxApiFile {
    private final BoxSession session;

    public BoxApiFile(BoxSession session) {
        this.session = session;
    }

    /** Copies the file into the folder under its own name; a name already there fails, as on the service. */
    public BoxRequest<BoxFile> getUploadRequest(File file, String folderId) {
        return () -> {
            File root = BoxApiFolder.root(session);
            File target = new File(BoxApiFolder.folder(root, folderId), file.getName());
            Files.copy(file.toPath(), target.toPath());
            return new BoxFile(BoxApiFolder.idOf(root, target), target.getName());
        };
    }
}
