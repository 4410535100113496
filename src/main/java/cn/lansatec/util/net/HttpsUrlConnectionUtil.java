/*
 * Adds no TLS setup of its own: url and body go unchanged to HttpUrlConnectionUtil.post, whose
 * result it returns.
 */
package cn.lansatec.util.net;

/**
 * POST over HTTPS. The platform opens an HttpsURLConnection (system trust store, default host
 * name check) for an https URL, so the request itself is the one HttpUrlConnectionUtil makes.
 */
public class HttpsUrlConnectionUtil {

	public static String post(String url, String body) {
		return HttpUrlConnectionUtil.post(url, body);
	}
}
