package stubs;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the vendor's web server, which Injuk asks for its version info at start and every
 * 24 hours. It serves the files under a folder by the request's path, on localhost; the program
 * reaches it through its proxy setting, since the request names the vendor's host.
 * Usage: stubs.VendorServer [port] [folder], by default 8765 and stubs/vendor.
 */
public class VendorServer {

	public static HttpServer start(int port, final File root) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(root, exchange.getRequestURI().getPath());
				if (file.isFile()) {
					byte[] body = Files.readAllBytes(file.toPath());
					exchange.sendResponseHeaders(200, body.length);
					exchange.getResponseBody().write(body);
				} else {
					exchange.sendResponseHeaders(404, -1);
				}
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		File root = new File(args.length > 1 ? args[1] : "stubs/vendor");
		start(port, root);
		System.out.println("Vendor stand-in serving " + root.getAbsolutePath() + " on localhost:" + port);
	}
}
