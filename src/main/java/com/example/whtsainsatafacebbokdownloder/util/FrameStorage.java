/*
 * Reads and writes JSON lists of frame categories and frame items, and turns them into model
 * objects. Raw JSON is saved to and read from a json_files folder under the app's data path.
 * Parsed frame items are given local image paths inside a Frames folder on external storage, which
 * getFramesDirectory creates on demand. Both parsers return null for null input or for any entry
 * that fails to parse, instead of a partial list, so callers must check for null.
 */
package com.example.whtsainsatafacebbokdownloder.util;

import android.content.Context;
import android.os.Environment;

import com.example.whtsainsatafacebbokdownloder.model.FrameCategory;
import com.example.whtsainsatafacebbokdownloder.model.FrameItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrameStorage {

    public static String jsonDirName = "json_files";
    public static String framesDirName = "Frames";
    public static String pipDirName = "PIP";


    public static ArrayList<FrameCategory> parseCategories(String jsonString){
        ArrayList<FrameCategory> list = new ArrayList<>();
        // Called for its side effect of creating the Frames directory if it is absent; the
        // returned path is not used.
        new File(FrameStorage.getFramesDirectory()).getAbsolutePath();
        if(jsonString!=null){
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    FrameCategory frameCategory = new FrameCategory();
                    // getInt and getString throw JSONException when a key is missing or cannot be
                    // converted. That ends the loop and makes the whole method return null.
                    frameCategory.setCategoryId(jsonObject.getInt("FrameCategory_Id"));
                    frameCategory.setCategoryName(jsonObject.getString("Category_Name"));
                    list.add(frameCategory);
                }
                return list;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Writes to fileName plus ".json" in the folder from getJsonDirectory, which creates that
     * folder if needed. FileWriter replaces any existing content. Errors are only printed, so the
     * caller gets no sign of failure.
     */
    public static void writeJsonFile(Context context, String jsonString, String fileName){
        try {
            String path = getJsonDirectory(context);
            FileWriter writer=new FileWriter(path+"/"+fileName+".json");
            writer.write(jsonString);
            writer.flush();
            writer.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static String readJsonFile(Context context, String fileName){
        try {
            // Builds the same path that writeJsonFile writes to but does not create the folder. A
            // missing or unreadable file leads to a null return.
            String path ="/data/data/" + context.getPackageName() + "/"+jsonDirName;
            File f = new File(path+"/"+fileName+".json");
            FileInputStream is = new FileInputStream(f);
            // The buffer is sized from available(), which for a local file is its remaining
            // length, and filled with one read call. new String then decodes the bytes with the
            // platform default charset.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public static String getFramesDirectory() {
        // The Frames folder sits directly under the external storage root.
        String framesDirPath = Environment.getExternalStorageDirectory().toString() +
                File.separator + framesDirName;
        File dir = new File(framesDirPath);
        if(!dir.exists()){
            // mkdirs also creates any missing parent folders. Its result is not checked, so the
            // path is returned even if creation failed.
            dir.mkdirs();
        }
        return framesDirPath;
    }

    public static String getJsonDirectory(Context ctx){
        String dpath = "/data/data/" + ctx.getPackageName() + "/"+jsonDirName;
        File dir = new File(dpath);
        if(!dir.exists())
        {
            // mkdir creates only the last folder, so this relies on the parent folder already
            // existing.
            dir.mkdir();
        }
        dpath = dir.getAbsolutePath();
        return dpath;
    }

    public static ArrayList<FrameItem> parseFrameItems(String jsonString){
        ArrayList<FrameItem> list = new ArrayList<>();
        File file = new File(getFramesDirectory());
        String frameLocalPath = file.getAbsolutePath();
        if(jsonString!=null){
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    FrameItem frameItem = new FrameItem();
                    // The child category id is read as an int and the parent category id as a
                    // string, both from the same JSON object.
                    frameItem.setChildFrameCategoryId(jsonObject.getInt("Child_Frame_Category_Id"));
                    frameItem.setFrameCategoryId(jsonObject.getString("FrameCategory_Id"));
                    frameItem.setStatus(jsonObject.getString("Status"));
                    frameItem.setImgName(jsonObject.getString("Img_name"));
                    frameItem.setThumbnailImg(jsonObject.getString("thumbnail_img"));
                    frameItem.setImgFullUrl(jsonObject.getString("Img_full_url"));
                    frameItem.setIsHorizontal(jsonObject.getString("IsHorizontal"));
                    String imageName = jsonObject.getString("Img_name");
                    // The local path is the Frames folder plus the image name plus ".png"; for
                    // example, the name "f1" gives framesDir/f1.png. The method does not check
                    // whether that file exists.
                    String imagePath = frameLocalPath +File.separator+imageName+".png";
                    frameItem.setFilePath(imagePath);
                    list.add(frameItem);
                }
                return list;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

}
