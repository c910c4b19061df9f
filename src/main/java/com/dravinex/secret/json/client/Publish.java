/*
 * Builds a publish request from a user id, post text, background id, background image, location
 * and token. transform puts these six fields into JSON, encodes the text, and wraps it in a
 * MsgData with the PUBLISH command, the body length, and crc and seqno fixed at 10. The class is
 * Serializable, and its setters change what the next transform call sends.
 */
package com.dravinex.secret.json.client;

import com.dravinex.secret.json.JsonModel;
import com.dravinex.secret.server.MsgData;
import com.dravinex.secret.server.ServerConstant.CMD;

import java.io.Serializable;

import org.json.JSONException;

public class Publish extends JsonModel implements Serializable{

    private String userid;
    private String content;
    private int bgid;
    private String bgimage;
    private String location;
    private String token;
    /**
     * imagePath has no constructor parameter and is not put into the JSON. It is only reachable
     * through getImagePath and setImagePath.
     */
    private String imagePath;

    public Publish(String userid, String content, int bgid, String bgimage, String location, String token) {
        this.userid = userid;
        this.content = content;
        this.bgid = bgid;
        this.bgimage = bgimage;
        this.location = location;
        this.token = token;
    }

    @Override
    public MsgData transform() {
        try {
            mJson.put(USERID, userid);
            mJson.put(CONTENT, content);
            // bgid is written as a JSON number, while bgimage is written as a string. A null
            // bgimage or location leaves its key out, since put with null removes the mapping.
            mJson.put(BGID, bgid);
            mJson.put(BGIMAGE, bgimage);
            mJson.put(LOCATION, location);
            mJson.put(TOKEN, token);
        } catch (JSONException e) {
            // Errors are only printed, so a partly filled JSON can still be sent.
            e.printStackTrace();
        }
        // The body is the full JSON text, and msg_body_size is set from this same array below.
        byte[] bytes = mJson.toString().getBytes();
        MsgData.MsgHead msgHead = new MsgData.MsgHead();
        msgHead.cmd_code = CMD.PUBLISH;
        msgHead.msg_body_size = bytes.length;
        msgHead.msg_body_crc = 10;
        msgHead.seqno = 10;
        MsgData msgData = new MsgData();
        msgData.setHead(msgHead);
        msgData.setBody(bytes);
        return msgData;

    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getBgid() {
        return bgid;
    }

    /**
     * Changing these values after one transform and calling transform again overwrites the
     * matching keys in the shared mJson.
     */
    public void setBgid(int bgid) {
        this.bgid = bgid;
    }

    public String getBgimage() {
        return bgimage;
    }

    public void setBgimage(String bgimage) {
        this.bgimage = bgimage;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * Stored only on this object; transform does not read it.
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
