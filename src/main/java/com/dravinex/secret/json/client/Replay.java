/*
 * Builds a reply request for a secret, holding user id, secret id, reply text and token. The
 * accessors adjust the first three before transform runs. transform writes all four into JSON and
 * wraps the encoded bytes in a MsgData with the REPLAY command, the body length, and crc and seqno
 * fixed at 10.
 */
package com.dravinex.secret.json.client;

import com.dravinex.secret.json.JsonModel;
import com.dravinex.secret.server.MsgData;
import com.dravinex.secret.server.ServerConstant.CMD;

import org.json.JSONException;

public class Replay extends JsonModel {

    private String userid;
    private int secretid;
    private String content;
    /**
     * The token has no accessors, so only the constructor sets it.
     */
    private String token;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getSecretid() {
        return secretid;
    }

    public void setSecretid(int secretid) {
        this.secretid = secretid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Replay(String userid, int secretid, String content, String token) {
        this.userid = userid;
        this.secretid = secretid;
        this.content = content;
        this.token = token;
    }

    @Override
    public MsgData transform() {
        try {
            mJson.put(USERID, userid);
            // The literal key "secretid" matches the one used by GetSecret and User.
            mJson.put("secretid", secretid);
            // A null content removes the key rather than sending a JSON null.
            mJson.put(CONTENT, content);
            mJson.put(TOKEN, token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body length comes from the encoded bytes, so replies containing multi-byte
        // characters count more bytes than characters.
        byte[] bytes = mJson.toString().getBytes();
        MsgData.MsgHead msgHead = new MsgData.MsgHead();
        msgHead.cmd_code = CMD.REPLAY;
        msgHead.msg_body_size = bytes.length;
        msgHead.msg_body_crc = 10;
        msgHead.seqno = 10;
        MsgData msgData = new MsgData();
        msgData.setHead(msgHead);
        msgData.setBody(bytes);
        return msgData;

    }
}
