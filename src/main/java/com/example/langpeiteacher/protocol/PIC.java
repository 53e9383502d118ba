/*
 * Copies two string keys and one integer key of a JSON object into a picture record.
 */
package com.example.langpeiteacher.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PIC implements Serializable {
    public String pic ;
    public String picThumb;
    public int news_id;

    /**
     * Unlike the other parsers here, there is no null check, so a null json throws
     * NullPointerException on the first optString call.
     */
    public static PIC fromJson(JSONObject json) throws JSONException {

        PIC item = new PIC();
        item.pic = json.optString("pic");
        item.picThumb = json.optString("picThumb");
        item.news_id = json.optInt("news_id");
        return item;
    }
}
