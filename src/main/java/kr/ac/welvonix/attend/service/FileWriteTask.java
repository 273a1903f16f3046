/*
 * Encrypts a token string with CryptoUtils, hex-encodes the ciphertext and writes that hex text as
 * UTF-8 bytes to token.dat in the token directory, the form FileReadTask decodes. Only the first
 * parameter is used, and with none the task does nothing. Success shows only as error staying
 * null.
 */
package kr.ac.welvonix.attend.service;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kr.ac.welvonix.attend.SLog;
import kr.ac.welvonix.attend.vo.OnStatusListener;

import app.network.FileStorage;

import app.attend.util.CryptoUtils;
import app.attend.util.HexCodec;

public class FileWriteTask extends BaseTask<String> {

    private Context context;

    public FileWriteTask(Context context, OnStatusListener listener) {
        super(listener);
        this.context = context;
    }

    /**
     * Always returns null. Encryption and write failures reach error; if encryption fails, nothing
     * is written.
     */
    @Override
    protected String doInBackground(String... params) {
        if(params.length <= 0) {
            return null;
        }

        // The token is encoded as UTF-8 before encryption; the write step is skipped if the hex
        // bytes come out empty.
        String token = params[0];
        byte[] encrypted = null;
        try {
            SLog.debug("FileWriteTask", "++ doInBackground string data");
            encrypted = CryptoUtils.encryptBytes(context, token.getBytes("UTF-8"));

            String strHexEnc = HexCodec.encode(encrypted);
            SLog.debug("FileWriteTask", "++ doInBackground hex enc data : " + strHexEnc);
            // From here on, encrypted holds the hex text bytes rather than the ciphertext, and
            // those bytes are what is written.
            encrypted = strHexEnc.getBytes("UTF-8");

        } catch(Exception error) {
            error.printStackTrace();
            this.error = error;
            encrypted = null;
        }

        if(encrypted != null && encrypted.length != 0) {
            String path = FileStorage.getTokenDirPath(context);
            File dir = new File(path);
            SLog.debug("FileWriteTask", "++ doInBackground dir : " + dir);
            if(!dir.exists()) {
                // mkdir creates only the last path level; if it cannot, opening the file below
                // fails and the IOException goes to error.
                dir.mkdir();
            }

            File f = new File(dir, "token.dat");
            SLog.debug("FileWriteTask", "++ doInBackground f : " + f);

            try {
                // FileOutputStream truncates an existing token.dat, so each write replaces the
                // previous token.
                FileOutputStream outputStream = new FileOutputStream(f);
                outputStream.write(encrypted);
                outputStream.close();
            } catch(IOException error) {
                this.error = error;
            }

        } else {
            return null;
        }
        return null;
    }
}
