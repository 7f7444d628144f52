// Stand-in for the Box Android SDK (com.box.androidsdk.content), written from this app's callers:
// a task that completes with a BoxResponse and then tells its listeners, added before or after that.
package com.box.androidsdk.content;

import com.box.androidsdk.content.requests.BoxResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class BoxFutureTask<E> extends FutureTask<BoxResponse<E>> {

    public interface OnCompletedListener<E> {
        void onCompleted(BoxResponse<E> response);
    }

    private final List<OnCompletedListener<E>> listeners = new ArrayList<>();

    public BoxFutureTask(Callable<BoxResponse<E>> work) {
        super(work);
    }

    public void addOnCompletedListener(OnCompletedListener<E> listener) {
        synchronized (listeners) {
            if (!isDone()) {
                listeners.add(listener);
                return;
            }
        }
        listener.onCompleted(response());
    }

    @Override
    protected void done() {
        List<OnCompletedListener<E>> waiting;
        synchronized (listeners) {
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnCompletedListener<E> listener : waiting) listener.onCompleted(response());
    }

    private BoxResponse<E> response() {
        try {
            return get();
        } catch (InterruptedException | ExecutionException e) {
            throw new RuntimeException(e);
        }
    }
}
