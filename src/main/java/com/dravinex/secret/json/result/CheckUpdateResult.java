/*
 * Parses a server reply about the latest app version from raw bytes into fields read through
 * getters. The constructor decodes the bytes as text, reads a top-level JSON object and fills the
 * version fields only when the state code is 1.
 */
package com.dravinex.secret.json.result;

import com.dravinex.secret.json.JsonModel;
import com.dravinex.secret.server.MsgData;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 版本检测信息
 *
 */
public class CheckUpdateResult extends JsonModel {
	private int statecode;
	private String vername;
	private int vercode;
	private String content;
	private String url;
	public CheckUpdateResult(byte data[]) {
		String jString = new String(data);
		JSONTokener jsonParser = new JSONTokener(jString);
		try {
			mJson = (JSONObject) jsonParser.nextValue();
			statecode = mJson.getInt("statecode");
			// When statecode is anything but 1, vername, content and url stay null and vercode
			// stays 0, because none of those keys are read.
			if(statecode == 1){
				vername = mJson.getString("vername");
				vercode = mJson.getInt("vercode");
				content = mJson.getString("content");
				url = mJson.getString("url");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public int getStatecode() {
		return statecode;
	}
	
	public String getVername() {
		return vername;
	}

	public int getVercode() {
		return vercode;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}
	
	@Override
	public MsgData transform() {
		return null;
	}

}
