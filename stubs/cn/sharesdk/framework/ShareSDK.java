/*
 * Stand-in for ShareSDK: the platforms by name.
 */
package cn.sharesdk.framework;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	public static Platform getPlatform(String name) {
		// Only these six names resolve here, and any other gives null, while ShareSDK itself
		// offers many more platforms.
		Platform[] platforms = { new SinaWeibo(), new ShortMessage(), new QQ(), new QZone(),
				new Wechat(), new WechatMoments() };
		for (Platform platform : platforms) {
			if (platform.getName().equals(name)) {
				return platform;
			}
		}
		return null;
	}
}
