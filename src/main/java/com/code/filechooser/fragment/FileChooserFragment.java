/*
 * Shows the files under a root path as a grid, list or mixed layout and keeps a selection that
 * callers receive through OnCompleteCallback. onCreateView finds the views and calls loadFiles,
 * which lists entries via FileUtils, builds a CellAdapter and picks the layout manager. A click on
 * a folder pushes a new fragment for its URI onto the back stack, sharing the same builder,
 * callback and selection list. A click on a file toggles it in that shared selection, capped at
 * five entries. The All and Selected buttons swap the adapter's data between the listing and the
 * selection, and Done or the menu item hands the selection to the callback.
 */
package com.code.filechooser.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.code.filechooser.OnCompleteCallback;
import com.code.filechooser.R;
import com.code.filechooser.adapter.Cell;
import com.code.filechooser.adapter.CellAdapter;
import com.code.filechooser.utils.DisplayType;
import com.code.filechooser.utils.ExtenstionFilter;
import com.code.filechooser.utils.FileChooserBuilder;
import com.code.filechooser.utils.FileUtils;
import com.code.filechooser.utils.ItemClickListener;
import com.code.filechooser.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Fragment class that provide to choose files from external storage
 * It supports multiple views (Gridview and list view)
 * Supports selecting multiple or single files
 */

public class FileChooserFragment extends Fragment implements View.OnClickListener, ItemClickListener {
    /**
     * Values for currentState: ALL shows the folder listing and SELECTED shows the selection. Item
     * clicks act only in ALL.
     */
    public static int ALL = 1;
    public static int SELECTED = 2;
    /**
     * Entries of the current folder as returned by FileUtils.listFiles; replaced on each
     * loadFiles.
     */
    private ArrayList<Cell> files;
    private View rootView;
    private int cellDimension = 0;
    private int containerId;
    private Button allButton, selectedButton, doneButton;
    public TextView txt_noFile;
    public int currentState = ALL;
    private boolean enableFolders;
    private FileChooserBuilder builder;
    /**
     * Selection list received from the caller and handed on to child folder fragments, so picks
     * persist while navigating folders.
     */
    private ArrayList<Cell> selectedFiles;
    private ViewSwitcher viewSwitcher;
    private ExtenstionFilter filter;
    private RecyclerView recyclerView;
    public OnCompleteCallback callback;
    private LinearLayout optionBar;
    private CellAdapter adapter;
    private int selectorRes;
    private int buttonBackgroundRes;
    private boolean multiSelectEnabled;
    private boolean hideHeader;
    private String rootUri, mountedUri;
    private Uri fileTypeUri;
    private int displayType;
    private int downSize;
    private int folderDrawable;
    private int stubThumb;
    private String packageName;
    private String fileTypeName = "";
    /**
     * Static so Cell.compareTo can read it. Each construction with parameters overwrites it for
     * all instances.
     */
    private static int orderType;

    /**
     * These static accessors let FolderSpanSizeLookup read fields through its fragment reference.
     */
    public static int getDisplayType(FileChooserFragment fragment) {
        return fragment.displayType;
    }

    public static ArrayList<Cell> getFiles(FileChooserFragment fragment) {
        return fragment.files;
    }

    /**
     * Default constructor
     */
    public FileChooserFragment() {
        // Leaves builder, callback and the lists unset; only the constructor with parameters fills
        // them. A fragment the system recreates through it shows nothing until its host puts a new
        // one in its place.
        super();
    }

    /**
     * FileFragment with params
     *
     * @param builder
     * @param callback
     * @param containerId
     * @param files
     */
    @SuppressLint("ValidFragment")
    public FileChooserFragment(FileChooserBuilder builder,
                               OnCompleteCallback callback, int containerId,
                               ArrayList<Cell> files, String fileTypeName) {
        this.builder = builder;
        this.containerId = containerId;
        // The builder is shared with child fragments, and OnItemClick changes its URI before
        // building the next one. The URIs are therefore copied into fields here, at construction
        // time.
        this.filter = new ExtenstionFilter(builder.getExtensions());
        this.rootUri = builder.getmURI();
        this.mountedUri = builder.getMountedURI();
        this.fileTypeUri = builder.getFileTypeUri();
        this.files = new ArrayList<>();
        // The caller's selection list is kept by reference, while the listing starts empty until
        // loadFiles fills it.
        this.selectedFiles = files;
        this.displayType = builder.getDisplayType();
        this.orderType = builder.getOrderType();
        this.buttonBackgroundRes = builder.getResBtnId();
        this.selectorRes = builder.getResSelectorId();
        this.stubThumb = builder.getStubThumbDrawable();
        this.callback = callback;
        this.hideHeader = builder.isHideHeader();
        this.multiSelectEnabled = builder.isMultiSelectEnable();
        this.downSize = builder.getDownSize();
        this.packageName = builder.getPackageName();
        this.enableFolders = builder.isEnableFolders();
        this.folderDrawable = builder.getFolderDrawable();

        this.fileTypeName = fileTypeName;
    }

