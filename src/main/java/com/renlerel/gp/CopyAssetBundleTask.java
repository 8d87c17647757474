/*
 * Copies bundled assets into the app's external files directory in the background and reports
 * progress to Unity through messages to the PlatformInterfaces object. doInBackground reads a file
 * and directory list from assets.json into the two list fields, creates the directories, then
 * copies each file. Each successful copy sends ReportCopyAnAssetBundle, and a final
 * CopyAssetBundleFinish message carries "failed" if any copy threw, else "succeed".
 * doInBackground2 instead walks the ArtRes and DataClass asset trees recursively.
 */
package com.renlerel.gp;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

@SuppressLint("NewApi")
public class CopyAssetBundleTask extends AsyncTask<Boolean, Integer, Long> {

    /**
     * Both lists are filled by loadAssetListFile and stay null until it parses assets.json.
     */
    List<String> fileList = null;
    List<String> dirList = null;
    /**
     * Never reset once set, so a single failed file makes the whole run report "failed".
     */
    boolean copyFailed = false;
    @Override
    protected Long doInBackground(Boolean... type) {
        // Reads only the first execute argument, so at least one Boolean must be passed; true
        // keeps DataClass entries.
        loadAssetListFile("assets.json", type[0]);
        createDirs(dirList);
        copyAssets(fileList);
        // Sent only after every file has been attempted, so Unity sees the finish after all
        // per-file reports.
        UnityPlayer.UnitySendMessage("PlatformInterfaces", "CopyAssetBundleFinish", copyFailed ? "failed" : "succeed");
        return null;
    }
    /**
     * Enumerates the asset folders themselves instead of relying on assets.json.
     */
    protected Long doInBackground2(Boolean... type) {

        copyFileOrDir("ArtRes");
        copyFileOrDir("DataClass");
        UnityPlayer.UnitySendMessage("PlatformInterfaces", "CopyAssetBundleFinish", copyFailed ? "failed" : "succeed");
        return null;
    }

    private void loadAssetListFile(String fileName, boolean includeDataClass){
        try{
            InputStream is = UnityPlayerActivity.activityInstance.getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder stringBuilder = new StringBuilder();
            String line = null;
            while((line = reader.readLine()) != null){
                stringBuilder.append(line);
            }
            reader.close();

            String jsonContent = stringBuilder.toString();
            JSONParser parser = new JSONParser();
            JSONObject root = (JSONObject) parser.parse(jsonContent);
            JSONArray files = (JSONArray)root.get("files");
            JSONArray dirs = (JSONArray)root.get("dirs");
            fileList = new ArrayList<>();
            dirList = new ArrayList<>();
            // With includeDataClass false, any path containing the substring is dropped, e.g. both
            // "DataClass/a" and "ArtRes/DataClassX" are skipped.
            for (String name : (Iterable<String>) files){
                if(includeDataClass){
                    fileList.add(name);
                }
                else if(!name.contains("DataClass"))
                {
                    fileList.add(name);
                }
            }
            for (String name : (Iterable<String>) dirs){
                if(includeDataClass){
                    dirList.add(name);
                }
                else if(!name.contains("DataClass"))
                {
                    dirList.add(name);
                }
            }
            // The count is taken after filtering, so it matches the number of files this run will
            // try to copy.
            UnityPlayer.UnitySendMessage("PlatformInterfaces", "ReportAssetBundleCount", String.valueOf(fileList.size()));
        }catch (Exception e){
            Log.e("tag2", e.getMessage());
        }
    }

    private void createDirs(List<String> dirList){
        for(int i=0;i<dirList.size();i++){
            String fullPath = UnityPlayerActivity.activityInstance.getExternalFilesDir(null)+"/"+dirList.get(i);
            File dir = new File(fullPath );
            if (!dir.exists())
            {
                Log.e("mk-dir:", fullPath);
                // mkdir creates only the last path component, so a parent must come before its
                // children in the "dirs" list or the child is not created.
                dir.mkdir();
            }
        }
    }

    /**
     * Must follow createDirs, since copyFile opens its output without creating parent folders.
     */
    private void copyAssets(List<String> fileList){
        for(int i=0;i<fileList.size();i++){
            Log.e("cp-file:", fileList.get(i));
            copyFile(fileList.get(i));
        }
    }
    private void copyFileOrDir(String path) {
        // Asset paths are relative to the assets root, so a leading slash is removed before
        // listing.
        if(path.startsWith("/"))
            path = path.substring(1);
        AssetManager assetManager = UnityPlayerActivity.activityInstance.getAssets();
        String assets[] = null;
        try {
            assets = assetManager.list(path);
            // AssetManager.list gives an empty array for a file, so an empty result is treated as
            // a file to copy.
            if (assets.length == 0) {
                copyFile(path);
                Log.e("cp-file:", path);
            } else {
                String fullPath = UnityPlayerActivity.activityInstance.getExternalFilesDir(null) + "/" + path;
                File dir = new File(fullPath);
                if (!dir.exists()) {
                    Log.e("mk-dir:", fullPath);
                    dir.mkdir();
                }
                for (int i = 0; i < assets.length; ++i) {
                    // Recurses with the child's path under the current one, e.g. "ArtRes" plus
                    // "ui" gives "ArtRes/ui".
                    copyFileOrDir(path + "/" + assets[i]);
                }
            }
        } catch (IOException ex) {
            Log.e("tag1", "I/O Exception", ex);
        }
    }
    private void copyFile1(String filename) {
    }
    private void copyFile(String filename) {
        AssetManager assetManager = UnityPlayerActivity.activityInstance.getAssets();

        // The output mirrors the asset path, e.g. "ArtRes/a.bundle" goes to "<external files
        // dir>/ArtRes/a.bundle".
        String outPath = UnityPlayerActivity.activityInstance.getExternalFilesDir(null) + "/" + filename;
        // try-with-resources closes both streams even when reading or writing throws.
        try (InputStream in = assetManager.open(filename);
             OutputStream out = new FileOutputStream(outPath)) {
            byte[] buffer = new byte[1024];
            int read;
            while((read = in.read(buffer)) != -1){
                out.write(buffer, 0, read);
            }
            out.flush();
            Log.e("tag2", outPath);
            UnityPlayer.UnitySendMessage("PlatformInterfaces", "ReportCopyAnAssetBundle", filename);
        } catch(Exception e) {
            // Any failure, including a missing asset or missing target folder, marks the run
            // failed but lets the remaining files continue.
            copyFailed = true;
            Log.e("tag2", e.getMessage());
        }
    }
}
