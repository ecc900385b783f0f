/*
 * Serves HTTP on the loopback address for the tests. A path ending in .mp3 gets AUDIO_BYTES zero
 * bytes as audio/mpeg. One ending in .html gets 100 bytes of page, and any other path gets an
 * empty 404. Every request is counted, so a test can tell how many downloads took place.
 */
package com.Ixtevia.Dj2020;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * An HTTP server on this machine's loopback address for the tests: .mp3 paths answer audio of
 * the given size, .html paths a page, others 404.
 */
final class TrackServer implements AutoCloseable
{
	static final int AUDIO_BYTES = 100000;

	private final HttpServer server;
	/**
	 * Counts requests to every path, including 404s, and is updated on the server's handler
	 * thread.
	 */
	int requests;

	TrackServer(int port) throws IOException
	{
		// A backlog of 0 makes HttpServer use the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			requests++;
			final String path = exchange.getRequestURI().getPath();
			final boolean audio = path.endsWith(".mp3"), page = path.endsWith(".html");
			exchange.getResponseHeaders().set("Content-Type", audio ? "audio/mpeg" : "text/html; charset=utf-8");
			final byte[] body = new byte[audio ? AUDIO_BYTES : page ? 100 : 0];
			// A length of -1 tells HttpServer that no body follows, which is the case for the 404.
			exchange.sendResponseHeaders(audio || page ? 200 : 404, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
	}

	String url(String path)
	{
		// Built from the port actually bound, so the URL stays right even if the server was asked
		// for port 0.
		return "http://localhost:" + server.getAddress().getPort() + path;
	}

	@Override
	public void close()
	{
		server.stop(0);
	}
}
