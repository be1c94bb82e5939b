package com.code.filechooser.utils;

/**
 * Order of the listed files by last modified time (Cell.compareTo).
 */
public enum OrderType {
    LATEST_FIRST, OLDEST_FIRST
}
