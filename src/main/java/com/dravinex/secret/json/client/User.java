/*
 * Builds a user request keyed by user id, secret id and token, with the command code chosen by the
 * caller at construction. transform writes the three fields into JSON, encodes them, and wraps
 * them in a MsgData whose header carries that code, the body length, and crc and seqno fixed at
 * 10.
 */
package com.dravinex.secret.json.client;

import com.dravinex.secret.json.JsonModel;
import com.dravinex.secret.server.MsgData;

import org.json.JSONException;

public class User extends JsonModel {

    private String userid;
    private int secretid;
    /**
     * Goes into the header only; it is never part of the JSON body.
     */
    private int cmd_code;
    private String token;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getsecretid() {
        return secretid;
    }

    public void setsecretid(int secretid) {
        this.secretid = secretid;
    }

    public User(String userid, int secretid, int cmd_code, String token) {
        this.userid = userid;
        this.secretid = secretid;
        this.cmd_code = cmd_code;
        this.token = token;
    }

    @Override
    public MsgData transform() {
        try {
            mJson.put(USERID, userid);
            mJson.put("secretid", secretid);
            mJson.put(TOKEN, token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] bytes = mJson.toString().getBytes();
        MsgData.MsgHead msgHead = new MsgData.MsgHead();
        // The only thing separating different commands built with this class is this header value,
        // since the body always has the same three keys.
        msgHead.cmd_code = cmd_code;
        msgHead.msg_body_size = bytes.length;
        msgHead.msg_body_crc = 10;
        msgHead.seqno = 10;
        MsgData msgData = new MsgData();
        msgData.setHead(msgHead);
        msgData.setBody(bytes);
        return msgData;

    }

}
