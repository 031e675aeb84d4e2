package it.reply.leonardo.mobile;

import org.junit.After;
import org.junit.Before;

import server.StandInServer;

/** Base of the tests that run against the server stand-in, started anew for each test. */
public abstract class ServerTest {

	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		TestSupport.pointAt(server.getPort());
	}

	@After
	public void stopServer() {
		server.stop();
	}
}
