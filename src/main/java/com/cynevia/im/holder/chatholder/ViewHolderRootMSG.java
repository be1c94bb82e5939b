/*
 * Base RecyclerView holder that each chat row holder here extends. It keeps the bound message
 * model, which subclasses read through the package-visible message field.
 */
package com.cynevia.im.holder.chatholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cynevia.im.model.ChatMsgModels.BaseMessageModel;

import java.io.Serializable;

public class ViewHolderRootMSG extends RecyclerView.ViewHolder implements Serializable{
    BaseMessageModel message;

    public ViewHolderRootMSG(View itemView) {
        super(itemView);
    }

    public BaseMessageModel getModel() {
        return message;
    }

    public void setModel(BaseMessageModel message) {
        this.message = message;
    }
}
