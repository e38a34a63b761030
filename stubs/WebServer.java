// Stand-in for the web server the MIDlet reports to, on urlid's port: records the mac sent
// with &ping under its session and shows it on &get. Start: java stubs/WebServer.java
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.*;

public class WebServer {
	public static void main(String[] args) throws Exception {
		Map<String, String> macs = new HashMap<>();
		HttpServer server = HttpServer.create(new InetSocketAddress(8080), 0);
		server.createContext("/", exchange -> {
			String query = String.valueOf(exchange.getRequestURI().getQuery());
			String session = query.replaceAll("&(mac=[^&]*|ping|get)", "");
			if (query.endsWith("&ping")) {
				macs.put(session, query.replaceAll(".*&mac=([^&]*).*", "$1"));
				System.out.println(session + " mac=" + macs.get(session));
			}
			byte[] body = (session + " mac=" + macs.getOrDefault(session, "none recorded")).getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}
}
