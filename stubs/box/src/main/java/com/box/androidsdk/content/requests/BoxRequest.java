// Stand-in for the Box Android SDK (com.box.androidsdk.content), written from this app's callers:
// a request to the storage, carried out by send(); it fails while no user is signed in.
package com.box.androidsdk.content.requests;

import java.io.IOException;

public interface BoxRequest<T> {
    T send() throws IOException;
}
