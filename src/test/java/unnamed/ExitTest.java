package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** The exit prompt and the game channel page. */
public class ExitTest {
	final Hashtable properties = new Hashtable();
	final Vector requests = new Vector();
	int exits;

	/** The host with these app properties, recording platform requests and exits. */
	void standInHost() {
		final MicroEmulator host = MIDletBridge.getMicroEmulator();
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {MicroEmulator.class}, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				String name = method.getName();
				if (name.equals("getAppProperty") && properties.containsKey(args[0])) {
					return properties.get(args[0]);
				} else if (name.equals("platformRequest")) {
					requests.addElement(args[0]);
					return Boolean.FALSE;
				} else if (name.equals("notifyDestroyed")) {
					exits++;
					return null;
				}
				return method.invoke(host, args);
			}
		}));
	}

	@Test
	public void exitPromptThenChannelPage() {
		Game.title();
		standInHost();
		properties.put("WAPURL", "");
		properties.put("GameCenterUrl", "http://127.0.0.1/center");
		Game.key(-3);
		Game.key(-5);
		// the prompt: F1 goes back to the menu
		assertEquals(-1, MenuTest.entry());
		Game.key(-6);
		assertEquals(5, MenuTest.entry());
		// F2 goes on to the channel page, where F1 opens the address (GameCenterUrl when WAPURL is empty)
		Game.key(-5);
		Game.key(-7);
		Game.key(-6);
		assertEquals("http://127.0.0.1/center", requests.elementAt(0));
		assertEquals(0, exits);
		assertEquals(-1, MenuTest.entry());
		properties.put("WAPURL", "http://127.0.0.1/wap");
		properties.put("WAPEXIT", "1");
		Game.key(-6);
		assertEquals("http://127.0.0.1/wap", requests.elementAt(1));
		assertEquals(1, exits);
		// F2 ends the game
		Game.key(-7);
		assertEquals(2, exits);
		assertEquals(2, requests.size());
	}
}
