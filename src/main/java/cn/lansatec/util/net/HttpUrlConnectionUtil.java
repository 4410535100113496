/*
 * Sends a form-encoded POST through HttpURLConnection and returns the response body as one string;
 * HttpManager uses it for URLs that do not start with "https".
 */
package cn.lansatec.util.net;

import cn.lansatec.util.LoggerUtil;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@NBSInstrumented
public class HttpUrlConnectionUtil {

	/**
	 * Form-encoded POST; returns the response body, or "" on a non-200 code or an error
	 */
	public static String post(String url, String body) {
		String result = "";
		BufferedReader reader = null;
		HttpURLConnection urlConnection = null;
		OutputStream out = null;
		try {
			byte[] postParams = body.getBytes();
			URL serverURL = new URL(url);
			urlConnection = (HttpURLConnection) NBSInstrumentation.openConnection(serverURL.openConnection());
			// Waits up to 10 s to connect and 15 s for each read; a timeout falls into the
			// exception path and returns "".
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(15000);
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setRequestProperty("Connection", "keep-alive");
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlConnection.setUseCaches(false);
			urlConnection.setRequestMethod("POST");
			urlConnection.setInstanceFollowRedirects(true);
			// send post parameters
			out = urlConnection.getOutputStream();
			out.write(postParams);
			out.flush();
			// Only a 200 reply is read, so any other code, including 201 or 204, yields "".
			final int responseCode = urlConnection.getResponseCode();
			final boolean successedCode = (responseCode == HttpURLConnection.HTTP_OK);
			if (successedCode) {
				reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
				String line = null;
				while ((line = reader.readLine()) != null) {
					// readLine drops line terminators, so the lines of a multi-line reply are
					// joined with no newlines.
					result = result + line;
				}
			} else {
				LoggerUtil.i("http", "return error:" + responseCode);
			}
		} catch (Exception e) {
		} finally {

			// Close errors are swallowed one by one so that the remaining closes and disconnect
			// still run.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e2) {
				}
			}
			if (null != urlConnection) {
				urlConnection.disconnect();
			}
		}
		return result;
	}


}
