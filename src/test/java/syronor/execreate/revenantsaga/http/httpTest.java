/*
 * Tests the item list client and the httpres form poster against an in-process JDK HTTP server on
 * a free loopback port. The server records each request's query, content type and body in static
 * volatile fields and replies with whatever answer the test set beforehand. Callbacks append to
 * calls, and waitFor drives the main looper until one arrives.
 */
package syronor.execreate.revenantsaga.http;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class httpTest {
	/**
	 * Created on the first setUp and kept for the whole run, so later tests reuse it and its port.
	 */
	private static HttpServer server;
	/**
	 * Written by the server's handler thread and read by the test thread, hence volatile.
	 */
	private static volatile String answer, query, body, type;
	/**
	 * Request count; a test compares it before and after a call to show that no request was sent.
	 */
	private static volatile int hits;
	/**
	 * JUnit makes a new instance for each test method, so every test starts with an empty list.
	 */
	private final List<String> calls = new ArrayList<String>();
	private Activity act;

	@Before
	public void setUp() throws IOException {
		if(server == null){
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", ex -> {
				hits++;
				query = ex.getRequestURI().getRawQuery();
				type = ex.getRequestHeaders().getFirst("Content-Type");
				body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
				byte[] out = answer.getBytes(UTF_8);
				ex.sendResponseHeaders(200, out.length);
				ex.getResponseBody().write(out);
				ex.close();
			});
			server.start();
			// Publishes the local server's item list address, ending in '?', in the itemlist.url
			// property; the tests then expect the query pname=<package name>.
			System.setProperty("itemlist.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/app/item/getitemlist.php?");
		}
		act = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Gives up after 20 seconds, and the assertion then fails with "no answer" instead of
		// hanging.
		long end = System.currentTimeMillis() + 20000;
		while(!done.getAsBoolean() && System.currentTimeMillis() < end){
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("no answer", done.getAsBoolean());
	}

	private static String codes(int Length, String[] key, int[] id, int[] pt){
		StringBuilder sb = new StringBuilder();
		// Formats only the first Length entries as key=id=pt joined by commas, e.g. GOLD,101,500
		// and SWORD,103,1200 give "GOLD=101=500,SWORD=103=1200".
		for(int i=0;i<Length;i++)sb.append(i == 0 ? "" : ",").append(key[i]).append('=').append(id[i]).append('=').append(pt[i]);
		return sb.toString();
	}

	/** Asks for the item list as a game does, and waits for the answer when one is sent. */
	private void listGet(String serverAnswer) throws InterruptedException {
		answer = serverAnswer;
		new itemcodeGet(act){
			@Override
			public void itemList(int Length, String[] key, int[] id, int[] pt){ calls.add("list " + codes(Length, key, id, pt)); }
			@Override
			public void itemPointList(int Length, String[] key, int[] id, int[] pt){ calls.add("points " + codes(Length, key, id, pt)); }
			@Override
			public void itemListError(String errstr){ calls.add("error " + errstr); }
		}.listGet_start();
		waitFor(() -> !calls.isEmpty());
	}

	@Test
	public void itemCodesGoToBothLists() throws Exception {
		listGet("GOLD=101=500,CAPE=104=0,SWORD=103=1200");
		assertEquals("pname=syronor.execreate.revenantsaga", query);
		// CAPE has 0 points, so it appears in the full list but not in the points list.
		assertEquals(List.of("list GOLD=101=500,CAPE=104=0,SWORD=103=1200", "points GOLD=101=500,SWORD=103=1200"), calls);
	}

	@Test
	public void itemListErrors() throws Exception {
		listGet("ERR");
		assertEquals(List.of("error ERR"), calls);
		calls.clear();
		// Every code has 0 points, which the client reports as ACCESSERROR.
		listGet("GOLD=101=0,CAPE=104=0");
		assertEquals(List.of("error ACCESSERROR"), calls);
		calls.clear();
		int before = hits;
		// Without active network info the client answers NOTACCESS and, as the unchanged hit count
		// shows, sends no request.
		shadowOf((ConnectivityManager)act.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		listGet("GOLD=101=500");
		assertEquals(List.of("error NOTACCESS"), calls);
		assertEquals(before, hits);
	}

	@Test
	public void formPostReachesServerAndReplyReachesDataLoad() throws Exception {
		answer = "saved";
		httpres http = new httpres(act, "http://127.0.0.1:" + server.getAddress().getPort() + "/save.php", true){
			@Override
			public void dataLoad(String data){ calls.add(data); }
		};
		http.postData_set("name", "Hero One");
		http.postData_set("score", "10");
		http.execute("start");
		waitFor(() -> !calls.isEmpty());
		// Pairs arrive URL-encoded in the order they were set, so the space in Hero One becomes
		// '+'.
		assertEquals("name=Hero+One&score=10", body);
		assertTrue(type, type.startsWith("application/x-www-form-urlencoded"));
		assertEquals(List.of("saved"), calls);
	}

	@Test
	public void refusedPortGivesIOException() throws Exception {
		// Binds a free port and closes it at once, so nothing listens there; httpres then hands
		// the string IOException to dataLoad.
		ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int port = closed.getLocalPort();
		closed.close();
		new httpres(act, "http://127.0.0.1:" + port + "/save.php", true){
			@Override
			public void dataLoad(String data){ calls.add(data); }
		}.execute("start");
		waitFor(() -> !calls.isEmpty());
		assertEquals(List.of("IOException"), calls);
	}
}
