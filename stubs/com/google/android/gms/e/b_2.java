// Stand-in for the Play Services Task on-failure listener (not served here).
package com.google.android.gms.e;

public interface b_2 {

    void a(Exception e);
}
