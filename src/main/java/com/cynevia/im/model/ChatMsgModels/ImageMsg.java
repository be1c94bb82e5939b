package com.cynevia.im.model.ChatMsgModels;

import com.cynevia.im.holder.chatholder.ViewHolderImage;

public class ImageMsg extends RichMediaMsg {

	public ImageMsg(String sender, String reciever, int receiverPk, String msgtime) {
		super(sender, reciever, receiverPk, msgtime);
		setMsgtype("image");
	}

	public ViewHolderImage getHolder() {
		return (ViewHolderImage) holderRoot;
	}

	public void setHolder(ViewHolderImage holder) {
		this.holderRoot = holder;
	}
}
