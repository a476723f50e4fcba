/*
 * Runs HTTPConnectFragment's request, download, hash and cipher helpers against a local HttpServer
 * on a free loopback port. Each test checks what reached the server, through the seen list and the
 * last body, and what reached the engine, through the GetRequestEnd and FileRecive calls Engine
 * recorded. Sync calls are read with Engine.last right after they return; async ones are awaited
 * with ends(), which drives the main looper until enough GetRequestEnd calls exist. The request
 * path picks the server's behaviour: /slow blocks on hold, /err raises a download error, /gz
 * gzips, /missing answers 404, /chunk streams with no length and /short promises more than it
 * sends.
 */
package jp.daldabex.network;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import engine.Engine;
import jp.daldabex.AppTestBase;
import jp.daldabex.MainFragment;
import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

public class NetworkTest extends AppTestBase {
	HttpServer server;
	/**
	 * A cached pool gives each blocked /slow handler its own thread, so the server side never
	 * limits how many requests are in flight.
	 */
	ExecutorService pool = Executors.newCachedThreadPool();
	CountDownLatch hold = new CountDownLatch(1);
	/**
	 * Synchronized because handler threads add to it concurrently.
	 */
	List<String> seen = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Written on a server thread and read on the test thread.
	 */
	volatile byte[] body;
	String base;
	HTTPConnectFragment f;

