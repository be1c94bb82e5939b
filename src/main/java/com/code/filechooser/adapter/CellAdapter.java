/*
 * Binds a list of Cell entries to RecyclerView rows and sizes and fills each row according to the
 * display type. Grid view, and files in mixed view, get square cells of cellSize; everything else
 * gets full-width rows. Each bind resets the image to the stub or folder drawable, then asks
 * FileUtils for a thumbnail for existing non-folder files. Clicks go through CellClickListener,
 * which forwards the bound position to the ItemClickListener given at construction. setData swaps
 * the list without refreshing, so the caller must call notifyDataSetChanged afterwards.
 */
package com.code.filechooser.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.code.filechooser.R;
import com.code.filechooser.utils.DisplayType;
import com.code.filechooser.utils.FileUtils;
import com.code.filechooser.utils.ItemClickListener;
import com.code.filechooser.viewholder.CellViewHolder;

import java.util.ArrayList;

/**
 * Class which manages the views for the Gridview
 *
 */

public class CellAdapter extends RecyclerView.Adapter<CellViewHolder> {

    private Context context;

    private int thumbSize;

    private int cellSize;

    private int selectorRes;

    private int displayType;

    private int layoutRes;

    private int stubThumb;

    private int folderDrawable;

    private String packageName;

    private boolean multiSelectEnabled;

    private ItemClickListener itemClickListener;

    private ArrayList<Cell> cells;

    /**
     * Replaces the backing list by reference only and triggers no refresh;
     * FileChooserFragment.onClick follows it with notifyDataSetChanged.
     */
    public void setData(ArrayList<Cell> cells){
        this.cells = cells;
    }

    public CellAdapter(Context context, int selectorResId, int cellSize, ArrayList<Cell> cells, int displayType, int layoutRes, int stubThumbDrawable, int folderDrawable, int thumbSize, boolean multiSelectEnable, String packageName, ItemClickListener itemClickListener) {
        this.context = context;
        this.cellSize = cellSize;
        this.cells = cells;
        this.selectorRes = selectorResId;
        this.layoutRes = layoutRes;
        this.displayType = displayType;
        this.stubThumb = stubThumbDrawable;
        this.thumbSize = thumbSize;
        this.multiSelectEnabled = multiSelectEnable;
        this.packageName = packageName;
        this.folderDrawable = folderDrawable;
        this.itemClickListener = itemClickListener;
    }


    /**
     * Render Bitmap
     *
     * @param position
     * @param viewHolder
     */
    public void renderCell(int position, CellViewHolder viewHolder, String packageName) {
        // Thumbnails are requested only for files that still exist and are not folders, so folders
        // keep the folder drawable set in onBindViewHolder. The adapter is passed to getIcon
        // together with the target image view, the stub drawable and the thumbnail size.
        if (cells.get(position).getFile().exists() && !cells.get(position).isFolder())
            FileUtils.getInstance().getIcon(context, packageName, cells.get(position).getFile(),
                    viewHolder.mIv, this, stubThumb, thumbSize);
    }

