/*
 * Parses a reply that carries only a state code, read from a top-level JSON object and returned by
 * getStatecode.
 */
package com.dravinex.secret.json.result;

import com.dravinex.secret.json.JsonModel;
import com.dravinex.secret.server.MsgData;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 双向校验后结果
 *
 */
public class SocketResult extends JsonModel{
	private int statecode;

	public SocketResult(byte[] data) {
		String jString = new String(data);
		JSONTokener jsonParser = new JSONTokener(jString);
		try {
			mJson = (JSONObject)jsonParser.nextValue();
			statecode = mJson.getInt("statecode");
		} catch (JSONException e) {
			// On bad JSON or a missing key the error is printed and statecode stays 0.
			e.printStackTrace();
		}
	}

	public int getStatecode() {
		return statecode;
	}
	@Override
	public MsgData transform() {
		return null;
	}
	
	

}
