package com.calmeria.rd.kiosk.engine.netcore;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** The /sdcard paths are real here: remembers what was there and deletes what a test added. */
public class Sdcard {
    private final Set<String> before = new HashSet<>();

    public Sdcard() {
        walk(new File("/sdcard"), false);
    }

    private void walk(File file, boolean delete) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) walk(child, delete);
        if (!delete) {
            if (file.exists()) before.add(file.getPath());
        } else if (!before.contains(file.getPath())) {
            file.delete();
        }
    }

    public void clean() {
        walk(new File("/sdcard"), true);
    }
}
