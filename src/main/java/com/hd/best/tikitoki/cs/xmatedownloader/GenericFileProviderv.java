package com.hd.best.tikitoki.cs.xmatedownloader;

import android.support.v4.b.b_2;

/**
 * Declares no members; all behavior comes from b_2.
 */
public class GenericFileProviderv extends b_2 {
}
