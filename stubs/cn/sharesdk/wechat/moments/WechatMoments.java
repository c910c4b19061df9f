/*
 * Stand-in for ShareSDK's WechatMoments platform: like Wechat, it needs the WeChat client.
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.wechat.friends.Wechat;

public class WechatMoments extends Wechat {

	public static final String NAME = "WechatMoments";

	@Override
	public String getName() {
		return NAME;
	}
}
