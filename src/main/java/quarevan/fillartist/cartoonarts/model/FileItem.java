/*
 * Holds one stored file record and builds it from a JSON object that must contain the id, filePath
 * and insertTime keys; selected and synced start false.
 */
package quarevan.fillartist.cartoonarts.model;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import quarevan.fillartist.cartoonarts.util.ApiClient;

public class FileItem {

    public String filePath;
    public Long fileId;
    public Date insertTime;
    public boolean selected;
    public boolean synced;

    public static FileItem fromJson(JSONObject feedObj) throws ParseException, JSONException {
        FileItem myItem = new FileItem();
        myItem.fileId = feedObj.getLong("id");
        myItem.filePath = feedObj.getString("filePath");
        // Parsed with ApiClient's shared date format; a malformed time throws ParseException to
        // the caller.
        myItem.insertTime = ApiClient.dateFormat.parse(feedObj.getString("insertTime"));
        return myItem;
    }
}
