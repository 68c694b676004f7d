/*
 * Runs HttpUtils against a JDK HttpServer on a free loopback port whose single handler echoes the
 * method, the mainThread request header and the body, so each test can see exactly what was sent.
 * The tests cover JSON and multipart posts, text and binary calls, header merging, a proxy and
 * HTTPS trust. The echo checks expect each request to carry this thread's context UUID in a
 * mainThread header.
 */
package com.evvivex.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.evvivex.context.ThreadLocalContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.hc.core5.http.HttpHost;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HttpUtilsTest {

	private HttpServer server;
	private String url;
	/**
	 * Read on the thread that creates the test instance; the echo assertions expect it to match
	 * the mainThread header that HttpUtils sends.
	 */
	private final String thread = ThreadLocalContext.get().getThreadUUID();

	/** Answers "/echo" with "METHOD|mainThread|body" as text, "/bin" with "METHOD" + body as bytes, "/empty" with none. */
	private static void echo(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String text = ex.getRequestMethod() + "|" + ex.getRequestHeaders().getFirst("mainThread") + "|"
				+ new String(body, StandardCharsets.UTF_8);
		byte[] reply = text.getBytes(StandardCharsets.UTF_8);
		// For /bin the reply is the method bytes followed by the raw body, typed as octet-stream,
		// which the binary calls require; every other path replies with UTF-8 text.
		if (ex.getRequestURI().getPath().equals("/bin")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(ex.getRequestMethod().getBytes(StandardCharsets.UTF_8));
			out.write(body);
			reply = out.toByteArray();
			ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		} else {
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		}
		ex.getResponseHeaders().set("A", "reply");
		// Two Set-Cookie values let the header test see how a repeated reply header is joined.
		ex.getResponseHeaders().add("Set-Cookie", "a=1");
		ex.getResponseHeaders().add("Set-Cookie", "b=2");
		// String.valueOf turns an absent X-In into the text null.
		ex.getResponseHeaders().set("X-Echo", String.valueOf(ex.getRequestHeaders().getFirst("X-In")));
		if (ex.getRequestURI().getPath().equals("/empty")) {
			// A length of -1 sends no body, both for the empty 204 reply and for HEAD, whose
			// response must carry none.
			ex.sendResponseHeaders(204, -1);
		} else if (ex.getRequestMethod().equals("HEAD")) {
			ex.sendResponseHeaders(200, -1);
		} else {
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
		}
		ex.close();
	}

	private static HttpServer start(HttpServer server) {
		// The root context matches every path, so /echo, /bin and /empty all reach echo.
		server.createContext("/", HttpUtilsTest::echo);
		server.start();
		return server;
	}

	@BeforeEach
	void setUp() throws IOException {
		// Port 0 asks the system for a free port, which is read back to build the URL.
		server = start(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterEach
	void tearDown() {
		server.stop(0);
	}

	/**
	 * The 204 reply from /empty comes back as an empty string.
	 */
	@Test
	void jsonPostSendsBodyAndMainThread() {
		assertEquals("POST|" + thread + "|{\"a\":1}", HttpUtils.jsonPost(url + "/echo", "{\"a\":1}"));
		assertEquals("POST|" + thread + "|[]",
				new HttpUtils().jsonPost(url + "/echo", "[]", new HashMap<>(), 5, "UTF-8"));
		assertEquals("", HttpUtils.jsonPost(url + "/empty", "{}"));
	}

	@Test
	void formPostSendsEveryPartKind(@TempDir Path dir) throws IOException {
		File file = dir.resolve("f.txt").toFile();
		Files.writeString(file.toPath(), "file-content");
		Map<String, Object> body = new HashMap<>();
		body.put("t", "text-value");
		body.put("f", file);
		body.put("b", "byte-content".getBytes(StandardCharsets.UTF_8));
		body.put("b_name", "b.bin");
		body.put("s", new ByteArrayInputStream("stream-content".getBytes(StandardCharsets.UTF_8)));
		body.put("s_name", "s.bin");
		String reply = HttpUtils.formPost(url + "/echo", body);
		for (String part : new String[] {"name=\"t\"", "text-value", "filename=\"f.txt\"", "file-content",
				"name=\"b\"; filename=\"b.bin\"", "byte-content", "name=\"s\"; filename=\"s.bin\"", "stream-content"}) {
			assertTrue(reply.contains(part), part);
		}
		assertTrue(new HttpUtils().formPost(url + "/echo", Map.of("t", "v"), null, 5, "UTF-8").contains("v"));

		Map<String, Object> unnamed = Map.of("b", new byte[] {1});
		RuntimeException e = assertThrows(RuntimeException.class, () -> HttpUtils.formPost(url + "/echo", unnamed));
		assertTrue(e.getMessage().contains("b_name"));
	}

	@Test
	void getReturnsText() {
		assertEquals("GET|" + thread + "|", HttpUtils.get(url + "/echo"));
		assertEquals("GET|" + thread + "|", new HttpUtils().getRequest(url + "/echo", null, 5));
	}

	/**
	 * The binary calls return the raw body, or an empty array for 204, and throw an
	 * HttpUtilsException carrying the text when the reply is text/plain.
	 */
	@Test
	void binaryCallsReturnBytesAndRejectText() {
		assertArrayEquals("GET".getBytes(), HttpUtils.binaryGet(url + "/bin"));
		assertArrayEquals("POSTxy".getBytes(), HttpUtils.binaryPost(url + "/bin", "xy"));
		assertArrayEquals("GET".getBytes(), new HttpUtils().binary4Get(url + "/bin", null, 5));
		assertArrayEquals("POSTz".getBytes(), new HttpUtils().binary4Post(url + "/bin", "z", null, 5, "UTF-8"));
		assertArrayEquals(new byte[0], HttpUtils.binaryPost(url + "/empty", "{}"));
		HttpUtilsException e = assertThrows(HttpUtilsException.class, () -> HttpUtils.binaryPost(url + "/echo", "t"));
		assertEquals("POST|" + thread + "|t", e.getMessage());
		assertThrows(HttpUtilsException.class, () -> HttpUtils.binaryGet(url + "/echo"));
	}

	/**
	 * The result holds the sent headers with the reply's on top: A takes the reply's value, the
	 * two Set-Cookie values join as a=1, b=2, and reply names arrive as the server spells them,
	 * such as X-echo.
	 */
	@Test
	void headerMergesReplyOverRequest() {
		Map<String, String> headers = new HashMap<>();
		headers.put("X-In", "sent");
		headers.put("A", "request");
		Map<String, String> merged = HttpUtils.header(url + "/echo", headers);
		assertEquals("sent", merged.get("X-In"));
		assertEquals("sent", merged.get("X-echo"));
		assertEquals("reply", merged.get("A"));
		assertEquals("a=1, b=2", merged.get("Set-cookie"));
		assertEquals("null", HttpUtils.header(url + "/echo", 5).get("X-echo"));
	}

	/**
	 * Through a proxy, the request line carries the full target URL, so the proxy's getRequestURI
	 * echoes url plus /echo whole.
	 */
	@Test
	void proxyReceivesTheCalls() throws IOException {
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", ex -> {
			byte[] reply = ("proxied " + ex.getRequestURI()).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		proxy.start();
		try {
			HttpUtils http = new HttpUtils(new HttpHost("127.0.0.1", proxy.getAddress().getPort()));
			assertEquals("proxied " + url + "/echo", http.getRequest(url + "/echo", null, 5));
		} finally {
			proxy.stop(0);
		}
	}

	@Test
	void httpsTrustsTheJvmTrustStore(@TempDir Path dir) throws Exception {
		String store = dir.resolve("server.p12").toString();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "server", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
				"-validity", "1", "-storetype", "PKCS12", "-keystore", store, "-storepass", "changeit")
				.inheritIO().start();
		// A non-zero exit means no keystore was written.
		assertEquals(0, keytool.waitFor());
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		// Null trust managers and a null random source select the defaults; a server needs only
		// the key manager.
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		start(https);
		String httpsUrl = "https://127.0.0.1:" + https.getAddress().getPort() + "/echo";
		try {
			assertThrows(RuntimeException.class, () -> HttpUtils.get(httpsUrl));
			System.setProperty("javax.net.ssl.trustStore", store);
			System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
			assertEquals("GET|" + thread + "|", HttpUtils.get(httpsUrl));
		} finally {
			System.clearProperty("javax.net.ssl.trustStore");
			System.clearProperty("javax.net.ssl.trustStorePassword");
			https.stop(0);
		}
	}

	/**
	 * Output is captured, and System.out is restored in finally; the fourth line must equal the
	 * third line's characters at positions 11 and 12, where the pattern puts the hour.
	 */
	@Test
	void mainPrintsItsLines() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			HttpUtils.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// \R matches any line break, so the count holds for both CRLF and LF output.
		String[] lines = printed.toString().split("\\R");
		assertEquals(4, lines.length);
		assertEquals("true", lines[0]);
		assertEquals("1596598657416", lines[1]);
		assertTrue(lines[2].matches("2020-08-0[45] \\d\\d:\\d\\d:37"), lines[2]);
		assertEquals(lines[2].substring(11, 13), lines[3]);
	}
}
