package com.cynevia.im.model.ChatMsgModels;

/**
 * An info row inside a conversation, such as the peer's mode change; it is not stored.
 */
public class NotificationMsg extends BaseMessageModel {

	public NotificationMsg(String content, String sender, String reciever, int receiverPk, String msgtime) {
		super(sender, reciever, receiverPk, msgtime);
		setMsgtype("notify");
		setBody(content);
	}

	public String getNotificationContent() {
		return getBody();
	}
}
