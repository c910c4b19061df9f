package com.dravinex.secret.server;

/**
 * 回调接口
 */
public interface ConnectListener {
	/**
	 * 当接受到消息
	 * @param datas 收到的数据
	 */
	public void onReplyReceived(MsgData datas);
	/**
	 * 当连接失败时
	 */
	public void onConnectionFailed();
}
