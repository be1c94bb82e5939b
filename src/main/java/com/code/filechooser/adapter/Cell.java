/*
 * Holds one entry of the chooser: its File, a URI string, a display title and flags for folder and
 * selection state. The title starts as the file name, or empty when the file is null. Ordering
 * compares last-modified times. The direction comes from the order type stored statically on
 * FileChooserFragment, so every Cell sorts by the settings of the most recently constructed
 * fragment.
 */
package com.code.filechooser.adapter;

import com.code.filechooser.fragment.FileChooserFragment;
import com.code.filechooser.utils.OrderType;

import java.io.File;

public class Cell implements Comparable<Cell> {

    private File file;
    private String uri;
    private boolean selected, folder;
    private String title;


    public Cell(File file, String uri, boolean folder) {
        this.file = file;
        this.uri = uri;
        selected = false;
        title = file != null ? file.getName() : "";
        this.folder = folder;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public String getTitle() {
        return title;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }


    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Sort files by last modified time according to the current order type
     */
    @Override
    public int compareTo(Cell other) {
        // With LATEST_FIRST the operands are swapped, so larger timestamps sort first: times 200
        // and 100 put the 200 cell ahead. Any other order type sorts oldest first.
        if (FileChooserFragment.getOrderType() == OrderType.LATEST_FIRST.ordinal())
            return new Long(other.getFile().lastModified())
                    .compareTo(new Long(getFile().lastModified()));
        else
            return new Long(getFile().lastModified())
                    .compareTo(new Long(other.getFile().lastModified()));
    }

}
