/*
 * Reads the device's Bluetooth address in the constructor and shows it in a text box, then builds
 * a URL from the bundled "urlid" resource with the address appended as a mac parameter. In
 * startApp, a non-empty URL starts a thread that opens it with "&ping", reads one response byte,
 * then asks the platform to open it with "&get#java" and exits.
 */
package fr.galvivan.alexandre.getmybtmac;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * A simple example for retrieving the MAC address of a Bluetooth device and
 * transmitting it to some Web server.
 */
public final class GetMyBTMac2 extends MIDlet implements CommandListener {
	/**
	 * Set by the constructor; the empty string means no URL could be built and turns off all
	 * network work in startApp.
	 */
	private String stringUrlId;

	private Command commandExit = new Command("Exit", Command.EXIT, 1);

	private TextBox textBox = new TextBox("My Bluetooth MAC address",
			"Initialising...", 32, TextField.ANY);

	@Override
	protected void startApp() {
		Display.getDisplay(this).setCurrent(textBox);

		if (stringUrlId.length() == 0) {
			return;
		}

		// The HTTP calls block, so they run on a separate thread rather than in startApp.
		new Thread() {
			public void run() {
				HttpConnection httpConnection = null;
				DataInputStream dataInputStream = null;
				try {
					httpConnection = (HttpConnection) Connector.open(stringUrlId
							.concat("&ping"));

					dataInputStream = new DataInputStream(httpConnection
							.openInputStream());
					// Read the first byte of the server's response.
					dataInputStream.read();
					dataInputStream.close();
					httpConnection.close();

					// Reached only if the ping succeeded; on any exception the MIDlet keeps
					// running and showing the address.
					platformRequest(stringUrlId.concat("&get#java"));
					destroyApp(false);
					notifyDestroyed();
				} catch (Exception e) {
					System.err.println("Error while pinging back the Web server: " + e);
				}
			}
		}.start();
	}

	@Override
	protected void pauseApp() {
		// Does nothing.
	}

	@Override
	protected void destroyApp(boolean unconditional) {
		// Does nothing.
	}

	public GetMyBTMac2() {
		textBox.addCommand(commandExit);
		textBox.setCommandListener(this);
		String stringMac = null;
		try {
			stringMac = LocalDevice.getLocalDevice().getBluetoothAddress();
		} catch (Exception e) {
			System.err.println("Bluetooth initialisation error: " + e);
			// "Unknown" is also what gets sent as the mac value.
			stringMac = "Unknown";
		}
		textBox.setString(stringMac);

		try {
			InputStream inputStream = getClass().getResourceAsStream("urlid");
			byte[] stringByte = new byte[128];
			// A single read of at most 128 bytes; an empty resource returns -1, which makes the
			// String constructor throw and lands in the catch below.
			int length = inputStream.read(stringByte, 0, stringByte.length);
			inputStream.close();
			stringUrlId = new String(stringByte, 0, length);
			// Strips surrounding whitespace such as a trailing newline before the mac parameter is
			// appended.
			stringUrlId = stringUrlId.trim();
			stringUrlId = stringUrlId.concat("&mac=").concat(stringMac);
		} catch (Exception e) {
			System.err.println("Error when reading session ID: " + e);
			stringUrlId = "";
		}
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == commandExit) {
			destroyApp(false);
			notifyDestroyed();
		}
	}
}
