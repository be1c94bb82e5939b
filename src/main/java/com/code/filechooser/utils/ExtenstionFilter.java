package com.code.filechooser.utils;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Accepts folders and the files whose name ends with one of the extensions. No extensions (null or
 * empty) accept every file.
 */
public class ExtenstionFilter implements FileFilter {

    private final String[] extensions;

    public ExtenstionFilter(String[] extensions) {
        this.extensions = extensions;
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory() || extensions == null || extensions.length == 0)
            return true;
        String name = file.getName().toLowerCase(Locale.US);
        for (String extension : extensions) {
            if (extension != null && name.endsWith(extension.toLowerCase(Locale.US)))
                return true;
        }
        return false;
    }
}
