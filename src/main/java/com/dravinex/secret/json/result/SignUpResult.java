/*
 * Parses a sign-up reply into a state code and a token from a top-level JSON object, reading them
 * the same way the sign-in result does.
 */
package com.dravinex.secret.json.result;

import com.dravinex.secret.json.JsonModel;
import com.dravinex.secret.server.MsgData;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 注册验证信息
 * 
 * 
 */
public class SignUpResult extends JsonModel {
	private int statecode;
	private String token;

	public SignUpResult(byte[] data) {
		String jString = new String(data);
		JSONTokener jsonParser = new JSONTokener(jString);
		try {
			mJson = (JSONObject) jsonParser.nextValue();
			statecode = mJson.getInt("statecode");
			// A missing token is swallowed with statecode already set and token left null.
			token = mJson.getString("token");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getStatecode() {
		return statecode;
	}

	public String getToken() {
		return token;
	}

	@Override
	public MsgData transform() {
		return null;
	}

}
