/*
 * Holds a row that shows only a loading text, styled with the shared typeface when built.
 * resetHolder makes that text visible again when the row is reused, and the getter lets the
 * adapter fill it.
 */
package com.cynevia.im.holder.chatholder;

import android.view.View;
import android.widget.TextView;

import com.cynevia.im.R;
import com.cynevia.im.util.Constants;

public class ViewHolderGap extends ViewHolderRootMSG {
    private View rootView;

    public ViewHolderGap(View itemView) {
        super(itemView);
        rootView=itemView;

        TextView t1 = (TextView) rootView.findViewById(R.id.txt_msg_load);
        t1.setTypeface(Constants.TYPEFACE);
    }

    public void resetHolder() {
        rootView.findViewById(R.id.txt_msg_load).setVisibility(View.VISIBLE);
    }


    public TextView getGapTextView() {
        return (TextView) rootView.findViewById(R.id.txt_msg_load);
    }
}
