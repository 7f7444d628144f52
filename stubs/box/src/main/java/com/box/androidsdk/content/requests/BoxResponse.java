// Stand-in for the Box Android SDK (com.box.androidsdk.content), written from this app's callers:
// the result a finished task hands its listeners.
package com.box.androidsdk.content.requests;

public class BoxResponse<E> {
    private final E result;

    public BoxResponse(E result) {
        this.result = result;
    }

    public E getResult() {
        return result;
    }
}
