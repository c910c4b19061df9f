/*
 * Base for client request models. A subclass writes its fields into mJson under the key constants
 * below, then turns the JSON text into a MsgData with a filled header and the JSON bytes as body.
 */
package com.dravinex.secret.json;

import com.dravinex.secret.server.MsgData;

import org.json.JSONObject;

public abstract class JsonModel {

    /**
     * One JSONObject exists per instance. A second transform writes into the same object, and put
     * replaces the earlier values under the same keys.
     */
    protected JSONObject mJson = new JSONObject();
    public static final String LOCATION = "location";
    public static final String BGID = "bgid";
    public static final String CONTENT = "content";
    public static final String CONTACTS = "contacts";
    public static final String TELEPHONE = "telephone";
    public static final String USERID = "userid";
    public static final String VERNAME = "vername";
    public static final String TOKEN = "token";
    public static final String BGIMAGE = "bgimage";
    public static final String URL = "url";
    public static final String PASSWORD = "password";
    public static final String PLATFORM = "platform";
    public static final String VERCODE = "vercode";
    public static final String STATECODE = "statecode";

    /**
     * Builds the message to be sent to the server.
     *
     * @return  MsgData
     */
    public abstract MsgData transform();
}
