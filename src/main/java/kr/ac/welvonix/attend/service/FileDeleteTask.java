/*
 * Deletes the file at the path FileStorage.getFilePath gives for the stored context, and does
 * nothing when that file does not exist. Any exception is stored in error instead of being thrown,
 * and doInBackground always returns null.
 */
package kr.ac.welvonix.attend.service;

import android.content.Context;

import java.io.File;

import kr.ac.welvonix.attend.SLog;
import kr.ac.welvonix.attend.vo.OnStatusListener;
import app.network.FileStorage;

public class FileDeleteTask extends BaseTask<String> {

    private static final String TAG = "FileDeleteTask";

    private Context context;

    public FileDeleteTask(Context context, OnStatusListener listener) {
        super(listener);
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        String filePath = FileStorage.getFilePath(context);

        try {
            File file = new File(filePath);
            if (file.exists()) {
                SLog.debug(TAG, "doInBackground exists file : " + filePath);
                if (file.delete()) {
                    SLog.debug(TAG, "doInBackground delete file : " + filePath);
                }
            }
        } catch (Exception e) {
            error = e;
        }
        return null;
    }

}
