/*
 * Saves text files under the app cache directory, one folder for each section and one file for
 * each key, and reads them back. getCacheFn checks the section and key and builds the path for
 * both store and load, so the same pair always names the same file. Only the json type is
 * accepted, and load parses the file as a JSON array of integers.
 */
package org.android.chrome.browser.jsdownloader.youtubeDl;

import android.text.TextUtils;

import calvovia.common.Env;
import calvovia.common.util.FileUtil;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class Cache {

    private final YoutubeDL youtubeDL;

    Cache(YoutubeDL youtubeDL) {
        this.youtubeDL = youtubeDL;
    }

    String getRootDir() {
        return Env.getContext().getCacheDir().getPath() + "/youtube-dl";
    }

    String getCacheFn(String section, String key, String dtype) {
        // Section and key may hold only letters, digits, '_', '.' and '-', so neither can add a
        // path separator, and failing either check throws ExtractException. For section "a", key
        // "b" and dtype json the path is <root>/a/b.json.
        if (!Pattern.compile("^[a-zA-Z0-9_.-]+$").matcher(section).matches()) {
            throw new ExtractException(String.format("invalid valid section [%s] or key [%s]", section, key));
        }
        if (!Pattern.compile("^[a-zA-Z0-9_.-]+$").matcher(key).matches()) {
            throw new ExtractException(String.format("invalid valid section [%s] or key [%s]", section, key));
        }
        return getRootDir() + File.separator + section + File.separator + String.format("%s.%s", key, dtype);
    }

    public void store(String section, String key, String data, String dataType) {
        // A null or empty type falls back to json, and any other type is rejected, the same checks
        // load makes.
        dataType = TextUtils.isEmpty(dataType) ? "json" : dataType;
        if (!TextUtils.equals("json", dataType)) {
            throw new ExtractException("dtype was not json. dtype = " + dataType);
        }
        if (TextUtils.isEmpty(data)) {
            throw new ExtractException("Cache store data is null");
        }
        String cacheFn = getCacheFn(section, key, dataType);
        File file = new File(cacheFn);
        File parentFile = file.getParentFile();
        // The section folder may not exist on the first store, so it is created before the writer
        // opens the file.
        parentFile.mkdirs();
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(file);
            IOUtils.write(data, fileWriter);
        } catch (IOException ignored) {
        } finally {
            if (fileWriter != null) {
                IOUtils.closeQuietly(fileWriter);
            }
        }
    }

    public List<Integer> load(String section, String key, String dataType) {
        dataType = TextUtils.isEmpty(dataType) ? "json" : dataType;
        if (!TextUtils.equals("json", dataType)) {
            throw new ExtractException("dtype was not json. dtype = " + dataType);
        }
        String cacheFn = getCacheFn(section, key, dataType);
        String fileData = FileUtil.readStringData(cacheFn);
        return parseData(fileData);
    }

    private List<Integer> parseData(String fileData) {
        // An empty file and text that is not a JSON array both give null, so callers cannot tell
        // the two apart.
        if (TextUtils.isEmpty(fileData)) {
            return null;
        }
        try {
            List<Integer> result = new ArrayList<>();
            JSONArray array = new JSONArray(fileData);
            int len = array.length();
            for (int i = 0; i < len; i++) {
                result.add((Integer) array.opt(i));
            }
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

}
