package ti.geoloqi.proxy;

import java.io.IOException;

import com.sun.net.httpserver.HttpServer;
import lq.sdk.ApiServer;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

// Runs the API server stand-in for a test class, and points the session at it before each test.
public abstract class WithApiServer
{
	private static HttpServer server;

	@BeforeClass
	public static void startServer() throws IOException
	{
		server = ApiServer.start(0);
	}

	@AfterClass
	public static void stopServer()
	{
		server.stop(0);
	}

	@Before
	public void pointAtServer()
	{
		System.setProperty("lq.api.url", "http://localhost:" + server.getAddress().getPort());
	}
}
