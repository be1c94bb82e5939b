package com.code.filechooser.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.code.filechooser.R;

/**
 * Settings of a FileChooserFragment, set with chained calls. The fragment copies them once when it
 * is built.
 */
public class FileChooserBuilder {

    private Context context;
    private String packageName;
    private String[] extensions;
    private int displayType = DisplayType.GRIDVIEW.ordinal();
    private int orderType = OrderType.LATEST_FIRST.ordinal();
    private int stubThumbDrawable = android.R.drawable.ic_menu_gallery;
    private int folderDrawable = android.R.drawable.ic_menu_more;
    private int resBtnId = android.R.drawable.btn_default;
    private int resSelectorId = R.drawable.chooser;
    private int downSize = 96;
    private boolean hideHeader = false;
    private boolean multiSelectEnable = false;
    private boolean enableFolders = true;
    private Constants.Type fileType = Constants.Type.FILE;
    /**
     * Folder listed first (the external storage); a second storage, if the device names one, is
     * listed with it.
     */
    private String mURI = Environment.getExternalStorageDirectory().getAbsolutePath();
    private String mountedURI = System.getenv("SECONDARY_STORAGE");

    public FileChooserBuilder(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    public FileChooserBuilder SupportedExtensions(String[] extensions) {
        this.extensions = extensions;
        return this;
    }

    public FileChooserBuilder setDisplayType(DisplayType displayType) {
        this.displayType = displayType.ordinal();
        return this;
    }

    public FileChooserBuilder setStubThumb(int stubThumbDrawable) {
        this.stubThumbDrawable = stubThumbDrawable;
        return this;
    }

    public FileChooserBuilder setIsHideHeader(boolean hideHeader) {
        this.hideHeader = hideHeader;
        return this;
    }

    public FileChooserBuilder setEnableMultiSelect(boolean multiSelectEnable) {
        this.multiSelectEnable = multiSelectEnable;
        return this;
    }

    /**
     * Side in pixels that thumbnails are scaled down to.
     */
    public FileChooserBuilder setDownSize(int downSize) {
        this.downSize = downSize;
        return this;
    }

    public FileChooserBuilder enableFolders(boolean enableFolders) {
        this.enableFolders = enableFolders;
        return this;
    }

    public FileChooserBuilder setFileType(Constants.Type fileType) {
        this.fileType = fileType;
        return this;
    }

    public FileChooserBuilder setFolderIcon(int folderDrawable) {
        this.folderDrawable = folderDrawable;
        return this;
    }

    public FileChooserBuilder setOrderType(OrderType orderType) {
        this.orderType = orderType.ordinal();
        return this;
    }

    /**
     * Folder to list; a folder cell passes its path here before its fragment is built.
     */
    public FileChooserBuilder URI(String uri) {
        this.mURI = uri;
        return this;
    }

    public String[] getExtensions() {
        return extensions;
    }

    public String getmURI() {
        return mURI;
    }

    public String getMountedURI() {
        return mountedURI;
    }

    /**
     * MediaStore collection of the file type.
     */
    public Uri getFileTypeUri() {
        switch (fileType) {
            case IMAGE:
                return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            case VIDEO:
                return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            case AUDIO:
                return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            default:
                return MediaStore.Files.getContentUri("external");
        }
    }

    public int getDisplayType() {
        return displayType;
    }

    public int getOrderType() {
        return orderType;
    }

    public int getResBtnId() {
        return resBtnId;
    }

    public int getResSelectorId() {
        return resSelectorId;
    }

    public int getStubThumbDrawable() {
        return stubThumbDrawable;
    }

    public int getDownSize() {
        return downSize;
    }

    public int getFolderDrawable() {
        return folderDrawable;
    }

    public boolean isHideHeader() {
        return hideHeader;
    }

    public boolean isMultiSelectEnable() {
        return multiSelectEnable;
    }

    public boolean isEnableFolders() {
        return enableFolders;
    }

    public String getPackageName() {
        return packageName;
    }
}
