/*
 * Supplies the network step for HttpBaseConnectionTask. It POSTs the message's request object as
 * JSON over HttpURLConnection and parses a 200 reply into an object of the same class as the
 * message's current response object. The parsed reply is stored back into the message and also
 * returned for onPostExecute. Every failure, including a non-200 status, is caught, logged and
 * left in error, and null is returned.
 */
package kr.ac.welvonix.attend.service;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import kr.ac.welvonix.attend.SLog;
import kr.ac.welvonix.attend.protocol.IResponseMessage;
import kr.ac.welvonix.attend.protocol.Message;
import kr.ac.welvonix.attend.protocol.vo.IMsgData;

import com.google.gson.Gson;

import com.google.gson.stream.JsonReader;

import app.attend.util.MessageParserFactory;

public class HttpConnectionTask<T extends IMsgData> extends HttpBaseConnectionTask<T> {

    @Override
    protected IResponseMessage request(String strUrl, Message message) {
        HttpURLConnection connection = null;
        IResponseMessage response = null;
        Gson parser = null;

        try {
            SLog.verbose("HttpConnectionTask", ">> MsgId=" + message.getMsgId() + ", strUrl=" + strUrl);
            URL url = new URL(strUrl);
            connection = (HttpURLConnection)url.openConnection();
            // setDoOutput must come before getOutputStream; with chunked mode 0 the body is
            // streamed in chunks of the default size instead of being buffered to learn its
            // length.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setChunkedStreamingMode(0);
            connection.setConnectTimeout(30 * 1000);
            String charsetUtf8 = "utf-8";
            connection.setRequestProperty("Accept", "application/json;charset=" + charsetUtf8);
            connection.setRequestProperty("Content-Type", "application/json;charset=" + charsetUtf8);
            parser = MessageParserFactory.createMessageParser();
            String strParam = parser.toJson(message.getReqMessage());
            SLog.debug("HttpConnectionTask", "++doTask request : " + strParam);
            OutputStream out = new BufferedOutputStream(connection.getOutputStream());
            out.write(strParam.getBytes("UTF-8"));
            out.flush();
            out.close();

            // getResponseCode sends the request if needed and waits for the status line; any
            // status but 200 is thrown below so the catch blocks record it.
            int responseCode = connection.getResponseCode();
            SLog.debug("HttpConnectionTask", "++doTask responseCode : " + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream in = new BufferedInputStream(connection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

                JsonReader jsonReader = new JsonReader(reader);
                // Lenient mode lets Gson accept slightly malformed JSON, such as unquoted names,
                // instead of failing.
                jsonReader.setLenient(true);

                // The target class comes from the message's existing response object, so
                // getResMessage must return a non-null object before the request is made.
                response = parser.fromJson(jsonReader, message.getResMessage().getClass());
                message.setResMessage(response);

                in.close();
            } else {
                // Example: a 404 status becomes the error message "Http 404 ERROR.", caught by the
                // generic catch below.
                throw new Exception("Http " + responseCode + " ERROR.");
            }

        } catch(MalformedURLException error) {
            this.error = error;
            error.printStackTrace();
        } catch(IOException error) {
            this.error = error;
            error.printStackTrace();
        } catch(Exception error) {
            this.error = error;
            error.printStackTrace();
        } finally {
            if(connection != null) {
                // disconnect runs after success and failure alike, releasing the connection.
                connection.disconnect();
            }

        }

        return response;
    }

    public HttpConnectionTask(String[] strUrls, String[] headers, Message message, OnStatusListener statusListener) {
        super(strUrls, headers, message, statusListener);
    }
}
