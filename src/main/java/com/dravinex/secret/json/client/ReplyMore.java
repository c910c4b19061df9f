/*
 * Builds a request for more replies on a secret, sending the user id, secret id, reply id and
 * token. Unlike most requests here, the command code comes from the caller rather than a fixed
 * constant. The code is set either through the five-argument constructor or through setCmd_code
 * before transform. transform writes the JSON, encodes it, and fills a MsgData header with that
 * code, the body length, and crc and seqno fixed at 10.
 */
package com.dravinex.secret.json.client;

import com.dravinex.secret.json.JsonModel;
import com.dravinex.secret.server.MsgData;

import java.io.Serializable;

import org.json.JSONException;

public class ReplyMore extends JsonModel implements Serializable {


    private String userid;
    private int secretid;
    private int replayid;
    /**
     * Copied into the message header by transform. It is never put into the JSON.
     */
    private int cmd_code;
    private String token;


    public ReplyMore(String userid, int secretid, int replayid,int cmd_code, String token) {
        this.userid = userid;
        this.secretid = secretid;
        this.replayid = replayid;
        this.cmd_code = cmd_code;
        this.token = token;
    }

    /**
     * Leaves cmd_code at its default of 0. setCmd_code must be called before transform for the
     * header to carry any other command.
     */
    public ReplyMore(String userid, int secretid, int replayid, String token) {
        this.userid = userid;
        this.secretid = secretid;
        this.replayid = replayid;
        this.token = token;
    }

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

    public int getReplayid() {
        return replayid;
    }

    public void setReplayid(int replayid) {
        this.replayid = replayid;
    }

    public void setCmd_code(int cmd_code) {
        this.cmd_code = cmd_code;
    }

    @Override
    public MsgData transform() {
        try {
            mJson.put(USERID, userid);
            mJson.put("secretid", secretid);
            // The field replayid is sent under the key "replyid", so the JSON key and the field
            // name are spelled differently.
            mJson.put("replyid", replayid);
            mJson.put(TOKEN, token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] bytes = mJson.toString().getBytes();
        MsgData.MsgHead msgHead = new MsgData.MsgHead();
        // Whatever value cmd_code holds when transform runs becomes the header command.
        msgHead.cmd_code = this.cmd_code;
        msgHead.msg_body_size = bytes.length;
        msgHead.msg_body_crc = 10;
        msgHead.seqno = 10;
        MsgData msgData = new MsgData();
        msgData.setHead(msgHead);
        msgData.setBody(bytes);
        return msgData;

    }
}
