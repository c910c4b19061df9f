/*
 * Builds a request for one secret, identified by user id, secret id and token. transform puts the
 * three fields into JSON, encodes it, and wraps it in a MsgData with the SECRET command, the body
 * length, and crc and seqno fixed at 10.
 */
package com.dravinex.secret.json.client;

import com.dravinex.secret.json.JsonModel;
import com.dravinex.secret.server.MsgData;
import com.dravinex.secret.server.ServerConstant.CMD;

import org.json.JSONException;

public class GetSecret extends JsonModel {

    private String userid;
    private int secretid;
    private String token;
    /**
     * isRead is never assigned or sent by this class.
     */
    private boolean isRead;

    public GetSecret(String userid, int secretid, String token) {
        this.userid = userid;
        this.secretid = secretid;
        this.token = token;
    }

    @Override
    public MsgData transform() {
        try {
            mJson.put(USERID, userid);
            // Uses the literal key "secretid", which has no constant in JsonModel. The value is
            // sent as a JSON number.
            mJson.put("secretid", secretid);
            mJson.put(TOKEN, token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] bytes = mJson.toString().getBytes();
        MsgData.MsgHead msgHead = new MsgData.MsgHead();
        msgHead.cmd_code = CMD.SECRET;
        msgHead.msg_body_size = bytes.length;
        msgHead.msg_body_crc = 10;
        msgHead.seqno = 10;
        MsgData msgData = new MsgData();
        msgData.setHead(msgHead);
        msgData.setBody(bytes);
        return msgData;
    }
}
