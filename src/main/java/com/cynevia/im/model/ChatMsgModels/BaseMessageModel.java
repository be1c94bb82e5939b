package com.cynevia.im.model.ChatMsgModels;

import application.AppSession;

import com.cynevia.im.holder.chatholder.ViewHolderRootMSG;
import com.cynevia.im.util.Constants;

/**
 * One row of a conversation. Rows are ordered by msgtime (epoch milliseconds); a time that is not
 * numeric, such as a GapModel's date, compares equal to everything.
 */
public class BaseMessageModel implements Comparable<BaseMessageModel> {

	private String sender;
	private String reciever;
	private int receiverPk;
	private String msgtime;
	private String msgtype;
	private String body;
	private int id;
	private String chatID;
	private int msgStatus;
	private boolean read;
	private boolean is_cooperate;
	private int retry;
	private boolean firstCall = true;
	private boolean spy;
	protected ViewHolderRootMSG holderRoot;

	public BaseMessageModel(String sender, String reciever, int receiverPk, String msgtime) {
		this.sender = sender;
		this.reciever = reciever;
		this.receiverPk = receiverPk;
		this.msgtime = msgtime;
	}

	public String getSender() {
		return sender;
	}

	public String getReciever() {
		return reciever;
	}

	public boolean isSender() {
		return sender != null && sender.equalsIgnoreCase(AppSession.get(Constants.NUMBER));
	}

	public String getMsgtime() {
		return msgtime;
	}

	public void setMsgtime(String msgtime) {
		this.msgtime = msgtime;
	}

	public String getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/** The DB row id. */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/** The message id shared with the peer (XMPP property message_id). */
	public String getChatID() {
		return chatID;
	}

	public void setChatID(String chatID) {
		this.chatID = chatID;
	}

	public void setMessageId(String messageId) {
		this.chatID = messageId;
	}

	public int getMsgStatus() {
		return msgStatus;
	}

	public void setMsgStatus(int msgStatus) {
		this.msgStatus = msgStatus;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean is_cooperate() {
		return is_cooperate;
	}

	public void setIs_cooperate(boolean is_cooperate) {
		this.is_cooperate = is_cooperate;
	}

	public int getRetry() {
		return retry;
	}

	public void setRetry(int retry) {
		this.retry = retry;
	}

	/** True until the upload of this row was started. */
	public boolean isFirstCall() {
		return firstCall;
	}

	public void setFirstCall(boolean firstCall) {
		this.firstCall = firstCall;
	}

	/** The DB column isFirst: 1 once the upload was started. */
	public void setFirstCall(int isFirst) {
		this.firstCall = isFirst == 0;
	}

	public boolean isSpy() {
		return spy;
	}

	/** Takes the XMPP mode ("spy" or "normal") or "true"/"false". */
	public void setSpy(String spy) {
		this.spy = "spy".equalsIgnoreCase(spy) || "true".equalsIgnoreCase(spy);
	}

	public ViewHolderRootMSG getHolderRoot() {
		return holderRoot;
	}

	@Override
	public int compareTo(BaseMessageModel another) {
		try {
			return Long.valueOf(msgtime).compareTo(Long.valueOf(another.getMsgtime()));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
