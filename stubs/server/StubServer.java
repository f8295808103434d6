/*
 * One handler answers every path and rereads stubs/locations.txt on each request; it keeps the
 * latest User-Agent, gives 404 for an unknown path, missing skin or unmatched weather code, and
 * always answers search.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;

/**
 * Stand-in for the skins and weather hosts, reached as the JVM's HTTP proxy: /clock-skins/NAME
 * serves stubs/skins/NAME; /search?q=TEXT and /weather?code=CODE answer from the lines
 * "CODE|Name|weather" of stubs/locations.txt. Run: java stubs/server/StubServer.java PORT
 */
public class StubServer {
	public static volatile String userAgent;

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", StubServer::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	static void handle(HttpExchange exchange) throws IOException {
		userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
		String path = exchange.getRequestURI().getPath(), query = exchange.getRequestURI().getRawQuery();
		String value = URLDecoder.decode(("" + query).replaceFirst(".*?=", ""), "UTF-8");
		File skin = new File("stubs/skins", new File(path).getName());
		String body = path.equals("/search") ? "" : null;
		if (path.startsWith("/clock-skins/") && skin.isFile())
			body = new String(Files.readAllBytes(skin.toPath()), "UTF-8");
		for (String line : Files.readAllLines(new File("stubs/locations.txt").toPath())) {
			String[] place = line.split("\\|", 3);
			if (path.equals("/search") && place[1].toLowerCase().contains(value.toLowerCase()))
				body += "wc:" + place[0] + " " + place[1] + "\n";
			if (path.equals("/weather") && place[0].equals(value))
				body = place[2] + "\n";
		}
		byte[] bytes = ("" + body).getBytes("UTF-8");
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.isEmpty() ? -1 : bytes.length);
		exchange.getResponseBody().write(body == null ? new byte[0] : bytes);
		exchange.close();
	}
}
