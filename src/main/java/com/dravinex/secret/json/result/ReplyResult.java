/*
 * Parses the reply to posting a reply on a secret into a state code and the new reply count, both
 * required integers in a top-level JSON object.
 */
package com.dravinex.secret.json.result;

import com.dravinex.secret.json.JsonModel;
import com.dravinex.secret.server.MsgData;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/** 
 * 回复秘密后结果
 *
 */
public class ReplyResult extends JsonModel{
	private int statecode;
	private int replynum;

	public ReplyResult(byte[] data) {
		String jString = new String(data);
		JSONTokener jsonParser = new JSONTokener(jString);
		try {
			mJson = (JSONObject)jsonParser.nextValue();
			statecode = mJson.getInt("statecode");
			// A missing replynum throws after statecode is already set, so replynum stays 0.
			replynum = mJson.getInt("replynum");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getStatecode() {
		return statecode;
	}
	public int getReplynum() {
		return replynum;
	}
	@Override
	public MsgData transform() {
		return null;
	}

}
