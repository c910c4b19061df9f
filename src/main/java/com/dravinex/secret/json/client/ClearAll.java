/*
 * Builds a clear-all request from a user id and token. transform puts both into the JSON object,
 * encodes it, and sends it in a MsgData whose header names CLEAR_ALL, gives the body length and
 * fixes crc and seqno at 10.
 */
package com.dravinex.secret.json.client;

import com.dravinex.secret.json.JsonModel;
import com.dravinex.secret.server.MsgData;
import com.dravinex.secret.server.ServerConstant.CMD;

import org.json.JSONException;

public class ClearAll extends JsonModel {

    private String userid;
    private String token;

    public ClearAll(String userid, String token) {
        this.userid = userid;
        this.token = token;
    }

    @Override
    public MsgData transform() {
        try {
            mJson.put(USERID, userid);
            // A null token drops the key entirely, because JSONObject.put with a null value
            // removes the mapping.
            mJson.put(TOKEN, token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example: a body of {"userid":"a"} would be 14 bytes.
        byte[] bytes = mJson.toString().getBytes();
        MsgData.MsgHead msgHead = new MsgData.MsgHead();
        msgHead.cmd_code = CMD.CLEAR_ALL;
        msgHead.msg_body_size = bytes.length;
        msgHead.msg_body_crc = 10;
        msgHead.seqno = 10;
        MsgData msgData = new MsgData();
        msgData.setHead(msgHead);
        msgData.setBody(bytes);
        return msgData;
    }
}
