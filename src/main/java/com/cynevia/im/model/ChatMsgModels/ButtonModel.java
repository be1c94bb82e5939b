/*
 * Message model of type "button" whose body is the given text, stamped with the given timestamp.
 */
package com.cynevia.im.model.ChatMsgModels;

public class ButtonModel extends BaseMessageModel{

	public ButtonModel(String body, String timestamp) {
		super("CYNEVIA", "", -1, timestamp);
		super.setMsgtype("button");
		super.setBody(body);
	}

}
