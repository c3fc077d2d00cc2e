/*
 * Drives the session proxy from script through KrollLauncher, against the echo server that
 * WithApiServer starts. Account values come from system properties that are set before each test.
 * Each request test reads back what the echo server saw: the method, the path, query parameters,
 * the JSON body and the Authorization header.
 */
package ti.geoloqi.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.appcelerator.kroll.KrollLauncher;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.mozilla.javascript.RhinoException;

public class LQSessionProxyTest
	extends WithApiServer {

	@Before
	public void signIn()
	{
		System.setProperty("lq.access_token", "token-1");
		System.setProperty("lq.user_id", "7");
		System.setProperty("lq.username", "ada");
	}

	// Makes the request from script and returns what its callback received, under "success" or
	// "failure".
	private static JSONObject request(String call)
	{
		// The callbacks store their argument as a JSON string, and the script's last expression,
		// result, becomes run's return value; it is only set if a callback ran before the script
		// ended.
		return new JSONObject(KrollLauncher.run("var result, callback = {"
			+ " onSuccess: function (r) { result = JSON.stringify({ success: r }); },"
			+ " onFailure: function (e) { result = JSON.stringify({ failure: e }); } };"
			+ " new LQSessionProxy()." + call + "; result", "test"));
	}

	@Test
	public void accountComesFromTheSession()
	{
		// isAnonymous is false because a username is set.
		assertEquals("token-1 7 ada false", KrollLauncher.run("var s = new LQSessionProxy();"
			+ " [s.getAccessToken(), s.getUserId(), s.getUsername(), s.isAnonymous()].join(' ')", "test"));
	}

	@Test
	public void getRequestSendsParamsInTheQuery()
	{
		JSONObject echo = request("getRequest('account/profile', { fields: 'name' }, callback)").getJSONObject("success");
		assertEquals("GET", echo.get("method"));
		assertEquals("/account/profile", echo.get("path"));
		assertEquals("name", echo.getJSONObject("params").get("fields"));
		// The header value is built from the lq.access_token set in signIn.
		assertEquals("Bearer token-1", echo.get("authorization"));
	}

	@Test
	public void postRequestSendsParamsAsJsonBody()
	{
		JSONObject echo = request("postRequest('place/create', { name: 'Home' }, callback)").getJSONObject("success");
		assertEquals("POST", echo.get("method"));
		assertEquals("Home", echo.getJSONObject("body").get("name"));
	}

	@Test
	public void apiRequestUsesTheGivenMethod()
	{
		// With null params no body is sent, and the method string reaches the server as given.
		JSONObject echo = request("apiRequest('DELETE', 'place/delete/1', null, callback)").getJSONObject("success");
		assertEquals("DELETE", echo.get("method"));
		assertEquals("/place/delete/1", echo.get("path"));
	}

	@Test
	public void unreachableServerGoesToOnFailure()
	{
		// Nothing listens on port 1, so the connection is refused; pointAtServer restores the URL
		// before the next test.
		System.setProperty("lq.api.url", "http://localhost:1");
		String error = request("getRequest('account/profile', null, callback)").getJSONObject("failure").getString("error");
		// The failure message is the exception's toString, which starts with its class name,
		// java.net.ConnectException.
		assertTrue(error, error.contains("ConnectException"));
	}

	@Test
	public void tooFewArgumentsIsAScriptError()
	{
		try {
			// Only two arguments are passed to the three-argument method, so the script binding
			// throws a RhinoException before the proxy runs.
			KrollLauncher.run("new LQSessionProxy().getRequest('account/profile', {})", "test");
			fail();
		} catch (RhinoException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Expected 3 but got 2"));
		}
	}
}
