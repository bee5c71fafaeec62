/*
 * Never instantiated in the shown code: its mutable public static fields act as shared settings
 * read across screens. Its stateless helpers cover connectivity, dp conversion, URL file names,
 * and turning a frames API response into a local JSON file through FrameStorage.
 */
package com.example.whtsainsatafacebbokdownloder.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App-wide settings and small helpers shared by the quotes, Facebook, Instagram and WhatsApp
 * screens.
 */
public class AppConfig {

    /**
     * One switch for every banner and interstitial in the app.
     */
    public static boolean adsEnabled = true;

    /**
     * Sent to the frames API as Application_Id.
     */
    public static int appId = 1;

    /**
     * Folder under external storage that holds the quote images saved for sharing.
     */
    public static String appFolderName = "All Status Downloader/Quotes";

    /**
     * Where Instagram post links are looked up; a run may point it at another server.
     */
    public static String instagramBaseUrl = "https://www.instagram.com/";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null network counts as unavailable, and so does a network that exists but is not
        // connected.
        return info != null && info.isConnected();
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel; for example, 10 dp at density 1.5 gives 15 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The part of the URL after its last '/'.
     */
    public static String getFileName(String url) {
        // With no '/', lastIndexOf returns -1 and the whole string comes back; a URL ending in '/'
        // gives an empty name. A query stays attached, so ".../img.jpg?x=1" gives "img.jpg?x=1".
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Keeps the seven fields of each "data" item and writes them as a JSON array under fileName.
     * If any item lacks one, nothing is written, the previous file stays and false is returned.
     */
    public static boolean saveTemplates(JSONObject object, Context context, String fileName) {
        try {
            // A response without a data array throws here, and the method returns false before
            // anything is written.
            JSONArray items = object.getJSONArray("data");
            JSONArray result = new JSONArray();
            String[] textFields = {"FrameCategory_Id", "Status", "Img_name", "thumbnail_img", "Img_full_url", "IsHorizontal"};
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONObject kept = new JSONObject();
                // getInt also accepts a numeric string, so "5" and 5 both store 5. The other six
                // fields are read with getString, so a number there is stored in its text form.
                kept.put("Child_Frame_Category_Id", item.getInt("Child_Frame_Category_Id"));
                for (String field : textFields) {
                    kept.put(field, item.getString(field));
                }
                result.put(kept);
            }
            FrameStorage.writeJsonFile(context, result.toString(), fileName);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
