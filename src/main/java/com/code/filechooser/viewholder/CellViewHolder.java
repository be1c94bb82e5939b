package com.code.filechooser.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.code.filechooser.R;

/**
 * Views of one cell (layout cell) or row (layout row); folderName exists only in cell.
 */
public class CellViewHolder extends RecyclerView.ViewHolder {

    public ImageView mIv;
    public View selector;
    public View overlaycolor;
    public View flCell;
    public TextView title;
    public TextView folderName;
    public View ITEM_VIEW;

    public CellViewHolder(View itemView) {
        super(itemView);
        ITEM_VIEW = itemView;
        flCell = itemView.findViewById(R.id.flCell);
        mIv = (ImageView) itemView.findViewById(R.id.cell_image);
        selector = itemView.findViewById(R.id.state);
        overlaycolor = itemView.findViewById(R.id.colorOverlaySelected);
        title = (TextView) itemView.findViewById(R.id.cell_title);
        folderName = (TextView) itemView.findViewById(R.id.cell_folder_name);
    }
}
