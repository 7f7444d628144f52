// Stand-in for the Box Android SDK (com.box.androidsdk.content), written from this app's callers:
// a task that completes with a BoxResponse. The stand-in's sign-in and logout run it before handing it out,
// so a listener hears the result as soon as it is added.
package com.box.androidsdk.content;

import com.box.androidsdk.content.requests.BoxResponse;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class BoxFutureTask<E> extends FutureTask<BoxResponse<E>> {

    public interface OnCompletedListener<E> {
        void onCompleted(BoxResponse<E> response);
    }

    public BoxFutureTask(Callable<BoxResponse<E>> work) {
        super(work);
    }

    public void addOnCompletedListener(OnCompletedListener<E> listener) {
        try {
            // The SDK calls its listeners only when the task finishes. This stub instead calls
            // get() at once, which blocks until the task has run.
            listener.onCompleted(get());
        } catch (InterruptedException | ExecutionException e) {
            throw new RuntimeException(e);
        }
    }
}
