/*
 * Holds a row with a single load-more button, styled with the shared typeface when built.
 * resetHolder makes the button visible again on reuse.
 */
package com.cynevia.im.holder.chatholder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cynevia.im.R;
import com.cynevia.im.util.Constants;

public class ViewHolderLoadBtn extends ViewHolderRootMSG {
    private View rootView;
    private Button loadButton;

    public ViewHolderLoadBtn(View itemView) {
        super(itemView);
        this.rootView=itemView;
        TextView t1 = (TextView) rootView.findViewById(R.id.btn_load_more);
        t1.setTypeface(Constants.TYPEFACE);
    }

    public void resetHolder() {
        rootView.findViewById(R.id.btn_load_more).setVisibility(View.VISIBLE);
    }


    /**
     * Returns the same view as getMSGParentView, typed as TextView.
     */
    public TextView getButtonTextView() {
        return (TextView) rootView.findViewById(R.id.btn_load_more);
    }

    /**
     * Looks up the button again and stores it in loadButton on every call, so the field holds the
     * last lookup.
     */
    public Button getMSGParentView() {
        loadButton = (Button) rootView.findViewById(R.id.btn_load_more);
        return loadButton;
    }
}
