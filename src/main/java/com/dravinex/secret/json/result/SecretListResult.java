/*
 * Parses a feed reply into a list of SecretModel objects plus metadata: state code, update time,
 * tip text, topics, a friend count and a reminder count. Secrets come from either the remindlist
 * or the secretlist array, and each element goes through SecretModel.parse. Scalar keys are
 * optional and stay at their defaults when absent. A malformed array element makes the constructor
 * throw JSONException to the caller.
 */
package com.dravinex.secret.json.result;

import com.dravinex.secret.json.JsonModel;
import com.dravinex.secret.server.MsgData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SecretListResult extends JsonModel{
	private int statecode;
	private List<SecretModel> secretModels;
	/**秘密更新时间*/
	private int  updatetime;
	private List<String> topiclist;
	private int friendCount;
	private int remindCount;
	private String tips;
	
	public int getStatecode() {
		return statecode;
	}

	public int getRemindCount() {
		return remindCount;
	}

	public void setStatecode(int statecode) {
		this.statecode = statecode;
	}

	public List<SecretModel> getSecretModels() {
		return secretModels;
	}

	public void setSecretModels(List<SecretModel> secretModels) {
		this.secretModels = secretModels;
	}

	public int getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(int updatetime) {
		this.updatetime = updatetime;
	}
	public int getFriendCount() {
		return friendCount;
	}

	public List<String> getTopiclist() {
		return topiclist;
	}

	public String getTips(){
		return tips;
	}
	public SecretListResult(byte[] data) throws JSONException {
		String jString = new String(data);
		JSONTokener jsonParser = new JSONTokener(jString);
		mJson = (JSONObject) jsonParser.nextValue();
		if(mJson.has("statecode"))
			statecode = mJson.getInt("statecode");
		if(mJson.has("updatetime"))
			updatetime = mJson.getInt("updatetime");
		if(mJson.has("tips"))
			tips = mJson.getString("tips");
		
		// remindlist wins when both arrays are present. If neither is an array, secretModels stays
		// null rather than empty.
		if (mJson.optJSONArray("remindlist") != null) {
			JSONArray jsonArray = mJson.getJSONArray("remindlist");
			secretModels = new ArrayList<SecretModel>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonTmp = jsonArray.getJSONObject(i);
				SecretModel secretModel = SecretModel.parse(jsonTmp);
				secretModels.add(secretModel);
			}
		}else if(mJson.optJSONArray("secretlist") != null) {
			JSONArray jsonArray = mJson.getJSONArray("secretlist");
			secretModels = new ArrayList<SecretModel>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonTmp = jsonArray.getJSONObject(i);
				SecretModel secretModel = SecretModel.parse(jsonTmp);
				secretModels.add(secretModel);
			}
		}if (mJson.optJSONArray("topiclist") != null) {
			topiclist = new ArrayList<String>();
			JSONArray jsonArray = mJson.optJSONArray("topiclist");
			for (int i = 0; i < jsonArray.length(); i++) {
				String topic = jsonArray.getString(i);
				topiclist.add(topic);
			}
		}
		if(mJson.has("friendCount")){
			// optInt gives 0 for a non-numeric value, so friendCount and remindCount never cause a
			// throw.
			friendCount = mJson.optInt("friendCount");
		}
		
		if(mJson.has("remindnum")){
			remindCount = mJson.optInt("remindnum");
		}
	}

	@Override
	public MsgData transform() {
		return null;
	}
	

}
