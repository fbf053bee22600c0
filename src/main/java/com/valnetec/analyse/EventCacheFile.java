/*
 * Keeps analytics events in compressed JSON-array files under getCacheDir()/levelDir, writing to
 * one file at a time that is named after the millisecond it was chosen. storeEvent reads the
 * current file, decompresses it, appends the event's JSON and rewrites the whole file compressed;
 * a file that cannot be decoded is deleted and replaced by a newly named one. writeFile is also
 * used by SettingLoader for the settings cache, and reading goes through
 * SettingLoader.readFileBytes.
 */
package com.valnetec.analyse;

import com.elravik.compression.CompressUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventCacheFile {

    EventCacheFile(String levelDir) {
        this.levelDir = levelDir;
        refreshFileName();
    }
    
    public static synchronized boolean writeFile(String fName, byte[] data) throws IOException{
        boolean result = false;
        // Creates the file when missing; returns false if it neither exists nor can be created, or
        // if writeFileBytes refuses the write.
        if (FileUtil.exists(fName, false) || FileUtil.createFile(fName)) {
            result = writeFileBytes(new File(fName), data);
        }
        return result;
    }

    public EventCacheFile() {
       
    }
    
    public static String getCacheDir() {
      String rootPath = FileUtil.getRootPath();
      // No separator is added after the root path, so root "/sd/" and app id "A" give
      // "/sd/joyCache/analyse/A".
      return rootPath + "joyCache/analyse/" + AppInfo.getAppId();
    }
    
    public void writeList(List<String> list) {
        String fName = getCacheDir() + "/" + levelDir;
        if (FileUtil.exists(fName, true)) {
            FileUtil.writeList(new File(fName), list);
        }
    }
    
    public static synchronized boolean writeFileBytes(File fp, byte[] data) throws IOException {
        if (fp == null || !fp.exists() || !fp.isFile() || data == null) {
            return false;
        }
        // Opened with append=false, so every write replaces the file's whole content.
        try (FileOutputStream fs = new FileOutputStream(fp, false)) {
            fs.write(data, 0, data.length);
            fs.flush();
        }
        return true;
    }
    
    public boolean hasNoFile() {
        return !FileUtil.exists(filePath, false);
    }
    
    public void storeEvent(Event event) {
        JSONArray array = null;
    		try {
    			File fp = getFile();
    			// An empty file, such as one getFile has just created, starts a new array without
    			// being decompressed.
    			if (fp.length() > 0) {
    				byte[] data = SettingLoader.readFileBytes(fp);
    				try {
    					array = new JSONArray(CompressUtil.decompressToString(data));
    				} catch (Exception e) {
    					// a corrupt cache is replaced like one that failed to load
    					data = null;
    				}
    				// data is nulled only by the decode failure above; the event then goes into a
    				// fresh file instead of being dropped.
    				if (data == null) {
    					Logger.error("failed to storage event for load cache failed");
						FileUtil.deleteFile(fp.getAbsolutePath());
						refreshFileName();
						fp = getFile();
						array = new JSONArray();
    				}
    			} else {
    				array = new JSONArray();
    			}
					
    			try {
					JSONObject jsonEvent = event.toJson();
					array.put(jsonEvent);
					Logger.log("store event " + jsonEvent.toString());
					writeFileBytes(fp, CompressUtil.compressString(array.toString()));
				} catch (Exception e) {
					e.printStackTrace();
					Logger.error("storage json failed for get event json failed");
				}
    		} catch (Exception e) {
    			e.printStackTrace();
    			Logger.error("failed to storage event");
    		}
    }
    
    public long getFileSize() {
        File fp = getFile();
        // getFile returns null when the file cannot be created; -1 tells that apart from an empty
        // file of size 0.
        if (fp == null) {
            return -1;
        }
        long size = fp.length();
        Logger.log("store file size is " + size);
        return size;
    }
    
    public void refreshFileName() {
        long time = System.currentTimeMillis();
        // At 1700000000000 ms with levelDir "L", for example, the path ends in "/L/1700000000000";
        // getFile creates the file lazily.
        filePath = getCacheDir() + "/" + levelDir+ "/" + time;
    }
    
    public File getFile() {
        File file = null;
		try {
			if (!FileUtil.exists(filePath, false)) {
				if (FileUtil.createFile(filePath)) {
					file = new File(filePath);
				} else {
					Logger.log("get file failed " + filePath);
				}
			} else {
				file = new File(filePath);
			}
		} catch (IOException e) {
			Logger.error("make cache file failed, file name : " + filePath);
		}
		return file;
    }
    
    public String getFileName() {
        return filePath;
    }
    
    private String filePath;
    private String levelDir;
}
