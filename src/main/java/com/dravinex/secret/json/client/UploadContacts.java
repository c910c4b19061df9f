/*
 * Builds a contact-upload request. The user id and token go in as plain fields, and each contact
 * string becomes an object in a JSON array. transform assembles that array first, then puts all
 * three keys, encodes the JSON, and wraps it in a MsgData with the UPLOAD_CONTACTS command, the
 * body length, and crc and seqno fixed at 10.
 */
package com.dravinex.secret.json.client;

import com.dravinex.secret.json.JsonModel;
import com.dravinex.secret.server.MsgData;
import com.dravinex.secret.server.ServerConstant.CMD;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadContacts extends JsonModel {

    private String userid;
    /**
     * Must not be null: the loop in transform iterates it directly, and the resulting
     * NullPointerException is not caught there.
     */
    private ArrayList<String> contacts;
    private String token;

    public UploadContacts(String userid, ArrayList<String> contacts, String token) {
        this.userid = userid;
        this.contacts = contacts;
        this.token = token;
    }

    @Override
    public MsgData transform() {
        try {
            JSONArray jsonArray = new JSONArray();
            // Each entry is wrapped as its own object. Example: ["123","456"] becomes
            // [{"telephone":"123"},{"telephone":"456"}]. An empty list sends an empty array.
            for (String item : contacts) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(TELEPHONE, item);
                jsonArray.put(jsonObject);
            }

            mJson.put(USERID, userid);
            mJson.put(CONTACTS, jsonArray);
            mJson.put(TOKEN, token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] bytes = mJson.toString().getBytes();
        MsgData.MsgHead msgHead = new MsgData.MsgHead();
        msgHead.cmd_code = CMD.UPLOAD_CONTACTS;
        msgHead.msg_body_size = bytes.length;
        msgHead.msg_body_crc = 10;
        msgHead.seqno = 10;
        MsgData msgData = new MsgData();
        msgData.setHead(msgHead);
        msgData.setBody(bytes);
        return msgData;
    }
}
