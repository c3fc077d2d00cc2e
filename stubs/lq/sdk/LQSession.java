package lq.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.StringJoiner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the platform SDK's session: the app's one signed-in account, read from the settings
 * lq.access_token, lq.user_id and lq.username (the sign-in service is not rebuilt), and API
 * requests over HTTP to the base URL in the setting lq.api.url.
 */
public class LQSession
{
	public interface OnRunApiRequestListener {
		void onSuccess(JSONObject response);

		void onFailure(String error);
	}

	private static final LQSession session = new LQSession();

	public static LQSession getSession()
	{
		return session;
	}

	public String getAccessToken()
	{
		return System.getProperty("lq.access_token");
	}

	public String getUserId()
	{
		return System.getProperty("lq.user_id");
	}

	public String getUsername()
	{
		return System.getProperty("lq.username");
	}

	public boolean isAnonymous()
	{
		return getUsername() == null;
	}

	/**
	 * Sends params in the query string for GET and as a JSON body for any other method, and answers
	 * the listener before it returns.
	 */
	public void runAPIRequest(String method, String endpoint, JSONObject params, OnRunApiRequestListener listener)
	{
		JSONObject response;
		try {
			String url = System.getProperty("lq.api.url") + "/" + endpoint;
			boolean get = method.equals("GET");
			if (get && params != null) {
				StringJoiner query = new StringJoiner("&", "?", "");
				for (String key : params.keySet()) {
					query.add(URLEncoder.encode(key, StandardCharsets.UTF_8) + "=" + URLEncoder.encode(String.valueOf(params.get(key)), StandardCharsets.UTF_8));
				}
				url += query;
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			String accessToken = getAccessToken();
			if (accessToken != null) {
				connection.setRequestProperty("Authorization", "Bearer " + accessToken);
			}
			if (!get && params != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(params.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
			int status = connection.getResponseCode();
			boolean ok = status / 100 == 2;
			InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
			String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
			if (!ok) {
				listener.onFailure("HTTP " + status + ": " + body);
				return;
			}
			response = new JSONObject(body);
		} catch (IOException | JSONException e) {
			listener.onFailure(e.toString());
			return;
		}
		listener.onSuccess(response);
	}
}
