/*
 * Builds a sign-up request from a user id, password and registration authorization code. transform
 * writes the three fields as JSON and wraps the encoded bytes in a MsgData with the SIGN_UP
 * command, the body length, and crc and seqno fixed at 10.
 */
package com.dravinex.secret.json.client;

import com.dravinex.secret.json.JsonModel;
import com.dravinex.secret.server.MsgData;
import com.dravinex.secret.server.ServerConstant.CMD;

import org.json.JSONException;

public class SignUp extends JsonModel {

    private String userid; // 用户名
    private String password; // 用户密码
    private String Authcode;// 注册验证码

    public SignUp(String userid, String password, String authcode) {
        this.userid = userid;
        this.password = password;
        // Without a this prefix, the assignment still targets the field, because the parameter is
        // named authcode in lower case.
        Authcode = authcode;
    }

    @Override
    public MsgData transform() {
        try {
            mJson.put(USERID, userid);
            mJson.put(PASSWORD, password);
            // Sent under the literal key "Authcode", the same key used by ChangePassword.
            mJson.put("Authcode", Authcode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] bytes = mJson.toString().getBytes();
        MsgData.MsgHead msgHead = new MsgData.MsgHead();
        msgHead.cmd_code = CMD.SIGN_UP;
        msgHead.msg_body_size = bytes.length;
        msgHead.msg_body_crc = 10;
        msgHead.seqno = 10;
        MsgData msgData = new MsgData();
        msgData.setHead(msgHead);
        msgData.setBody(bytes);
        return msgData;
    }
}
