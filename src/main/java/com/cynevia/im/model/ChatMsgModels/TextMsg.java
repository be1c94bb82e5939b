package com.cynevia.im.model.ChatMsgModels;

/**
 * A text message; its content is the body sent over XMPP.
 */
public class TextMsg extends BaseMessageModel {

	public TextMsg(String sender, String reciever, int receiverPk, String msgtime) {
		super(sender, reciever, receiverPk, msgtime);
		setMsgtype("text");
	}

	public String getMsgContent() {
		return getBody();
	}

	public void setMsgContent(String msgContent) {
		setBody(msgContent);
	}
}
