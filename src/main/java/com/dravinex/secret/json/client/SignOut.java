package com.dravinex.secret.json.client;

import com.dravinex.secret.json.JsonModel;
import com.dravinex.secret.server.MsgData;

import org.json.JSONException;

public class SignOut extends JsonModel {

    private String userid;

    public SignOut(String userid) {
        this.userid = userid;

    }

    @Override
    public MsgData transform() {
        try {
            mJson.put(USERID, userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] bytes = mJson.toString().getBytes();
        com.dravinex.secret.server.MsgData.MsgHead msgHead = new com.dravinex.secret.server.MsgData.MsgHead();
        msgHead.cmd_code = 6006;
        msgHead.msg_body_size = bytes.length;
        msgHead.msg_body_crc = 10;
        msgHead.seqno = 10;
        MsgData msgData = new MsgData();
        msgData.setHead(msgHead);
        msgData.setBody(bytes);
        return msgData;
    }
}
