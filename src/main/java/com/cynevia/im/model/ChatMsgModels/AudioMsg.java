package com.cynevia.im.model.ChatMsgModels;

import com.cynevia.im.holder.chatholder.ViewHolderAudio;

public class AudioMsg extends RichMediaMsg {

	private String audioLength;

	public AudioMsg(String sender, String reciever, int receiverPk, String msgtime) {
		super(sender, reciever, receiverPk, msgtime);
		setMsgtype("audio");
	}

	public ViewHolderAudio getHolder() {
		return (ViewHolderAudio) holderRoot;
	}

	public void setHolder(ViewHolderAudio holder) {
		this.holderRoot = holder;
	}

	public String getAudioLength() {
		return audioLength;
	}

	public void setAudioLength(String audioLength) {
		this.audioLength = audioLength;
	}
}
