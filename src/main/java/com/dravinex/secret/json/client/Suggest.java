/*
 * Builds a suggestion request from a user id and free text. transform writes both into JSON and
 * wraps the encoded bytes in a MsgData with the SUGGEST command, the body length, and crc and
 * seqno fixed at 10. No token is sent with it.
 */
package com.dravinex.secret.json.client;

import com.dravinex.secret.json.JsonModel;
import com.dravinex.secret.server.MsgData;
import com.dravinex.secret.server.ServerConstant.CMD;

import org.json.JSONException;

public class Suggest extends JsonModel {

    private String userid;
    private String content;

    public Suggest(String userid, String content) {
        this.userid = userid;
        this.content = content;
    }

    @Override
    public MsgData transform() {
        try {
            mJson.put(USERID, userid);
            // Uses the same CONTENT key as Publish and Replay.
            mJson.put(CONTENT, content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Length is measured in encoded bytes, not in characters.
        byte[] bytes = mJson.toString().getBytes();
        MsgData.MsgHead msgHead = new MsgData.MsgHead();
        msgHead.cmd_code = CMD.SUGGEST;
        msgHead.msg_body_size = bytes.length;
        msgHead.msg_body_crc = 10;
        msgHead.seqno = 10;
        MsgData msgData = new MsgData();
        msgData.setHead(msgHead);
        msgData.setBody(bytes);
        return msgData;
    }
}
