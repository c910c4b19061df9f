/*
 * Parses the reply to a like action into a state code and the resulting like count, both read from
 * a top-level JSON object.
 */
package com.dravinex.secret.json.result;

import com.dravinex.secret.json.JsonModel;
import com.dravinex.secret.server.MsgData;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/** 
 * 点赞后结果
 *
 */
public class LikeResult extends JsonModel{
	private int statecode;
	private int likenum;

	public LikeResult(byte[] data) {
		String jString = new String(data);
		JSONTokener jsonParser = new JSONTokener(jString);
		try {
			mJson = (JSONObject)jsonParser.nextValue();
			statecode = mJson.getInt("statecode");
			// This is read after statecode, so if likenum is missing the exception leaves
			// statecode set and likenum at 0.
			likenum = mJson.getInt("likenum");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getStatecode() {
		return statecode;
	}
	public int getLikenum() {
		return likenum;
	}
	
	@Override
	public MsgData transform() {
		return null;
	}

}
