/*
 * Base class for HTTP clients that send POST requests to a server whose address comes from shared
 * preferences. Constructing any instance loads both preference files and the base URL into static
 * fields, so an instance must exist before the static request methods are called. post and
 * postSingle build the request URL from url, resource path and query, attach the stored session
 * cookie, and set a multipart, JSON or form body. They return the response only for status 200 or
 * 201, and null otherwise. post, and postLogin through it, save a returned JSESSIONID for later
 * requests; postLogin can also save the remember-me cookie.
 */
package it.reply.leonardo.mobile.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;

import it.reply.leonardo.mobile.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public abstract class AbsLeonardoClient {

	/**
	 * Static and shared by every instance, so the last constructed client's context decides which
	 * preferences are used.
	 */
	public static SharedPreferences prefs, prefsLogin;
	public static final String PREFS_NAME = "loginrememberme";
	public static String url;
	
	protected Context context;
	private static DefaultHttpClient httpClient = null;
	protected static final String PREF_JSESSION = "jsessionId";
	protected static final String PREF_REMEMBER = "rememberMeCookie";
	/**
	 * Read only in setPreferences, so a remember-me cookie saved by postLogin is sent by post only
	 * after another instance reloads the preferences.
	 */
	private static String rememberMeService;

	public AbsLeonardoClient(Context context) {
		super();
		this.context = context;
		setPreferences();
	}

	protected void setPreferences() {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefsLogin = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		url = "http://";
		url+=prefs.getString("ipAddressServer", "portal.example");
		url+=":"+prefs.getString("serverPort", "80");
		
		rememberMeService = prefsLogin.getString(PREF_REMEMBER, "");
		Log.d(AbsLeonardoClient.class.getSimpleName(),"Leonardo URL: "+url);
	}
	
	protected static HttpResponse postLogin(String resourcePath, String params, boolean saveLogin) {
		// post replaces the static httpClient, so the cookie store read next belongs to this login
		// request.
		HttpResponse resp = post(resourcePath, null, params, null);

		List<Cookie> cookies = httpClient.getCookieStore().getCookies();
		// Cookies are saved only when post returned a response, which means the status was 200 or
		// 201.
		if (!cookies.isEmpty() && resp != null) {
			for (int i = 0; i < cookies.size(); i++) {
				if (cookies.get(i).getName().equals("JSESSIONID")) {
					String sessCookie = cookies.get(i).getValue();
					SharedPreferences.Editor editor = prefsLogin.edit();
					editor.putString(PREF_JSESSION, sessCookie);
					editor.apply();
					editor.commit();
				} else if (cookies.get(i).getName().equals("SPRING_SECURITY_REMEMBER_ME_COOKIE")) {
					String rememberMeCookie = cookies.get(i).getValue();
					// JSESSIONID is always stored, but the remember-me cookie is stored only when
					// saveLogin is true.
					if(saveLogin) {
						SharedPreferences.Editor editor = prefsLogin.edit();
						editor.putString(PREF_REMEMBER, rememberMeCookie);
						editor.apply();
						editor.commit();
					}
				}
			}

			return resp;

		} else
			return resp;
	}
	
	/**
	 * Uses its own local client instead of the shared one and saves no cookies. It sends only the
	 * JSESSIONID cookie, never the remember-me cookie.
	 */
	protected static synchronized HttpResponse postSingle(String resourcePath, Map<String, String[]> params, String jsonStreaming,
			MultipartEntity multipartPayload) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpResponse response = null;
		try {
			// Relaxes the calling thread's StrictMode policy so the blocking network call below is
			// not flagged on that thread.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			String paramsString = "";
			if (params != null) {
				paramsString = "?" + getParameterList(params);
			}
			HttpPost httpPost = new HttpPost(url + resourcePath + paramsString);
			String jsession= "";
			// With no stored session, the Cookie header is sent empty.
			if(prefsLogin.getString(PREF_JSESSION, "")!=null && !prefsLogin.getString(PREF_JSESSION, "").equals(""))
				jsession = "JSESSIONID="+prefsLogin.getString(PREF_JSESSION, "")+";";
			httpPost.setHeader("Cookie", jsession);
			if (multipartPayload != null) {
				httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
				httpPost.setEntity(multipartPayload);
			} else {
				httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");
			}
			// A non-empty jsonStreaming string becomes the entity even when a multipart payload
			// was set, and it is sent as form-urlencoded.
			if (jsonStreaming != null && !jsonStreaming.equals("")) {
				httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
				StringEntity se = new StringEntity(jsonStreaming);
				httpPost.setEntity(se);
			}
			// The 100000 ms limit applies only to opening the connection.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 100000);
			response = httpClient.execute(httpPost);
			if (response != null) {
				// Any other status has its body consumed and returns null, so callers cannot tell
				// an HTTP error from an exception.
				if ((response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) || (response.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED)) {
					return response;
				}
				else {
					EntityUtils.consumeQuietly(response.getEntity());
					return null;
				}
			} else
				return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			httpClient.getConnectionManager().closeExpiredConnections();
		}
	}

	protected static HttpResponse post(String resourcePath, Map<String, String[]> params, String jsonStreaming,
									   MultipartEntity multipartPayload) {
		try {
			HttpResponse response = null;
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			// Each call replaces the shared client, which postLogin reads right after calling this
			// method.
			httpClient = new DefaultHttpClient();
			String paramsString = "";
			if (params != null) {
				paramsString = "?" + getParameterList(params);
			}
			HttpPost httpPost = new HttpPost(url + resourcePath + paramsString);
			Utils.LogCatMessage("HTTP POST", url + resourcePath);
			String jsession= "";
			if(prefsLogin.getString(PREF_JSESSION, "")!=null && !prefsLogin.getString(PREF_JSESSION, "").equals(""))
			{
				jsession = "JSESSIONID="+prefsLogin.getString(PREF_JSESSION, "")+";";
			}
			String loginRememberMe = "";
			if(rememberMeService!=null && !rememberMeService.equals("")) {
				loginRememberMe = "SPRING_SECURITY_REMEMBER_ME_COOKIE="+rememberMeService;
			}
			// Example: stored session "abc" and remember-me "xyz" give
			// "JSESSIONID=abc;SPRING_SECURITY_REMEMBER_ME_COOKIE=xyz".
			httpPost.setHeader("Cookie", jsession+loginRememberMe);
			if (multipartPayload != null) {
				httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
				httpPost.setEntity(multipartPayload);
			} else {
				httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");
			}
			if (jsonStreaming != null && !jsonStreaming.equals("")) {
				httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
				StringEntity se = new StringEntity(jsonStreaming);
				httpPost.setEntity(se);
			}
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 100000);
			response = httpClient.execute(httpPost);
			if (response != null) {
				if ((response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) || (response.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED)) {
					
					// Saving the refreshed JSESSIONID lets the next request reuse the server
					// session.
					List<Cookie> cookies = httpClient.getCookieStore().getCookies();
					if (!cookies.isEmpty() && response != null) {
						for (int i = 0; i < cookies.size(); i++) {
							if (cookies.get(i).getName().equals("JSESSIONID")) {
								String sessCookie = cookies.get(i).getValue();
								SharedPreferences.Editor editor = prefsLogin.edit();
								editor.putString(PREF_JSESSION, sessCookie);
								editor.apply();
								editor.commit();
							}
						}
						return response;
					}
					else
						return response;
				}
				else {
					EntityUtils.consumeQuietly(response.getEntity());
					return null;
				}
			} else
				return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			httpClient.getConnectionManager().closeExpiredConnections();
		}
	}
	
	/**
	 * Builds a URL-encoded query string in which every array element becomes its own pair.
	 * Example: {"id": ["1","2"]} gives "id=1&id=2". Pair order follows the map's iteration order.
	 * Returns null when the map is empty or every array is empty.
	 */
	protected static String getParameterList(Map<String, String[]> params) {
		String paramNameList = null;
		Iterator<Map.Entry<String, String[]>> iterator = params.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String[]> thisEntry = iterator.next();

			Object key = thisEntry.getKey();
			String[] value = thisEntry.getValue();

			try {
				for (int i = 0; i < value.length; i++) {
					// The first pair has no leading "&"; each later pair is joined with one.
					if (paramNameList == null) {
						paramNameList = URLEncoder.encode(key.toString(), "UTF-8") + "="
								+ URLEncoder.encode(value[i], "UTF-8");
					} else {
						paramNameList += "&" + URLEncoder.encode(key.toString(), "UTF-8") + "="
								+ URLEncoder.encode(value[i], "UTF-8");
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return paramNameList;
	}
}
