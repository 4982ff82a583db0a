// Stand-in for Umeng's MobclickAgent (analytics events and page sessions): a local recorder that
// appends each record to files/umeng_analytics.log, no network.
package com.umeng.analytics;

import android.app.Activity;
import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

/**
 * Records events and page resume/pause once {@link UMConfigure#init} has run; before that they are
 * dropped.
 */
public class MobclickAgent {
    public static final String LOG_FILE_NAME = "umeng_analytics.log";

    public static void onResume(Context context) {
        record("resume\t" + context.getClass().getName());
    }

    public static void onPause(Context context) {
        record("pause\t" + context.getClass().getName());
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        record("event\t" + eventId + "\t" + map);
    }

    private static synchronized void record(String line) {
        Context context = UMConfigure.getContext();
        if (context == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), LOG_FILE_NAME), true)) {
            writer.write(line + "\n");
        } catch (IOException e) {
            // A record that can't be written is lost, as a failed upload would be.
        }
    }
}
