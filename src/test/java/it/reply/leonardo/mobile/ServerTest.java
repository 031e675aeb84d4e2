/*
 * Gives each subclass test its own StandInServer, started and pointed at before the test and
 * stopped after it; a test that already stopped it early gets stop called a second time.
 */
package it.reply.leonardo.mobile;

import it.reply.leonardo.mobile.client.LeonardoPublicClient;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** Base of the tests that run against the server stand-in, started anew for each test. */
public abstract class ServerTest {

	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		TestSupport.pointAt(server.getPort());
	}

	/** Opens a session as the login screen does, for the screens behind it. */
	protected void logIn() throws Exception {
		// Logs in as demo through the client singleton that pointAt has just cleared.
		LeonardoPublicClient.getInstance(RuntimeEnvironment.getApplication()).login("demo", "demo2026", null, false);
	}

	@After
	public void stopServer() {
		server.stop();
	}
}