	@Before
	public void serve() throws Exception {
		// PATCH reaches the server through OkHttp, Android's own HTTP stack (once per JVM)
		try { URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient())); } catch (Error alreadySet) { }
		f = HTTPConnectFragment.m_Instance;
		// Drops calls made during setup, so counts start at zero.
		Engine.clear();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(pool);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange x) throws IOException {
				body = x.getRequestBody().readAllBytes();
				// Line format is "METHOD URI X-A Authorization body", with null for a missing
				// header.
				seen.add(x.getRequestMethod() + " " + x.getRequestURI() + " " + x.getRequestHeaders().getFirst("X-A") + " "
						+ x.getRequestHeaders().getFirst("Authorization") + " " + new String(body, UTF_8));
				String p = x.getRequestURI().getPath();
				byte[] out = "ok".getBytes();
				if (p.equals("/slow")) try { hold.await(); } catch (InterruptedException e) { }
				if (p.equals("/err")) f.OnDownloadError();
				if (p.equals("/gz")) {
					ByteArrayOutputStream b = new ByteArrayOutputStream();
					try (GZIPOutputStream g = new GZIPOutputStream(b)) { g.write("zipped".getBytes()); }
					out = b.toByteArray();
					x.getResponseHeaders().add("Content-Encoding", "gzip");
				}
				// "/short" promises more than it sends
				x.sendResponseHeaders(p.equals("/missing") ? 404 : 201, p.startsWith("/chunk") ? 0 : p.equals("/short") ? 10 : out.length);
				x.getResponseBody().write(out);
				x.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		// Released before stopping, so handlers blocked on /slow can finish.
		hold.countDown();
		server.stop(0);
		pool.shutdownNow();
	}

	interface Condition {
		boolean met();
	}

	/**
	 * Polls every 10 ms, each time moving the main looper 10 ms so posted callbacks run; on
	 * timeout it returns without failing, and the caller's assertions decide.
	 */
	static void until(long ms, Condition done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; !done.met() && System.currentTimeMillis() < end; Thread.sleep(10))
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	static List<String> ends(final int n) throws InterruptedException {
		until(20000, new Condition() {
			public boolean met() {
				return Engine.named("GetRequestEnd").size() >= n;
			}
		});
		// A fresh list from Engine, sorted so the order in which async requests end does not
		// matter.
		List<String> l = Engine.named("GetRequestEnd");
		Collections.sort(l);
		return l;
	}

	@Test
	public void requestsSyncAndAsyncReachServerAndEngine() throws Exception {
		// Entries are split on '&' and name from value on '#': the malformed "bad" entry leaves
		// the others intact, and t is the Authorization value that arrives.
		f.GetRequest(base + "/g", 1, "X-A#1&bad&Authorization#t#u");
		f.PostRequest(base + "/p", "a=1".getBytes(), 2, "");
		f.GetRequest_Async(base + "/g", 3, null);
		f.PostRequest_Async(base + "/p", "b=2".getBytes(), 4, null);
		f.PutRequest_Async(base + "/u", "c".getBytes(), 5, null);
		f.PatchRequest_Async(base + "/a", "d".getBytes(), 6, null);
		f.DeleteRequest_Async(base + "/d", 7, "X-A#7");
		List<String> want = new ArrayList<String>();
		// Result 0, empty message, the key, status 201, and the two-byte body shown as [2]ok with
		// size 2.
		for (int i = 1; i <= 7; i++) want.add("GetRequestEnd(0, , " + i + ", 201, [2]ok, 2)");
		assertEquals(want, ends(7));
		// Sorted because async requests reach the server in any order.
		Collections.sort(seen);
		assertEquals(Arrays.asList("DELETE /d 7 null ", "GET /g 1 t ", "GET /g null null ", "PATCH /a null null d",
				"POST /p null null a=1", "POST /p null null b=2", "PUT /u null null c"), seen);
	}

	@Test
	public void bodiesGzipAndRefusedConnection() throws Exception {
		// Neither array is valid UTF-8, so the body must arrive byte for byte rather than being
		// rewritten as text.
		byte[] raw = {1, (byte) 0xFF}, text = {'a', '=', (byte) 0xFF};
		f.PostRequest(base + "/p", raw, 1, null);
		assertArrayEquals(raw, body);
		f.PostRequest(base + "/p", text, 2, null);
		assertArrayEquals(text, body);
		f.GetRequest(base + "/gz", 3, "Accept-Encoding#gzip");
		// The gzip reply comes back decoded: six bytes of zipped.
		assertEquals("GetRequestEnd(0, , 3, 201, [6]zipped, 6)", Engine.last("GetRequestEnd"));
		String dead;
		// Binding and then closing a socket leaves a port with no listener, so connecting is
		// refused.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			dead = "http://127.0.0.1:" + s.getLocalPort() + "/";
		}
		f.GetRequest(dead, 4, null);
		// A failed sync request reports result 1, status 400 and a four-byte zero buffer with size
		// 0.
		assertEquals("GetRequestEnd(1, , 4, 400, [4]\0\0\0\0, 0)", Engine.last("GetRequestEnd"));
		f.GetRequest_Async(dead, 5, null);
		ends(5);
		// A failed async request reports instead the IOエラー message, status 0 and a null buffer.
		assertEquals("GetRequestEnd(1, IOエラー, 5, 0, null, 0)", Engine.last("GetRequestEnd"));
	}

	@Test
	public void asyncBodiesGoOutAsGiven() throws Exception {
		byte[] text = {'a', '=', (byte) 0xFF};
		f.PostRequest_Async(base + "/p", text, 1, null);
		ends(1);
		assertArrayEquals(text, body);
		f.PatchRequest_Async(base + "/a", text, 2, null);
		ends(2);
		assertArrayEquals(text, body);
		f.PutRequest_Async(base + "/u", text, 3, null);
		ends(3);
		assertArrayEquals(text, body);
	}

	@Test
	public void errorStatusCutBodyAndSilentServer() throws Exception {
		f.GetRequest(base + "/missing", 1, null);
		// A 404 still counts as result 0 and passes the body through.
		assertEquals("GetRequestEnd(0, , 1, 404, [2]ok, 2)", Engine.last("GetRequestEnd"));
		f.GetRequest(base + "/short", 2, null);
		// A cut body on a sync request looks just like a refused connection.
		assertEquals("GetRequestEnd(1, , 2, 400, [4]\0\0\0\0, 0)", Engine.last("GetRequestEnd"));
		f.GetRequest_Async(base + "/short", 3, null);
		ends(3);
		// The async path keeps the 201 from the headers, with a null buffer.
		assertEquals("GetRequestEnd(1, IOエラー, 3, 201, null, 0)", Engine.last("GetRequestEnd"));
		// a server that takes the connection and never answers: the requests give up in time
		f.timeout = 300;
		// The backlog of 50 lets connections complete without accept ever being called, so the
		// client waits for a reply that never comes.
		try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			String url = "http://127.0.0.1:" + silent.getLocalPort() + "/";
			long start = System.currentTimeMillis();
			f.PostRequest(url, "a=1".getBytes(), 4, null);
			f.PostRequest_Async(url, "a=1".getBytes(), 5, null);
			f.PutRequest_Async(url, "c".getBytes(), 6, null);
			f.PatchRequest_Async(url, "d".getBytes(), 7, null);
			// The count includes the three earlier calls, so 7 means all four requests to the
			// silent server reported.
			assertEquals(7, ends(7).size());
			assertTrue(System.currentTimeMillis() - start < 5000);
		}
	}

	@Test
	public void asyncRequestsWaitForAFreeSlot() throws Exception {
		for (int i = 1; i <= 5; i++) f.GetRequest_Async(base + "/slow", i, null);
		until(20000, new Condition() {
			public boolean met() {
				return seen.size() >= 4;
			}
		});
		// Four handlers block on hold; waiting a further 500 ms with still only four shows the
		// fifth request is held back by the fragment rather than slow to arrive.
		until(500, new Condition() {
			public boolean met() {
				return seen.size() > 4;
			}
		});
		assertEquals(4, seen.size());
		hold.countDown();
		// Releasing hold lets the fifth request through once a slot frees up.
		assertEquals(5, ends(5).size());
		assertEquals(5, seen.size());
	}

	void download(String url, String path, int key, String header) {
		f.FileDownload_Async(url, path, key, header);
		// Robolectric only records started services, so the test builds the IntentService from
		// that intent and runs handleIntent itself.
		Robolectric.buildIntentService(DownloadService.class, shadowOf(activity).getNextStartedService()).create().handleIntent();
		idle();
	}

	@Test
	public void downloads() throws Exception {
		String out = activity.getFilesDir() + "/d.bin";
		f.FileDownload(base + "/d", out, 1, "X-A#1");
		// Set before the async downloads; the test expects tok on the chunked request but not on
		// the later /d one.
		HTTPConnectFragment.Authoriz = "tok";
		new File(MainFragment.LocalData_Path, "tmp").mkdirs(); // the engine's work folder
		// With no path the file goes under tmp with the URL's file name and without the query,
		// here tmp/f.bin.
		download(base + "/chunk/f.bin?x=1", null, 2, "X-A#2");
		download(base + "/d", out, 3, "X-A#3");
		// The /err handler calls OnDownloadError itself from the server thread, which gives
		// FileReciveError(4, 2) and no progress.
		download(base + "/err", out, 4, null);
		List<String> fileCalls = new ArrayList<String>();
		for (String c : Engine.calls) if (c.startsWith("File")) fileCalls.add(c);
		// With no Content-Length, as on /chunk, progress first reports -1 for both percent and
		// size, then 100 when the file is done.
		assertEquals(Arrays.asList("FileReciveProgress(100, 2, 2, 1, 2)", "FileReciveComplete(1, 2)",
				"FileReciveProgress(-1, 2, -1, 2, 2)", "FileReciveProgress(100, 2, 2, 2, 0)", "FileReciveComplete(2, 2)",
				"FileReciveProgress(100, 2, 2, 3, 2)", "FileReciveComplete(3, 2)", "FileReciveError(4, 2)"),
				fileCalls);
		assertEquals("ok", new String(Files.readAllBytes(new File(MainFragment.LocalData_Path, "tmp/f.bin").toPath())));
		assertEquals(Arrays.asList("GET /d 1 null ", "GET /chunk/f.bin?x=1 2 tok ", "GET /d 3 null ", "GET /err null null "), seen);
	}

	@Test
	public void digests() {
		// Both digests are the standard test vectors for "abc".
		assertEquals("900150983cd24fb0d6963f7d28e17f72", f.CreateHash_Md5("abc".getBytes()));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", f.CreateHash_SHA256("abc"));
		assertEquals("AB", new String(f.Base64Decode("QUI=")));
		assertNull(f.Base64Decode("QQ=="));
	}

	@Test
	public void cipher() {
		String sealed = "AAECAwQFBgcICQoLDA0OD36SFz4gdpzVbDuqkp5caBw="; // IV 00..0f, "hello", key 0123456789abcdef
		CustomCipher c = new CustomCipher();
		c.SetKey("0123456789abcdef");
		assertEquals("hello", c.decode(sealed));
		assertEquals("hi", c.decode(c.encode("hi")));
		c.SetKey("fedcba9876543210");
		// A wrong key yields null rather than garbled text.
		assertNull(c.decode(sealed));
		c.SetKey("short");
		// A five-character key makes encode return null.
		assertNull(c.encode("hi"));
		c.CreateRandomKey();
		assertEquals("hi", c.decode(c.encode("hi")));
		c.CreateKey();
		assertEquals("AQAB\n", c.m_pubExponent);
		assertEquals(257, android.util.Base64.decode(c.m_pubModules, 0).length);
		// The public and private halves share one modulus string.
		assertEquals(c.m_pubModules, c.m_priModules);
		assertNotNull(c.m_priExponent);
	}
}
