package com.code.filechooser;

import com.code.filechooser.adapter.Cell;

import java.util.ArrayList;

/**
 * Callback notified when files are selected and when the selection is completed.
 */
public interface OnCompleteCallback {

    /**
     * Receives the shared selection list when Done is pressed.
     */
    void callback(ArrayList<Cell> files);
    /**
     * Fires after every file click, before any completion.
     */
    void onSelected();

}
