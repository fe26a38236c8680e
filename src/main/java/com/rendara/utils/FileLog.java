/*
 * Writes timestamped lines to one file opened in the constructor; each line is flushed at once.
 */
package com.rendara.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Appends lines to a log file under the root path (VAL.WRITE_MODE); release closes it.
 */
public class FileLog {
    public FileOutputStream fos;

    public FileLog(Context ctx, String fileName, int mode) {
        try {
            // Only VAL.WRITE_MODE appends; any other mode truncates the file. If opening fails,
            // fos stays null and writeLog does nothing.
            fos = new FileOutputStream(new File(Utils.getRootPath(ctx), fileName), mode == VAL.WRITE_MODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeLog(String log) {
        if (fos == null) return;
        try {
            // Each line is the yyyyMMddHHmmss GMT+8 time, a space, the text and a newline.
            fos.write(String.format("%s %s\n", Utils.genGMT8_FullTime(), log).getBytes());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        try {
            fos.close();
        } catch (Exception ignored) {
        }
        // Clearing fos turns later writeLog calls into no-ops; a close on an already null stream
        // throws, which the catch above swallows.
        fos = null;
    }
}