    /**
     * Return CellViewHolder instance
     */
    @Override
    public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same layoutRes, chosen by the fragment: the row layout for
        // list view and the cell layout otherwise.
        View cellLayoutView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        CellViewHolder viewHolder = new CellViewHolder(cellLayoutView);
        return viewHolder;
    }

    /**
     * Static accessor the inner click listener uses to read the listener held by a given adapter.
     */
    public static ItemClickListener getItemClickListener(CellAdapter adapter)
    {
        return adapter.itemClickListener;
    }



    /**
     * Bind views
     *
     * @param viewHolder
     * @param position
     */
    @Override
    public void onBindViewHolder(CellViewHolder viewHolder, int position) {
        // Views are recycled, so every visual property is set again on each bind instead of
        // relying on what the previous item left behind.
        viewHolder.mIv.setBackgroundResource(stubThumb);
        viewHolder.selector.setBackgroundResource(R.drawable.chooser);
        ViewGroup.LayoutParams params = viewHolder.flCell.getLayoutParams();
        // Grid view makes every item a cellSize square; mixed view does so only for files. Folders
        // in mixed view, and all list rows, take wrap-content height and full width.
        if (displayType == DisplayType.GRIDVIEW.ordinal()
                || (displayType == DisplayType.MIXED_VIEW.ordinal() && !cells.get(position).isFolder())) {
            params.height = cellSize;
            params.width = cellSize;
        } else {
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        viewHolder.flCell.setLayoutParams(params);


        viewHolder.selector.setSelected(cells.get(position).isSelected());
        // The selection marker shows only on files, and then only when multi-select is on or the
        // cell is already selected. Folders never show it.
        viewHolder.selector.setVisibility((!cells.get(position).isFolder()) && (multiSelectEnabled || viewHolder.selector.isSelected()) ? View.VISIBLE : View.GONE);
        // In mixed view a folder drops its image and is shown by name alone. Elsewhere the image
        // is set to the folder drawable or the stub before any thumbnail load.
        if (cells.get(position).isFolder() && displayType == DisplayType.MIXED_VIEW.ordinal()) {
            viewHolder.mIv.setVisibility(View.GONE);
        } else {
            viewHolder.mIv.setVisibility(View.VISIBLE);
            viewHolder.mIv.setImageResource(cells.get(position).isFolder() ? folderDrawable : stubThumb);
            viewHolder.mIv.setBackgroundResource(android.R.drawable.screen_background_light_transparent);
            renderCell(position, viewHolder, packageName);
        }

        if (cells.get(position).isSelected()){
            viewHolder.overlaycolor.setVisibility(View.VISIBLE);
        }else{
            viewHolder.overlaycolor.setVisibility(View.INVISIBLE);
        }

        // List view shows the title for every item, and grid view shows it for folders. A
        // mixed-view folder uses folderName when the layout has that view, and a folder with a
        // null file is labelled "Current Folder" instead. Files outside list view show no title.
        if (displayType == DisplayType.LISTVIEW.ordinal() || (displayType == DisplayType.GRIDVIEW.ordinal() && cells.get(position).isFolder())) {
            viewHolder.title.setText(cells.get(position).getTitle());
            viewHolder.title.setVisibility(View.VISIBLE);
            if (viewHolder.folderName != null)
                viewHolder.folderName.setVisibility(View.GONE);
        } else if (cells.get(position).isFolder()) {
            if (viewHolder.folderName != null) {
                if (cells.get(position).getFile() != null) {
                    viewHolder.folderName.setText(cells.get(position).getTitle());
                    viewHolder.folderName.setVisibility(View.VISIBLE);
                    viewHolder.title.setVisibility(View.GONE);
                } else {
                    viewHolder.title.setVisibility(View.VISIBLE);
                    viewHolder.title.setText("Current Folder");
                    viewHolder.folderName.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            viewHolder.title.setVisibility(View.GONE);
            if (viewHolder.folderName != null)
                viewHolder.folderName.setVisibility(View.GONE);
        }

        if (viewHolder.folderName != null)
            viewHolder.folderName.setTypeface(null, cells.get(position).isFolder() ? Typeface.BOLD : Typeface.NORMAL);

        viewHolder.title.setTypeface(null, cells.get(position).isFolder() ? Typeface.BOLD : Typeface.NORMAL);
        // The listener captures the position at bind time and is replaced on every bind, so it
        // matches the data only after the adapter rebinds following a data change.
        viewHolder.ITEM_VIEW.setOnClickListener(new CellClickListener(this, position));

    }

    /**
     * Return cell count
     */
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return cells == null ? 0 : cells.size();
    }


    /**
     * Keeps the adapter and the position it was bound for, and forwards clicks to that adapter's
     * ItemClickListener when one is set.
     */
    private class CellClickListener implements View.OnClickListener {

        private CellAdapter cellAdapter;
        private int cellPos;


        private CellClickListener(CellAdapter adapter, int position) {
            cellAdapter = adapter;
            cellPos = position;
        }

        @Override
        public void onClick(View view) {
            final ItemClickListener itemClickListener = CellAdapter.getItemClickListener(cellAdapter);
            if (itemClickListener != null)
                itemClickListener.OnItemClick(view, cellPos);
        }
    }


}
