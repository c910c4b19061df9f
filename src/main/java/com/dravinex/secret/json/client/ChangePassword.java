/*
 * Builds a change-password request that carries the user id, new password and authorization code
 * as JSON. transform writes the three fields, encodes the JSON text to bytes, and wraps the bytes
 * in a MsgData. The header holds the CHANGE_PASSWORD command code, the body length, and fixed crc
 * and seqno values of 10.
 */
package com.dravinex.secret.json.client;

import com.dravinex.secret.json.JsonModel;
import com.dravinex.secret.server.MsgData;
import com.dravinex.secret.server.ServerConstant.CMD;

import org.json.JSONException;

public class ChangePassword extends JsonModel {

    private String userid;
    private String password;
    /**
     * Sent under the literal key "Authcode", with this exact capitalization, because JsonModel has
     * no constant for it.
     */
    private String Authcode;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public ChangePassword(String userid, String password, String Authcode) {
        this.userid = userid;
        this.password = password;
        this.Authcode = Authcode;
    }

    @Override
    public MsgData transform() {
        try {
            mJson.put(USERID, userid);
            mJson.put(PASSWORD, password);
            mJson.put("Authcode", Authcode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // getBytes uses the platform default charset. msg_body_size therefore counts encoded
        // bytes, which differ from the character count when the text has multi-byte characters.
        byte[] bytes = mJson.toString().getBytes();
        MsgData.MsgHead msgHead = new MsgData.MsgHead();
        msgHead.cmd_code = CMD.CHANGE_PASSWORD;
        msgHead.msg_body_size = bytes.length;
        msgHead.msg_body_crc = 10;
        msgHead.seqno = 10;
        MsgData msgData = new MsgData();
        msgData.setHead(msgHead);
        msgData.setBody(bytes);
        return msgData;
    }
}
