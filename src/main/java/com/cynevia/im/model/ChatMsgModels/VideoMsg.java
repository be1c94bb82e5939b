package com.cynevia.im.model.ChatMsgModels;

import com.cynevia.im.holder.chatholder.ViewHolderVideo;

public class VideoMsg extends RichMediaMsg {

	public VideoMsg(String sender, String reciever, int receiverPk, String msgtime) {
		super(sender, reciever, receiverPk, msgtime);
		setMsgtype("video");
	}

	public ViewHolderVideo getHolder() {
		return (ViewHolderVideo) holderRoot;
	}

	public void setHolder(ViewHolderVideo holder) {
		this.holderRoot = holder;
	}
}
