// Stand-in for the Play Services Task listener-entry interface (an internal of the library): an
// entry told that its task has completed.
package com.google.android.gms.e;

import com.google.android.gms.tasks.Task;

interface ListenerEntry<TResult> {

    void onComplete(Task<TResult> task);
}
