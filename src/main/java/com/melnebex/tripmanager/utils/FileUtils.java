/*
 * Removes the routes directory under internal files storage, depth first.
 */
package com.melnebex.tripmanager.utils;

import android.content.Context;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    /** Deletes the folder of recorded route files. */
    public static void cleanRouteFiles(Context context) {
        deleteRecursively(new File(context.getFilesDir(), "routes"));
    }

    private static void deleteRecursively(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion
        // there; children go first because delete fails on a non-empty directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
