/*
 * Hosts a FileChooserFragment for picking images, videos, audio or other files to send, or a
 * profile image. The "type" extra picks the file Type, and from it the display mode, thumbnail,
 * multi-select and media type passed to the chooser. Picks go to LibraryFileSelectCallback. The
 * fragment is placed by a posted LibraryFragmentReplacer, which reaches this activity's private
 * manager and container through the two static accessors. The Done menu item starts hidden and is
 * public so outside code can show it.
 */
package com.cynevia.im.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import application.MainApplication;

import com.code.filechooser.adapter.Cell;
import com.code.filechooser.fragment.FileChooserFragment;
import com.code.filechooser.utils.Constants.Type;
import com.code.filechooser.utils.DisplayType;
import com.code.filechooser.utils.FileChooserBuilder;
import com.code.filechooser.utils.OrderType;
import com.cynevia.im.R;
import com.cynevia.im.util.Constants;

import java.util.ArrayList;

import unnamed.LibraryFileSelectCallback;
import unnamed.LibraryFragmentReplacer;

public class LibraryAttachmentActivity extends ParentActivity {
    /**
     * Assigned in onCreateOptionsMenu and hidden there, so it is null until the menu has been
     * created.
     */
    public MenuItem doneMenuItem;
    private Context context;
    private int fragmentContainerId;
    private DisplayType displayType;
    private FragmentManager fragmentManager;
    private String[] supportedExtensions;
    private Type fileType;
    private TextView titleText;
    private String recipientName;
    private boolean isProfilePic;

    /**
     * Static accessors let LibraryFragmentReplacer use the private fragment manager and container
     * id.
     */
    public static FragmentManager fragmentManagerOf(LibraryAttachmentActivity activity) {
        return activity.fragmentManager;
    }

    public static int fragmentContainerOf(LibraryAttachmentActivity activity) {
        return activity.fragmentContainerId;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fileslibrary);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#eceff1")));
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Type.valueOf needs the "type" extra to match a constant name exactly; any other value
        // throws IllegalArgumentException.
        this.fileType = Type.valueOf(this.getIntent().getExtras().getString("type"));
        this.isProfilePic = this.getIntent().getExtras().getBoolean("isProfilePic");
        this.recipientName = this.getIntent().getExtras().getString("name");
        // Images and videos are shown as a grid, and every other type as a list.
        this.displayType = this.fileType.toString().equalsIgnoreCase(Type.IMAGE.toString())? DisplayType.GRIDVIEW : (this.fileType.toString().equalsIgnoreCase(Type.VIDEO.toString())? DisplayType.GRIDVIEW : DisplayType.LISTVIEW);
        this.context = this;
        this.fragmentContainerId = R.id.fragment;
        this.fragmentManager = this.getSupportFragmentManager();
        // Order matters: setupActionBar assigns titleText, which applyFonts then uses.
        this.showFileChooser();
        this.setupActionBar();
        this.applyFonts();

    }

    private void applyFonts() {
        titleText.setTypeface(Constants.TYPEFACE_MEDIUM);

    }

    private void showFileChooser() {
        // Image and video use the folder thumbnail; other types use the app icon.
        int stubThumb = this.fileType.toString().equalsIgnoreCase(Type.IMAGE.toString())?R.drawable.folder:(this.fileType.toString().equalsIgnoreCase(Type.VIDEO.toString())?R.drawable.folder:R.drawable.app_icon);
        String mediaType = "";
        boolean multiSelect;
        // Video is single-select with media type "video". Audio maps to "music" and image to
        // "image", both multi-select. Any other type is multi-select with an empty media type.
        if(this.fileType.toString().equalsIgnoreCase(Type.VIDEO.toString())) {
            mediaType = "video";
            multiSelect = false;
        } else if(this.fileType.toString().equalsIgnoreCase(Type.AUDIO.toString())) {
            mediaType = "music";
            multiSelect = true;
        } else if(this.fileType.toString().equalsIgnoreCase(Type.IMAGE.toString())) {
            mediaType = "image";
            multiSelect = true;
        } else {
            multiSelect = true;
        }

        // Thumbnails are downsized to 96, folders are off, newest files come first, the chooser's
        // own header is hidden, and the selection starts as an empty list.
        this.replaceFragment(new FileChooserFragment((new FileChooserBuilder(this.context, MainApplication.getAppContext().getPackageName())).SupportedExtensions(this.supportedExtensions).setDisplayType(this.displayType).setStubThumb(stubThumb).setIsHideHeader(true).setEnableMultiSelect(multiSelect).setDownSize(96).enableFolders(false).setFileType(this.fileType).setFolderIcon(R.drawable.action_folder).setOrderType(OrderType.LATEST_FIRST), new LibraryFileSelectCallback(this), this.fragmentContainerId, new ArrayList<Cell>(), mediaType));
    }

    private void setupActionBar() {
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowCustomEnabled(true);
        this.getSupportActionBar().setCustomView(R.layout.filechooser_header);
        this.getSupportActionBar().setElevation(0.0F);
        // titleText comes from the custom header view, and applyFonts depends on it being set
        // here.
        this.titleText = (TextView)this.getSupportActionBar().getCustomView().findViewById(R.id.recipName);
        // A non-empty recipient name gives "Send to <name>"; without one the screen is treated as
        // profile-image selection.
        if(this.recipientName != null && !"".equals(this.recipientName) && this.recipientName.length() != 0) {
            this.titleText.setText("Send to " + this.recipientName);
        } else {
            this.titleText.setText("Select Profile Image");
        }

    }
    public void replaceFragment(Fragment fragment) {
        (new Handler()).post(new LibraryFragmentReplacer(this, fragment));
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Up returns as back and is consumed; other items go to the superclass.
        if(item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Profile-picture mode inflates a different menu; both resources must contain options_done
        // because the result of findItem is used without a null check.
        if(this.isProfilePic) {
            this.getMenuInflater().inflate(R.menu.select_menu_show, menu);
        } else {
            this.getMenuInflater().inflate(R.menu.select, menu);
        }

        this.doneMenuItem = menu.findItem(R.id.options_done);
        this.doneMenuItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }
}
