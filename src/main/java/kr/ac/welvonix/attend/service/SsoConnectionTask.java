/*
 * Sends one form-encoded HTTP request, POST by default, to a URL and reads the whole reply as
 * UTF-8 text, as the runRequest step of BaseConnectionTask. For HTTPS it installs a socket factory
 * built from the inherited protocols and cipherSuites, and a hostname verifier that delegates to
 * the platform default. Failures are kept in the inherited error field instead of being thrown.
 */
package kr.ac.welvonix.attend.service;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import kr.ac.welvonix.attend.SLog;
import kr.ac.welvonix.attend.model.MySSLSocketFactory;

/**
 * Returns the response body, with each line trimmed and joined without separators. On any failure
 * it returns null and keeps the exception in error.
 */
public class SsoConnectionTask extends BaseConnectionTask {

	/**
	 * Applied to the connection in runRequest; nothing in this class changes it.
	 */
	private String requestMethod = "POST";

	@Override
	protected String runRequest(String strUrl, String param) {
		HttpURLConnection connection = null;
		InputStream inputStream = null;
		BufferedReader bufferedReader = null;
		BufferedOutputStream bufferedOutputStream = null;
		String result = null;

		try {
			URL url = new URL(strUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod(requestMethod);
			// A chunk length of 0 selects the default size, so the body is streamed without a
			// Content-Length header.
			connection.setChunkedStreamingMode(0);
			// Bounds only the connect phase to 30 seconds; no read timeout is set here.
			connection.setConnectTimeout(30000);
			connection.setRequestProperty("content-type", "application/x-www-form-urlencoded");

			if(connection instanceof HttpsURLConnection) {
				HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
				httpsConnection.setSSLSocketFactory(new MySSLSocketFactory(protocols, cipherSuites));
				httpsConnection.setHostnameVerifier(new HostnameVerifier() {

					@Override
					public boolean verify(String hostname, SSLSession session) {
						return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
					}
				});
			}

			SLog.d(getClass().getSimpleName(), "++doTask request");
			
			// With a null or empty param no output stream is opened and no body is sent.
			if(!TextUtils.isEmpty(param)) {
				bufferedOutputStream = new BufferedOutputStream(connection.getOutputStream());
				bufferedOutputStream.write(param.getBytes("UTF-8"));
				bufferedOutputStream.flush();
				bufferedOutputStream.close();
			}

			inputStream = new BufferedInputStream(connection.getInputStream());
			bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

			String inputLine = null;
			StringBuffer buf = new StringBuffer();

			// readLine drops line endings and trim drops surrounding spaces, so the lines "a " and
			// " b" become "ab".
			while (true) {
				inputLine = bufferedReader.readLine();
				if (inputLine == null) break;
				buf.append(inputLine.trim());
			}
			result = buf.toString();

			bufferedReader.close();
			inputStream.close();

		} catch (MalformedURLException e) {
			error = e;
			e.printStackTrace();
		} catch (IOException e) {
			error = e;
			e.printStackTrace();
		} catch (Exception e) {
			error = e;
			e.printStackTrace();
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return result;
	}
}
