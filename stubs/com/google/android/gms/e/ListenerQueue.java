// Stand-in for the Play Services Task listener queue (an internal of the library): entries wait
// here until the task completes; each is then handed the task once and the queue is emptied.
package com.google.android.gms.e;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

final class ListenerQueue<TResult> {
    private final Object lock = new Object();
    private List<ListenerEntry<TResult>> entries = new ArrayList<>();

    void add(ListenerEntry<TResult> entry) {
        synchronized (lock) {
            entries.add(entry);
        }
    }

    // hands the completed task to every queued entry, outside the lock
    void flush(Task<TResult> task) {
        List<ListenerEntry<TResult>> queued;
        synchronized (lock) {
            if (entries.isEmpty()) {
                return;
            }
            queued = entries;
            entries = new ArrayList<>();
        }
        for (ListenerEntry<TResult> entry : queued) {
            entry.onComplete(task);
        }
    }
}
