// Stand-in for the Play Services Task listener queue (not served here): entries wait here until
// the task completes; each is then handed the task once and the queue is emptied.
package com.google.android.gms.e;

import java.util.ArrayList;
import java.util.List;

final class p<TResult> {
    private final Object a = new Object();
    private List<q<TResult>> b = new ArrayList<>();

    void a(q<TResult> entry) {
        synchronized (a) {
            b.add(entry);
        }
    }

    // hands the completed task to every queued entry, outside the lock
    void a(e<TResult> task) {
        List<q<TResult>> entries;
        synchronized (a) {
            if (b.isEmpty()) {
                return;
            }
            entries = b;
            b = new ArrayList<>();
        }
        for (q<TResult> entry : entries) {
            entry.a(task);
        }
    }
}
