package com.hd.best.tikitoki.cs.xmatedownloader;

import android.support.v4.content.FileProvider;

/**
 * Declares no members; all behavior comes from FileProvider.
 */
public class GenericFileProviderv extends FileProvider {
}
