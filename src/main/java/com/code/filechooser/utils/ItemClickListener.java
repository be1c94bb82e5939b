package com.code.filechooser.utils;

import android.view.View;

/**
 * Click on a cell of the chooser, with the cell's position in the adapter.
 */
public interface ItemClickListener {
    void OnItemClick(View view, int position);
}
