/*
 * Builds a verification-code request from a telephone value and an entelephone value. transform
 * puts both into JSON, encodes it, and wraps it in a MsgData with the VERIFICATION_CODE command,
 * the body length, and crc and seqno fixed at 10.
 */
package com.dravinex.secret.json.client;

import com.dravinex.secret.json.JsonModel;
import com.dravinex.secret.server.MsgData;
import com.dravinex.secret.server.ServerConstant.CMD;

import org.json.JSONException;

public class VerificationCode extends JsonModel {

    private String telephone;
    private String entelephone;

    public VerificationCode(String telephone, String entelephone) {
        this.telephone = telephone;
        this.entelephone = entelephone;
    }

    @Override
    public MsgData transform() {
        try {
            mJson.put(TELEPHONE, telephone);
            // This key is a literal, while telephone uses the TELEPHONE constant shared with
            // UploadContacts.
            mJson.put("entelephone", entelephone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body and its declared size come from the same byte array.
        byte[] bytes = mJson.toString().getBytes();
        MsgData.MsgHead msgHead = new MsgData.MsgHead();
        msgHead.cmd_code = CMD.VERIFICATION_CODE;
        msgHead.msg_body_size = bytes.length;
        msgHead.msg_body_crc = 10;
        msgHead.seqno = 10;
        MsgData msgData = new MsgData();
        msgData.setHead(msgHead);
        msgData.setBody(bytes);
        return msgData;
    }
}
