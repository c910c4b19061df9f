/*
 * Holds one reply and builds it from a JSON object through the static parse method, which
 * ReplyListResult calls for each array element. Fields are copied only when their key exists, so
 * absent keys leave the Java defaults.
 */
package com.dravinex.secret.json.result;

import com.dravinex.secret.json.JsonModel;
import com.dravinex.secret.server.MsgData;

import java.io.Serializable;

import org.json.JSONObject;

public class ReplyModel extends JsonModel implements Serializable {

	private String content;
	private String icon;
	private int isauthor;
	private int liked;
	private int likenum;
	private int dtime;
	private int replyid ;
	private int ismyself;
	private int floor;
	
	public int getIsauthor() {
		return isauthor;
	}

	public void setIsauthor(int isauthor) {
		this.isauthor = isauthor;
	}
	
	public int getReplyid() {
		return replyid;
	}

	public void setReplyid(int replyid) {
		this.replyid = replyid;
	}
	
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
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

	public int getDtime() {
		return dtime;
	}

	public void setDtime(int dtime) {
		this.dtime = dtime;
	}

	
	public int getIsmyself() {
		return ismyself;
	}

	public void setIsmyself(int ismyself) {
		this.ismyself = ismyself;
	}

	public int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	@Override
	public MsgData transform() {
		return null;
	}
	
	/**
	 * Each key is checked with has before it is read, so a missing content or icon stays null and
	 * a missing numeric key stays 0. optInt turns a numeric string such as "12" into 12 and a
	 * non-numeric value into 0.
	 */
	public  static ReplyModel parse(JSONObject jsonTmp) {
		ReplyModel replyModel = new ReplyModel();
		if (jsonTmp.has("content")) {
			replyModel.setContent(jsonTmp.optString("content"));
		}

		if (jsonTmp.has("isauthor")) {
			replyModel.setIsauthor(jsonTmp.optInt("isauthor"));
		}
		if (jsonTmp.has("icon")) {
			replyModel.setIcon(jsonTmp.optString("icon"));
		}
		if (jsonTmp.has("liked")) {
			replyModel.setLiked(jsonTmp.optInt("liked"));
		}
		
		if (jsonTmp.has("replyid")) {
			replyModel.setReplyid(jsonTmp.optInt("replyid"));
		}
		
		if (jsonTmp.has("likenum")) {
			replyModel.setLikenum(jsonTmp.optInt("likenum"));
		}
		if (jsonTmp.has("dtime")) {
			replyModel.setDtime(jsonTmp.optInt("dtime"));
		}
		if (jsonTmp.has("ismyself")) {
			replyModel.setIsmyself(jsonTmp.optInt("ismyself"));
		}
		if (jsonTmp.has("floor")) {
			replyModel.setFloor(jsonTmp.optInt("floor"));
		}
		
		// This never returns null. An object with none of the keys gives a model with every field
		// at its default.
		return replyModel;
	}

	
	
}
