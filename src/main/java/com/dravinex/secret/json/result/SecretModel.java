/*
 * Holds one secret and its counters, built from JSON through two static parse methods. One decodes
 * raw bytes into a JSON object and hands it to the other, which SecretListResult also calls for
 * each list element. The object form copies some string fields only under conditions, substitutes
 * fallback text for an empty location, and reads every numeric key with optInt, so absent counters
 * become 0.
 */
package com.dravinex.secret.json.result;

import android.text.TextUtils;

import com.dravinex.secret.json.JsonModel;
import com.dravinex.secret.server.MsgData;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 秘密模型
 *
 */
public class SecretModel extends JsonModel implements Serializable{
	private static final long serialVersionUID = 1L;
	/**已串门*/
	public static final int REMIND_IS_READ = 1;
	/**未串门*/
	public static final int REMIND_NO_READ = 0;
	/**秘密id*/
	private int secretid;
	/**内容*/
	private String content;
	/**背景id*/
	private int bgid;
	/**背景地址*/
	private String bgimage;
	/**是否已经喜欢 0表示没有 1表示已喜欢*/
	private int liked;
	/**喜欢数量*/
	private int likenum;
	/**评论数量*/
	private int replynum;
	/**串门数量*/
	private int linknum;
	/**地点*/
	private String location;
	/** 时间 */
	private int dtime;
	/**1表示成功*/
	private int statecode;
	/**0为未读，1,2为已读*/
	private int isRead;
	/**是否是推荐秘密*/
	private boolean isRemind;
	/**串门提醒数量*/
	private int remindCount;
	/**0:不可回复；1:可回复*/
	private int canReply;

	/**
	 * Returns the int read state stored from isread, not a boolean.
	 */
	public int isRead() {
		return isRead;
	}

	public void setRead(int isRead) {
		this.isRead = isRead;
	}

	
	public boolean isRemind() {
		return isRemind;
	}

	public void setRemind(boolean isRemind) {
		this.isRemind = isRemind;
	}

	public int getSecretid() {
		return secretid;
	}

	public void setSecretid(int secretid) {
		this.secretid = secretid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getBgid() {
		return bgid;
	}

	public void setBgid(int bgid) {
		this.bgid = bgid;
	}

	public String getBgimage() {
		return bgimage;
	}

	public void setBgimage(String bgimage) {
		this.bgimage = bgimage;
	}

	public int getLiked() {
		return liked;
	}

	public void setLiked(int liked) {
		this.liked = liked;
	}

	public int getLikenum() {
		return likenum;
	}

	public void setLikenum(int likenum) {
		this.likenum = likenum;
	}

	public int getReplynum() {
		return replynum;
	}

	public void setReplynum(int replynum) {
		this.replynum = replynum;
	}

	public int getLinknum() {
		return linknum;
	}

	public void setLinknum(int linknum) {
		this.linknum = linknum;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getDtime() {
		return dtime;
	}

	public void setDtime(int dtime) {
		this.dtime = dtime;
	}

	public int getStatecode() {
		return statecode;
	}

	public void setStatecode(int statecode) {
		this.statecode = statecode;
	}

	public int getRemindCount() {
		return remindCount;
	}

	public void setRemindCount(int remindCount) {
		this.remindCount = remindCount;
	}

	/**
	 * Returns the int reply flag stored from canreply.
	 */
	public int isCanReply() {
		return canReply;
	}

	public void setCanReply(int canReply) {
		this.canReply = canReply;
	}

	/**
	 * Returns null when the bytes are not a valid JSON object; the error is only printed.
	 */
	public static SecretModel parse(byte[] data) {
		String jsonString = new String(data);
		JSONObject json = null;
		try {
			json = new JSONObject(jsonString);
			return parse(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Numeric fields read through optInt default to 0 when their key is missing. A numeric string
	 * such as "5" becomes 5, and a non-numeric value also gives 0.
	 */
	public static SecretModel parse(JSONObject jsonTmp) {
		SecretModel secretModel = null;
		if (jsonTmp != null) {
			secretModel = new SecretModel();
		}
		// A JSON null leaves the field unset rather than storing the text "null"; a missing key
		// still gives the empty string.
		if(jsonTmp.opt("content") != JSONObject.NULL)
			secretModel.setContent(jsonTmp.optString("content"));
		// bgimage follows the same null rule as content.
		if(jsonTmp.opt("bgimage") != JSONObject.NULL)
			secretModel.setBgimage(jsonTmp.optString("bgimage"));
		// Only a present location key sets the field. A missing key leaves it null, while a
		// present but empty value is replaced with the fixed fallback text.
		if (jsonTmp.has("location")) {
			String location = jsonTmp.optString("location");
			if(TextUtils.isEmpty(location))
				location = "外太空";
			secretModel.setLocation(location);
		}
		
		// The has guards on statecode, isread and canreply keep the default of 0 when the key is
		// absent, the same value optInt would give.
		if (jsonTmp.has("statecode")) {
			secretModel.setStatecode(jsonTmp.optInt("statecode"));
		}
		if(jsonTmp.has("isread")){
			secretModel.setRead(jsonTmp.optInt("isread"));
		}
		if(jsonTmp.has("canreply")){
			secretModel.setCanReply(jsonTmp.optInt("canreply"));
		}
		secretModel.setSecretid(jsonTmp.optInt("secretid"));
		secretModel.setBgid(jsonTmp.optInt("bgid"));
		secretModel.setLiked(jsonTmp.optInt("liked"));
		secretModel.setLikenum(jsonTmp.optInt("likenum"));
		secretModel.setReplynum(jsonTmp.optInt("replynum"));
		secretModel.setLinknum(jsonTmp.optInt("linknum"));
		secretModel.setDtime(jsonTmp.optInt("dtime"));
		// remindCount is filled from the key remindnum, the same key SecretListResult reads for
		// its own count.
		secretModel.setRemindCount(jsonTmp.optInt("remindnum"));
		return secretModel;
	}

	@Override
	public MsgData transform() {
		return null;
	}

}
