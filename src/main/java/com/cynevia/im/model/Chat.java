/*
 * Holds one chat message between a sender and a receiver User: its text, type, timestamp string,
 * delivery stage, read flag, unread count, upload progress and retry count, plus the
 * ViewHolderMessage that currently shows it. Messages sort by their timestamp read as a number.
 * is_sender decides a message's direction by matching the sender's phone against the number kept
 * in AppSession.
 */
package com.cynevia.im.model;

import application.AppSession;

import com.cynevia.im.holder.ViewHolderMessage;
import com.cynevia.im.util.Constants;

import java.io.Serializable;

public class Chat extends BaseModel implements Serializable,Comparable<Chat>{

	private User sender;
	private User receiver;
	private String text;
	private String type;
	private String time;
	private int id;
	private int sent;
	private boolean isRead;
	private String localPath;
	private int unReadCount;
	/**
	 * Labels for the delivery stages, which status() looks up with sent minus one.
	 */
	private String[] STATUS={"Sending","Sent","Delivered"};
	private int progress;
	private ViewHolderMessage holder;
	private String messageId;
	private boolean is_cooperate;
	private boolean dummuy;
	private int retry;
	private int position;
	private String ChatID;
	private String base_path;

	protected Chat() {
	}

	/**
	 * New messages start as type "text", neither cooperate nor dummy, with zero progress and
	 * retries and no view holder.
	 */
	public Chat(User sender, User receiver, String text, String timestamp) {
		this.sender 	= sender;
		this.receiver 	= receiver;
		this.text 		= text;
		this.time 		= timestamp;
		this.type 		= "text";
		this.is_cooperate = false;
		this.dummuy = false;
		this.progress = 0;
		this.retry = 0;
		holder = null;
	}

	/**
	 * Sets only the time, so sender, receiver, text and type stay null.
	 */
	public Chat(String timestamp) {
		this.time 		= timestamp;
	}

	/**
	 * Needs a non-null sender that has a phone; the comparison ignores case.
	 */
	public boolean is_sender(){
		return this.sender.getPhone().equalsIgnoreCase(AppSession.get(Constants.NUMBER));
	}

	public int getRetry() {
		return retry;
	}

	public void setRetry(int retry) {
		this.retry = retry;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	
	/**
	 * ChatID is a string kept apart from the int id that setChatId and getChatId use.
	 */
	public void setChatID(String id) {
		this.ChatID = id;
	}

	public String getChatID() {
		return ChatID;
	}

	public String getBase_path() {
		return base_path;
	}

	public void setBase_path(String base_path) {

		this.base_path = base_path;
	}

	public boolean is_cooperate() {
		return is_cooperate;
	}
	
	public boolean isDummuy() {
		return dummuy;
	}

	public void setDummuy(boolean dummuy) {
		this.dummuy = dummuy;
	}

	public void setIs_cooperate(boolean is_cooperate) {
		this.is_cooperate = is_cooperate;
	}
	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setChatId(int id) {
		this.id 	= id;
	}

	public int getChatId() {
		return this.id;
	}

	public void setSent(int sent) {
		this.sent 	= sent;
	}

	public int getSent() {
		return this.sent;
	}

	/**
	 * Maps sent to a label: 1 gives "Sending", 2 gives "Sent" and 3 gives "Delivered". Any other
	 * value, including the default 0, falls outside the array and throws.
	 */
	public String status(){
		return STATUS[this.sent-1];
	}

	public void setRead(boolean read) {
		this.isRead = read;
	}

	public boolean isRead() {
		return this.isRead;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTime() {
		return this.time;
	}

	public User getSender() {
		return this.sender;
	}

	public User getReceiver() {
		return this.receiver;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public void setUnReadCount(int size) {
		this.unReadCount = size;
	}

	public int getUnReadCount(){
		return this.unReadCount;
	}

	public void setProgress(int progress) {
		this.progress   = progress;
	}

	public int getProgress() {
		return progress;
	}

	public void setHolder(ViewHolderMessage holder) {
		this.holder     = holder;
	}

	public ViewHolderMessage getHolder() {
		return holder;
	}

	/**
	 * Both times must parse as longs, or NumberFormatException is thrown. With times "1000" and
	 * "2000" the first compares lower, so sorting puts older messages first.
	 */
	@Override
	public int compareTo(Chat another) {
		Long from = Long.parseLong(this.time);
		Long to = Long.parseLong(another.getTime());
		return from.compareTo(to);
	}


}
