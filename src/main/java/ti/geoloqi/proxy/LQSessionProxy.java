/*
 * Lets script use the app's signed-in session: the account getters pass straight through, and
 * getRequest and postRequest fix the HTTP method and hand off to apiRequest. apiRequest turns
 * params into a JSONObject and answers through a listener. That listener converts the session's
 * result into plain maps and calls the script's onSuccess or onFailure function.
 */
package ti.geoloqi.proxy;

import java.util.Collections;
import java.util.Map;

import lq.sdk.LQSession;
import org.appcelerator.kroll.KrollFunction;
import org.appcelerator.kroll.KrollProxy;
import org.json.JSONObject;

/**
 * Native proxy of the app's signed-in session. params is a map of request parameters or null;
 * callback is a map that holds the functions onSuccess(response) and onFailure(error).
 */
public class LQSessionProxy
	extends KrollProxy {

	private final LQSession session = LQSession.getSession();

	public String getAccessToken()
	{
		return session.getAccessToken();
	}

	public String getUserId()
	{
		return session.getUserId();
	}

	public String getUsername()
	{
		return session.getUsername();
	}

	public boolean isAnonymous()
	{
		return session.isAnonymous();
	}

	public void getRequest(String endpoint, Object params, Object callback)
	{
		apiRequest("GET", endpoint, params, callback);
	}

	public void postRequest(String endpoint, Object params, Object callback)
	{
		apiRequest("POST", endpoint, params, callback);
	}

	public void apiRequest(String method, String endpoint, Object params, Object callback)
	{
		// The cast comes before the request, so a callback that is not a map throws here and
		// nothing is sent.
		Map<?, ?> functions = (Map<?, ?>) callback;
		// A null params stays null rather than becoming an empty JSONObject, so the session gets
		// no parameters at all.
		session.runAPIRequest(method, endpoint, params == null ? null : new JSONObject((Map<?, ?>) params), new LQSession.OnRunApiRequestListener() {
			public void onSuccess(JSONObject response)
			{
				((KrollFunction) functions.get("onSuccess")).call(new Object[] { response.toMap() });
			}

			public void onFailure(String error)
			{
				((KrollFunction) functions.get("onFailure")).call(new Object[] { Collections.singletonMap("error", error) });
			}
		});
	}
}
