// Replacement for the app maker's switch server, which can't be had: a loopback HTTP server at the host and
// port that string swith_url names, answering each request with the switch value it was started with.
package switchserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

public class SwitchServer {
	public static HttpServer start(String value) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8088), 0);
		server.createContext("/", exchange -> {
			byte[] body = value.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(args[0]);
	}
}
