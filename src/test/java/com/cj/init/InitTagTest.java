/*
 * Starts an embedded Tomcat with two webapps and checks over HTTP when the init tag runs its body.
 * Application scope runs it once for all sessions and session scope once per session. A false
 * condition defers it, a true flush commits the response, and a failing init page fails the
 * request and lets the next request retry. All calls share one cookie store, so clearing it starts
 * a new session, and one server serves the whole class, so application-scope state carries across
 * tests.
 */
package com.cj.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URL;
import java.util.Scanner;

import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class InitTagTest {

	private static final CookieManager cookies = new CookieManager();
	private static Tomcat tomcat;

	@BeforeClass
	public static void start() throws Exception {
		// Made the JVM default so URL connections send back the session cookie, making consecutive
		// get calls one session.
		CookieHandler.setDefault(cookies);
		tomcat = new Tomcat();
		tomcat.setBaseDir("target/tomcat");
		// Port 0 takes any free port; get reads the real one from the connector.
		tomcat.setPort(0);
		tomcat.getConnector();
		addWebapp("", "example");
		addWebapp("/t", "src/test/webapp");
		tomcat.start();
	}

	private static void addWebapp(String path, String dir) {
		StandardJarScanner scanner = (StandardJarScanner) tomcat.addWebapp(path, new File(dir).getAbsolutePath()).getJarScanner();
		// Also scans plain class directories, not only JAR files, for tag libraries.
		scanner.setScanAllDirectories(true);
	}

	@AfterClass
	public static void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	private static String get(String path) throws IOException {
		URL url = new URL("http://localhost:" + tomcat.getConnector().getLocalPort() + path);
		try (Scanner in = new Scanner(url.openStream(), "UTF-8")) {
			// The "\A" delimiter returns the whole body as one token.
			return in.useDelimiter("\\A").next().trim();
		}
	}

	private static void newSession() {
		cookies.getCookieStore().removeAll();
	}

	@Test
	public void applicationInitRunsOnceForAllSessions() throws IOException {
		String first = get("/");
		assertTrue(first, first.contains("Init page included.") && first.contains("This request ran"));
		newSession();
		String later = get("/");
		// Only the first request ran the init page, yet the product it set is still visible.
		assertTrue(later, !later.contains("Init page included.") && !later.contains("This request ran"));
		assertTrue(later, later.contains("Product: Widget 2.0"));
	}

	@Test
	public void sessionInitRunsOncePerSession() throws IOException {
		newSession();
		assertEquals("INITBODYfalse", get("/t/t.jsp?k=s&s=session"));
		assertEquals("false", get("/t/t.jsp?k=s&s=session"));
		newSession();
		assertEquals("INITBODYfalse", get("/t/t.jsp?k=s&s=session"));
		assertEquals("", get("/t/nosession.jsp"));
	}

	@Test
	public void falseCondSkipsInitUntilCondIsTrue() throws IOException {
		assertEquals("false", get("/t/t.jsp?k=c&s=application&c=false"));
		assertEquals("INITBODYfalse", get("/t/t.jsp?k=c&s=application"));
	}

	@Test
	public void flushTrueCommitsTheResponseAfterInit() throws IOException {
		assertEquals("INITBODYtrue", get("/t/t.jsp?k=f&s=application&f=true"));
	}

	@Test
	public void failingInitPageFailsTheRequestAndRunsAgain() throws IOException {
		for (String scope : new String[] {"application", "session"}) {
			try {
				// AssertionError from fail is not an IOException, so a request that succeeds still
				// fails the test.
				fail(get("/t/t.jsp?k=e&bad=1&s=" + scope));
			} catch (IOException expected) {
			}
			assertEquals("INITBODYfalse", get("/t/t.jsp?k=e&s=" + scope));
		}
	}
}
