package com.fenrevex.open;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

import stubs.PlatformStub;

/**
 * Starts the platform's replacement (stubs/) for a test class and stops it after.
 */
public class PlatformRule extends ExternalResource {

	private final int port;
	private final boolean https;
	private HttpServer server;

	/** Over HTTP, on the port of the shipped test settings. */
	public PlatformRule() {
		// Port 0 means the port of httpClient.baseUrl in the test settings, not a free port picked
		// by the system.
		this(0, false);
	}

	public PlatformRule(int port, boolean https) {
		this.port = port;
		this.https = https;
	}

	@Override
	protected void before() throws Throwable {
		server = PlatformStub.start(port == 0 ? PlatformStub.defaultPort() : port, https);
	}

	@Override
	protected void after() {
		server.stop(0);
	}
}
