package lq.sdk;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONObject;

/**
 * Stand-in for the location platform's API server: on this machine, at the port given on its
 * command line, it answers every request with JSON that echoes its method, path, query
 * parameters, JSON body and Authorization header, and prints one line for each request.
 */
public class ApiServer
{
	public static void main(String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]));
		System.out.println("API server stand-in listening on http://localhost:" + args[0]);
	}

	public static HttpServer start(int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ApiServer::echo);
		server.start();
		return server;
	}

	private static void echo(HttpExchange exchange) throws IOException
	{
		JSONObject params = new JSONObject();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] keyValue = pair.split("=", 2);
				params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		System.out.println("API server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
		byte[] echo = new JSONObject()
			.put("method", exchange.getRequestMethod())
			.put("path", exchange.getRequestURI().getPath())
			.put("params", params)
			.put("body", body.isEmpty() ? JSONObject.NULL : new JSONObject(body))
			.put("authorization", authorization == null ? JSONObject.NULL : authorization)
			.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, echo.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(echo);
		}
	}
}
