/*
 * Serializable holder for one reminder entry: flags for whether it concerns a like or a comment,
 * its text, an image address, a read state, a secret id and a background id. It does no parsing,
 * and callers fill it through the setters.
 */
package com.dravinex.secret.json.result;

import java.io.Serializable;

public class RemindModel implements Serializable{
	private boolean aboutLike;
	private boolean aboutComment;
	private String content;
	private String imageUrl;
	//0为未读，1,2为已读
	private int read;
	private int secretId;
	private int bgId;
	
	public boolean isAboutComment() {
		return aboutComment;
	}
	public void setAboutComment(boolean aboutComment) {
		this.aboutComment = aboutComment;
	}
	public boolean isAboutLike() {
		return aboutLike;
	}
	public void setAboutLike(boolean aboutLike) {
		this.aboutLike = aboutLike;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	/**
	 * Despite the is prefix, this returns the int read state rather than a boolean.
	 */
	public int isRead() {
		return read;
	}
	public void setRead(int read) {
		this.read = read;
	}
	public int getSecretId() {
		return secretId;
	}
	public void setSecretId(int secretId) {
		this.secretId = secretId;
	}
	public int getBgId() {
		return bgId;
	}
	public void setBgId(int bgId) {
		this.bgId = bgId;
	}
	
}
