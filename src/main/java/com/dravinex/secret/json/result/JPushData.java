/*
 * Serializable holder of three integers for a push notification: its type, a secret id and a
 * notification id. It does no parsing and only stores what its setters are given.
 */
package com.dravinex.secret.json.result;

import java.io.Serializable;

public class JPushData implements Serializable{
	private int type;
	private int secretid;
	private int notificationId;
	/**
	 * 通知类型
	 * @return
	 */
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getSecretid() {
		return secretid;
	}
	public void setSecretid(int secretid) {
		this.secretid = secretid;
	}
	
	public int getNotificationId() {
		return notificationId;
	}
	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}
	
		
}
