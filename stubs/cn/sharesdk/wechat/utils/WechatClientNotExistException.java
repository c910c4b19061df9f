/*
 * Stand-in for ShareSDK: no WeChat client is installed here.
 */
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {
}
