/*
 * Message model of type "gap" that carries only a timestamp, which goes both to the base
 * constructor and to setMsgtime.
 */
package com.cynevia.im.model;

import com.cynevia.im.model.ChatMsgModels.BaseMessageModel;

public class GapModel extends BaseMessageModel {

	public GapModel(String timestamp) {
		super("CYNEVIA", "", -1, timestamp);
		super.setMsgtype("gap");
		super.setMsgtime(timestamp);
	}

}
