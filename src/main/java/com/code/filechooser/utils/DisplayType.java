package com.code.filechooser.utils;

/**
 * How the chooser lays out its cells; the builder and the adapter pass the ordinal around.
 */
public enum DisplayType {
    GRIDVIEW, LISTVIEW, MIXED_VIEW
}
