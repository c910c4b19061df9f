/*
 * Builds an update-check request holding the user id, platform code and version code. transform
 * writes them as JSON and wraps the encoded bytes in a MsgData. The header carries CHECK_UPDATE,
 * the body length, and crc and seqno fixed at 10.
 */
package com.dravinex.secret.json.client;

import com.dravinex.secret.json.JsonModel;
import com.dravinex.secret.server.MsgData;
import com.dravinex.secret.server.ServerConstant.CMD;

import org.json.JSONException;

public class CheckUpdate extends JsonModel {

    private String userid;
    private int platform;
    private int vercode;

    public CheckUpdate(String userid, int platform, int vercode) {
        this.userid = userid;
        this.platform = platform;
        this.vercode = vercode;
    }

    @Override
    public MsgData transform() {
        try {
            mJson.put(USERID, userid);
            // platform and vercode are put as JSON numbers, not strings.
            mJson.put(PLATFORM, platform);
            mJson.put(VERCODE, vercode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] bytes = mJson.toString().getBytes();
        MsgData.MsgHead msgHead = new MsgData.MsgHead();
        msgHead.cmd_code = CMD.CHECK_UPDATE;
        // The size is taken from the byte array, which is the same array that becomes the body.
        msgHead.msg_body_size = bytes.length;
        msgHead.msg_body_crc = 10;
        msgHead.seqno = 10;
        MsgData msgData = new MsgData();
        msgData.setHead(msgHead);
        msgData.setBody(bytes);
        return msgData;
    }
}
