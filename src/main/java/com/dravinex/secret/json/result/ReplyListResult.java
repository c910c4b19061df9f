/*
 * Parses a list of replies from raw bytes into a state code and one ReplyModel for each element of
 * the replylist array. Unlike most result classes here, the constructor lets JSONException reach
 * the caller instead of printing it.
 */
package com.dravinex.secret.json.result;

import com.dravinex.secret.json.JsonModel;
import com.dravinex.secret.server.MsgData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ReplyListResult extends JsonModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private int statecode;
	private List<ReplyModel> replylist;

	public int getStatecode() {
		return statecode;
	}

	public void setStatecode(int statecode) {
		this.statecode = statecode;
	}

	public List<ReplyModel> getReplylist() {
		return replylist;
	}

	public void setReplylist(List<ReplyModel> replylist) {
		this.replylist = replylist;
	}

	@Override
	public MsgData transform() {
		return null;
	}

	public ReplyListResult(byte[] data) throws JSONException {
		String jsonString = new String(data);
		JSONTokener jsonParser = new JSONTokener(jsonString);

		mJson = (JSONObject) jsonParser.nextValue();
		statecode = mJson.getInt("statecode");
		// The list is created before the array check, so a reply with no replylist array, or with
		// a non-array value there, yields an empty list rather than null.
		replylist = new ArrayList<ReplyModel>();
		if (mJson.optJSONArray("replylist") == null)
			return;
		JSONArray jsonArray = mJson.getJSONArray("replylist");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonTmp = jsonArray.getJSONObject(i);
			ReplyModel replyModel = ReplyModel.parse(jsonTmp);
			replylist.add(replyModel);
		}

	}
}
