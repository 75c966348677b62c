/*
 * Stand-in for the game's item-list server (getitemlist.php), which can't be had here.
 * A single-file program on the JDK's HTTP server, on 127.0.0.1:
 *   java stubs/ItemListServer.java PORT
 * GET /app/item/getitemlist.php?pname=NAME answers the codes that stubs/itemlist.txt holds for NAME,
 * or ERR for a name it does not hold.
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class ItemListServer {
	public static void main(String[] args) throws Exception {
		Map<String, String> lists = new HashMap<String, String>();
		for(String line : Files.readAllLines(Path.of("stubs", "itemlist.txt"), StandardCharsets.UTF_8)){
			String[] part = line.trim().split("\\s+", 2);
			if(part.length == 2 && !line.startsWith("#"))lists.put(part[0], part[1]);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/app/item/getitemlist.php", ex -> {
			String pname = null;
			String query = ex.getRequestURI().getRawQuery();
			for(String pair : query == null ? new String[0] : query.split("&")){
				if(pair.startsWith("pname="))pname = URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8);
			}
			byte[] out = lists.getOrDefault(pname, "ERR").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		System.out.println("ItemListServer on http://127.0.0.1:" + args[0] + "/app/item/getitemlist.php");
	}
}