    public static int getOrderType() {
        return orderType;
    }

    private void loadFiles() {
        // mountedUri is optional; when it is null, no second root is passed to listFiles.
        File root = new File(rootUri),
                extra = mountedUri != null ? new File(mountedUri) : null;

        files = FileUtils
                .getInstance()
                .listFiles(getActivity().getContentResolver(), fileTypeUri, root,
                        extra, filter, enableFolders, selectedFiles, displayType);
        optionBar.setVisibility(hideHeader ? View.GONE : View.VISIBLE);


        // List view uses the row layout, and grid and mixed views use the cell layout. This
        // fragment receives the item clicks.
        adapter = new CellAdapter(getActivity(), selectorRes, cellDimension, files, displayType,
                displayType == DisplayType.LISTVIEW.ordinal() ? R.layout.row : R.layout.cell,
                stubThumb, folderDrawable, downSize, multiSelectEnabled, packageName, this);


        // Grid and mixed views use three columns, and FolderSpanSizeLookup widens mixed-view
        // folders to a full row.
        if (displayType == DisplayType.GRIDVIEW.ordinal() || displayType == DisplayType.MIXED_VIEW.ordinal()) {
            recyclerView.setHasFixedSize(false);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
            gridLayoutManager.setSpanSizeLookup(new FolderSpanSizeLookup(this));
            recyclerView.setLayoutManager(gridLayoutManager);
        } else if (displayType == DisplayType.LISTVIEW.ordinal()) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        recyclerView.setAdapter(adapter);

        // An empty listing hides the recycler and shows a message built from fileTypeName; with
        // "image" it reads "No image file found".
        if (files.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            txt_noFile.setVisibility(View.VISIBLE);
            txt_noFile.setText("No " + fileTypeName + " file found");
        } else {
            txt_noFile.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflate the layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Returning null leaves the fragment without a view, and loadFiles and every click handler
        // depend on the views found below.
        if (builder == null)
            return null;
        // With the header hidden the options menu takes over: onOptionsItemSelected handles its
        // done item, and the selection count goes to the activity title.
        setHasOptionsMenu(hideHeader);
        rootView = inflater.inflate(R.layout.fragment_layout, container,
                false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.content_view);
        optionBar = (LinearLayout) rootView.findViewById(R.id.option_bar);
        txt_noFile = (TextView) rootView.findViewById(R.id.txt_noFiles);
        rootView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT));
        allButton = (Button) rootView.findViewById(R.id.all);
        selectedButton = (Button) rootView.findViewById(R.id.selected);
        doneButton = (Button) rootView.findViewById(R.id.done);
        viewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.vs_main);
        allButton.setOnClickListener(this);
        selectedButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        allButton.setBackgroundResource(buttonBackgroundRes);
        selectedButton.setBackgroundResource(buttonBackgroundRes);
        doneButton.setBackgroundResource(buttonBackgroundRes);
        // The cell size must be known before loadFiles, which passes it to the adapter.
        cellDimension = Utils.calculateCellDimension(getActivity());
        loadFiles();
        return rootView;
    }

    /**
     * Notifies the callback, then shows the count when multi-select is on: on the Selected button
     * if the header is visible, otherwise appended to the activity title. The regex strips an
     * existing trailing count first, so "Photos (2)" becomes "Photos (3)" rather than "Photos (2)
     * (3)".
     */
    private void updateSelectionCount() {
        callback.onSelected();
        if (multiSelectEnabled) {
            if (!hideHeader) {
                selectedButton.setText(getString(R.string.selected_text)
                        + " (" + selectedFiles.size() + ")");
            } else
                getActivity().setTitle(getActivity().getTitle().toString().replaceAll(" \\(\\d+\\)$", "") + " (" + selectedFiles.size() + ")");
        }
    }


    /**
     * Handle button click
     */
    @Override
    public void onClick(View v) {

        // The three ids are checked separately, and a given view matches at most one of them.
        if (v.getId() == R.id.selected) {
            currentState = SELECTED;
            allButton.setSelected(false);
            selectedButton.setSelected(true);
            // Showing the selection reuses the same adapter with the selection list as its data.
            adapter.setData(selectedFiles);
            adapter.notifyDataSetChanged();
            switchView(selectedFiles.size());
        }
        if (v.getId() == R.id.all) {
            currentState = ALL;
            allButton.setSelected(true);
            selectedButton.setSelected(false);
            adapter.setData(files);
            adapter.notifyDataSetChanged();
            switchView(files.size());
        }
        // Done clears both button states and passes the shared selection list itself to the
        // callback.
        if (v.getId() == R.id.done) {
            allButton.setSelected(false);
            selectedButton.setSelected(false);
            callback.callback(selectedFiles);
        }
    }

    /**
     * Switch Views
     *
     * @param count
     */
    private void switchView(int count) {
        // With no items the switcher moves to its second child, otherwise back to its first. Each
        // branch moves only when the switcher is not already there, so repeated calls never cycle
        // past the target.
        if (count == 0) {
            if (viewSwitcher.getDisplayedChild() == 0) {
                viewSwitcher.showNext();
            }
        } else {
            if (viewSwitcher.getDisplayedChild() == 1) {
                viewSwitcher.showPrevious();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.options_done) {
            callback.callback(selectedFiles);
        } else if (item.getItemId() == android.R.id.home)
            getActivity().onBackPressed();
        // The item is still passed to the superclass after it is handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void OnItemClick(View view, int position) {
        // Clicks act only on the full listing and on entries that have a file. In the SELECTED
        // state, positions index a different list from files.
        if (currentState == ALL && files.get(position).getFile() != null) {
            if (files.get(position).isFolder()) {
                // Changes the shared builder so the new fragment is rooted at the folder's URI.
                // The back-stack entry is named by that URI, and going back returns to the
                // previous fragment with its own copied root.
                builder.URI(files.get(position).getUri());
                FileChooserFragment fileChooserFragment = new FileChooserFragment(builder, callback, containerId, selectedFiles,
                        fileTypeName);
                FragmentTransaction fragmentTransaction = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(containerId, fileChooserFragment);
                fragmentTransaction.addToBackStack(files.get(position).getUri().toString());
                fragmentTransaction.commit();
            } else {
                // In single-select mode, the selection and every cell's flag are cleared and the
                // list refreshed, so the old marker disappears before the new one is set.
                if (!multiSelectEnabled) {
                    selectedFiles.clear();
                    for (int i = 0, j = files.size(); i < j; i++)
                        files.get(i).setSelected(false);
                    adapter.notifyDataSetChanged();
                }
                Log.d("File Count", "" + selectedFiles.size());
                // An unselected file is added while fewer than five are selected, and a selected
                // file is removed. Otherwise the limit is reported. With four selected, the fifth
                // click adds because 4 < 5, and a sixth is refused.
                if (!files.get(position).isSelected()
                        && selectedFiles.size() < 5) {
                    files.get(position).setSelected(true);
                    // The clicked row's marker and overlay are updated directly rather than by
                    // rebinding.
                    view.findViewById(R.id.state).setSelected(true);
                    view.findViewById(R.id.colorOverlaySelected).setVisibility(View.VISIBLE);
                    if (multiSelectEnabled) {
                        selectedFiles.add(files.get(position));
                    } else {
                        // In single-select the list was just cleared, so index 0 is the only slot.
                        selectedFiles.add(0, files.get(position));
                    }
                } else if (files.get(position).isSelected()) {
                    selectedFiles.remove(files.get(position));
                    files.get(position).setSelected(false);
                    view.findViewById(R.id.state).setSelected(false);
                    view.findViewById(R.id.colorOverlaySelected).setVisibility(View.INVISIBLE);
                } else if (selectedFiles.size() >= 5) {
                    Toast.makeText(getActivity().getApplicationContext(), "You Can't select more than 5 items", Toast.LENGTH_SHORT).show();
                }
                updateSelectionCount();
            }
        }
    }

    /**
     * In mixed view a folder spans all three grid columns, so folders sit on their own rows while
     * files fill three to a row.
     */
    private static class FolderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

        private final FileChooserFragment fragment;

        FolderSpanSizeLookup(FileChooserFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public int getSpanSize(int position) {
            // In the mixed view folders take a whole row. The position is one of the list shown:
            // the selection in the SELECTED state.
            if (getDisplayType(fragment) == DisplayType.MIXED_VIEW.ordinal()
                    && (fragment.currentState == SELECTED ? fragment.selectedFiles : getFiles(fragment)).get(position).isFolder())
                return 3;
            return 1;
        }
    }

}
