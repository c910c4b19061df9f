/*
 * Builds a sign-out request that carries only the user id. transform writes that id into JSON and
 * wraps the encoded bytes in a MsgData with the SIGN_OUT command, the body length, and crc and
 * seqno fixed at 10.
 */
package com.dravinex.secret.json.client;

import com.dravinex.secret.json.JsonModel;
import com.dravinex.secret.server.MsgData;
import com.dravinex.secret.server.ServerConstant.CMD;

import org.json.JSONException;

public class SignOut extends JsonModel {

    private String userid;

    public SignOut(String userid) {
        this.userid = userid;

    }

    @Override
    public MsgData transform() {
        try {
            // A null userid leaves the JSON empty, with a body of {}, which is 2 bytes.
            mJson.put(USERID, userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] bytes = mJson.toString().getBytes();
        MsgData.MsgHead msgHead = new MsgData.MsgHead();
        msgHead.cmd_code = CMD.SIGN_OUT;
        msgHead.msg_body_size = bytes.length;
        msgHead.msg_body_crc = 10;
        msgHead.seqno = 10;
        MsgData msgData = new MsgData();
        msgData.setHead(msgHead);
        msgData.setBody(bytes);
        return msgData;
    }
}
