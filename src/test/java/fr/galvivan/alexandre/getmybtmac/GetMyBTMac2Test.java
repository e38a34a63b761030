/*
 * Tests run the GetMyBTMac2 MIDlet headless in the MicroEmulator with in-memory record storage.
 * They check that its text box shows the local Bluetooth address, that its first command ends it,
 * and that it sends one request to the URL read from the urlid resource.
 */
package fr.galvivan.alexandre.getmybtmac;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Method;
import java.net.*;
import java.util.*;
import java.util.concurrent.locks.*;
import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class GetMyBTMac2Test {
	static MIDlet start() {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", GetMyBTMac2.class.getName() });
		return MIDletBridge.getCurrentMIDlet();
	}

	static Displayable waitFor(MIDlet midlet, boolean ended) throws Exception {
		// Polls up to 100 times at 100 ms, about ten seconds, while the context's presence differs
		// from what ended asks for or, when waiting for a screen, nothing is displayed yet; a null
		// context means the MIDlet has ended.
		for (int i = 0; i < 100 && (MIDletBridge.getMIDletContext(midlet) == null) != ended
				|| !ended && Display.getDisplay(midlet).getCurrent() == null; i++) {
			Thread.sleep(100);
		}
		assertEquals(ended, MIDletBridge.getMIDletContext(midlet) == null);
		return ended ? null : Display.getDisplay(midlet).getCurrent();
	}

	@Test
	public void showsAddress() throws Exception {
		TextBox box = (TextBox) waitFor(start(), false);
		assertEquals("My Bluetooth MAC address", box.getTitle());
		assertEquals(LocalDevice.getLocalDevice().getBluetoothAddress(), box.getString());
	}

	@Test
	public void exitEnds() throws Exception {
		MIDlet midlet = start();
		Displayable box = waitFor(midlet, false);
		// getCommands is not public, so reflection reaches the box's command list and its first
		// entry is passed to the MIDlet's listener as if pressed.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		((CommandListener) midlet).commandAction((Command) ((Vector<?>) commands.invoke(box)).get(0), box);
		waitFor(midlet, true);
	}

	@Test
	public void reportsAddress() throws Exception {
		URL url = new URL(new Scanner(GetMyBTMac2.class.getResourceAsStream("urlid")).nextLine());
		Vector<String> received = new Vector<>();
		HttpServer server = HttpServer.create(new InetSocketAddress(url.getPort()), 0);
		server.createContext("/", exchange -> {
			LockSupport.parkNanos(1000000000);
			received.add(exchange.getRequestURI().toString());
			exchange.sendResponseHeaders(200, 1);
			exchange.getResponseBody().write('1');
			exchange.close();
		});
		server.start();
		try {
			MIDlet midlet = start();
			waitFor(midlet, false);
			waitFor(midlet, true);
			// Exactly one request must arrive: the urlid path and query followed by &mac=, the
			// address and &ping.
			assertEquals(Arrays.asList(url.getFile() + "&mac=" + LocalDevice.getLocalDevice().getBluetoothAddress() + "&ping"), received);
		} finally {
			server.stop(0);
		}
	}
}
