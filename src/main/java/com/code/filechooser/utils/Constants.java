package com.code.filechooser.utils;

/**
 * Constants of the file chooser.
 */
public class Constants {

    /**
     * Kind of file the chooser lists; each maps to a MediaStore collection (FileChooserBuilder).
     */
    public enum Type {
        IMAGE, VIDEO, AUDIO, FILE
    }
}
