/*
 * Reads the stored token file on a background thread, hex-decodes its text, decrypts it with
 * CryptoUtils and returns the plain string, undoing FileWriteTask's encrypt-then-hex-encode steps.
 * Any failure is kept in the inherited error field and the result stays null, so callers must
 * check error rather than rely on the return value alone.
 */
package kr.ac.welvonix.attend.service;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import kr.ac.welvonix.attend.vo.OnStatusListener;

import app.network.FileStorage;

import app.attend.util.CryptoUtils;
import app.attend.util.HexCodec;

public class FileReadTask extends BaseTask<String> {
    private Context context;

    public FileReadTask(Context context, OnStatusListener listener) {
        super(listener);
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        String path = FileStorage.getTokenFilePath(context);
        FileInputStream inputStream = null;
        String value = null;

        try {
            inputStream = new FileInputStream(path);
            // available() is taken as the whole file size; a zero-length file skips decoding and
            // returns null.
            int len = inputStream.available();
            if(len != 0) {
                byte[] buffer = new byte[len];

                while(inputStream.read(buffer) != -1) {}
                // The file holds the encrypted token as hex text
                buffer = HexCodec.decode(new String(buffer));
                byte[] data = CryptoUtils.decryptBytes(context, buffer);
                // A null or empty decryption result also leaves the returned value null.
                if(data != null && data.length > 0) {
                    value = new String(data);
                }

            }
        } catch (FileNotFoundException error) {
            // A missing file is recorded as an error rather than treated as an empty token.
            this.error = error;
        } catch (IOException error) {
            this.error = error;
        } catch (Exception error) {
            this.error = error;
        } finally {
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException error) {
                    this.error = error;
                }
            }

        }

        return value;
    }
}
