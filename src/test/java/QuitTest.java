/*
 * Checks how the MIDlet ends, on the same emulator that GameTest.start boots. The host is replaced
 * by a proxy that records platform requests, which it still passes on, and end notices, which it
 * swallows. The test then walks the quit and more-games prompts, comparing the recorded calls
 * after each key.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * The MIDlet's end, in a JVM of its own (surefire forks one per class), on a host that records
 * the game's platform requests and its end.
 */
public class QuitTest {
	static Vector hostCalls = new Vector();

	@BeforeClass
	public static void start() throws Exception {
		GameTest.start();
		final MicroEmulator host = MIDletBridge.getMicroEmulator();
		// The proxy implements only the MicroEmulator interface, and every call it does not handle
		// goes to the real host.
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(host.getClass().getClassLoader(),
				new Class[] {MicroEmulator.class}, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
				if (m.getName().equals("notifyDestroyed")) {
					hostCalls.addElement("destroyed");
					// The end notice is not passed to the real host, so the test can keep pressing
					// keys after the game asks to end.
					return null;
				}
				if (m.getName().equals("platformRequest")) {
					hostCalls.addElement(args[0]);
				}
				return m.invoke(host, args);
			}
		}));
	}

	@Test
	public void quitAndMoreGamesPromptsReturnOrOpenChannelAndEnd() {
		GameTest.menu();
		GameTest.press(GameTest.UP);
		GameTest.press(GameTest.UP);
		GameTest.press(GameTest.FIRE);
		// Two UPs from the top wrap to the fourth entry, which opens prompt -7. Its F2 returns to
		// the menu.
		assertEquals(-7, MainCanvas.screenState);
		GameTest.paint(1);
		GameTest.press(GameTest.F2);
		assertEquals(2, MainCanvas.screenState);
		GameTest.press(GameTest.DOWN);
		GameTest.press(GameTest.FIRE);
		assertEquals(-5, MainCanvas.screenState);
		GameTest.paint(1);
		GameTest.press(GameTest.F1);
		assertEquals(2, MainCanvas.screenState);
		GameTest.press(GameTest.FIRE);
		GameTest.press(GameTest.F2);
		assertEquals(-6, MainCanvas.screenState);
		GameTest.paint(1);
		// Nothing reaches the host before a choice is made.
		assertEquals("[]", hostCalls.toString());
		GameTest.press(GameTest.F2);
		// F2 at prompt -6 ends the game without a platform request.
		assertEquals("[destroyed]", hostCalls.toString());
		GameTest.press(GameTest.F1);
		// F1 sends a platform request and then ends. The prompt stays up because the end was
		// swallowed.
		assertEquals("[destroyed, http://gamechannel.example/go, destroyed]", hostCalls.toString());
		GameTest.menu();
		GameTest.press(GameTest.UP);
		GameTest.press(GameTest.UP);
		GameTest.press(GameTest.FIRE);
		GameTest.press(GameTest.F1);
		assertEquals(-7, MainCanvas.screenState);
		// F1 at prompt -7 adds a request and an end, making five calls in all.
		assertEquals(5, hostCalls.size());
		assertEquals("http://gamechannel.example/go", hostCalls.elementAt(3));
	}
}
