/*
 * Runs the pay command against two listeners: a billing process started with python3 on one free
 * port, and an HttpServer created in the second test on another. start() writes a copy of game.jad
 * with host and WAP-Proxy pointed at those ports and names it in Game.jad before Game.title()
 * boots the game. Tests run in name order because a_ stops the billing process, which leaves the
 * proxy port refusing for b_. pay() queues the command, accepts with F1 and returns the message
 * the network result left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Engine.Midlet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The pay command asks the billing stand-in (stubs/billing.py on a free port, reached by
 * the proxy attempt through WAP-Proxy) and shows its unpaid answer. The game reads a copy of
 * game.jad with host and WAP-Proxy pointed at this run's ports.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PaymentTest {
	static final String PAY = "\ue034\ue00c\ue010\ue019\ue006\ue008";
	static int proxy = freePort();
	static int direct = freePort();
	static Process billing;

	@BeforeClass
	public static void start() throws Exception {
		billing = new ProcessBuilder("python3", "stubs/billing.py", String.valueOf(proxy)).start();
		String jad = new String(Files.readAllBytes(Paths.get("game.jad")), "UTF-8");
		// Matching after a newline ties the host key to a line start; since . does not match a
		// line end, each replacement stops at the end of its line.
		jad = jad.replaceAll("\nhost: .*", "\nhost: 127.0.0.1:" + direct).replaceAll("WAP-Proxy: .*", "WAP-Proxy: 127.0.0.1:" + proxy);
		Game.jad = "target/pay.jad";
		FileOutputStream out = new FileOutputStream(Game.jad);
		out.write(jad.getBytes("UTF-8"));
		out.close();
		// Tries up to 100 times, 50 ms apart, for the billing process to accept a connection; if
		// it never does, the tests go on anyway.
		for (int i = 0; i < 100; i++) {
			try {
				new Socket("127.0.0.1", proxy).close();
				break;
			} catch (IOException e) {
				Thread.sleep(50L);
			}
		}
		Game.title();
	}

	@AfterClass
	public static void stop() {
		billing.destroy();
	}

	static int freePort() {
		try {
			// Port 0 lets the system pick an unused port; the socket is closed and only its number
			// kept.
			ServerSocket socket = new ServerSocket(0);
			socket.close();
			return socket.getLocalPort();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** The pay command, F1, the answer; returns the message shown, then F2 closes it. */
	static String pay() {
		// Clearing netResult lets the wait below tell this answer from an earlier one.
		Midlet.netResult = null;
		Game.game.enqueueCommands(new String[][] {{PAY}}, false);
		Game.tick(2);
		Game.key(-6);
		Game.tick();
		// Polls for up to ten seconds until a result is set and the canvas is no longer dirty.
		Game.waitFor(new Game.Condition() {
			public boolean holds() {
				return Midlet.netResult != null && !GameCanvas.isDirty(Game.canvas);
			}
		});
		String shown = Midlet.netResult;
		Game.key(-7);
		return shown;
	}

	@Test
	public void a_payShowsTheStandInsUnpaidAnswer() throws Exception {
		GameScreen game = Game.game;
		// A nonzero result code shows that declining with F2 sets it back to 0.
		game.resultCode = 5;
		game.enqueueCommands(new String[][] {{PAY}}, false);
		Game.tick(2);
		Game.key(-7);
		assertEquals(0, game.resultCode);
		assertTrue(game.isReady());

		assertEquals("\u4f59\u989d\u4e0d\u8db3\uff0c\u8ba1\u8d39\u5931\u8d25", pay());
		assertEquals(0, game.resultCode);
		assertFalse(Midlet.paid);
		assertTrue(game.isReady());
		// An empty store or a zero first byte in record 1 both mean no payment was recorded.
		RecordStore stored = RecordStore.openRecordStore("paid", true);
		assertTrue(stored.getNumRecords() == 0 || stored.getRecord(1)[0] == 0);

		// With the billing process gone and no server yet on the direct port, the answer is the
		// same message b_ expects for an unreadable answer.
		billing.destroy();
		billing.waitFor();
		assertEquals("\u7f51\u7edc\u8fde\u63a5\u9519\u8bef!", pay());
		assertEquals(0, game.resultCode);

		// paid (set by the test alone) skips the dialog
		Midlet.paid = true;
		Game.run(new String[][] {{PAY}});
		Midlet.paid = false;
		assertEquals(1, game.resultCode);
		assertTrue(game.isReady());
	}

	@Test
	public void b_theAnswersHRetAndStatusDigitsAreLookedUpInDataBin() throws Exception {
		final String[] answer = new String[1];
		final String[] asked = new String[2];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", direct), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				asked[0] = exchange.getRequestURI().toString();
				asked[1] = exchange.getRequestHeaders().getFirst("X-Online-Host");
				byte[] body = answer[0].getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		try {
			// the proxy is down: the direct attempt gets the answer
			answer[0] = "hRet=2\r\nstatus=12-02\r\n";
			assertEquals("\u7528\u6237\u672a\u5f00\u901a\u6b64\u4e1a\u52a1", pay());
			// The direct request carries the charge path and query, with no X-Online-Host header.
			assertEquals("/billing/charge?sender=10000&cpId=000000&cpServiceId=000000000000&channelId=0", asked[0]);
			assertNull(asked[1]);
			answer[0] = "hRet=1&status=4321";
			assertEquals("4321", pay());
			answer[0] = "busy";
			assertEquals("\u7f51\u7edc\u8fde\u63a5\u9519\u8bef!", pay());
			assertEquals(0, Game.game.resultCode);
			assertFalse(Midlet.paid);
		} finally {
			server.stop(0);
		}
	}
}
