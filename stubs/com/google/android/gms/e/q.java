// Stand-in for the Play Services Task listener-entry interface (not served here): an entry told
// that its task has completed.
package com.google.android.gms.e;

interface q<TResult> {

    void a(e<TResult> task);
}
