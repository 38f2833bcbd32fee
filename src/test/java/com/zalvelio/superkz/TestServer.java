package com.zalvelio.superkz;

import com.zalvelio.superkz.stubserver.LoginActionServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** One backend stand-in for the whole run; the app's address setting points at it. */
public class TestServer {
	public static final File MUSIC = new File(System.getProperty("java.io.tmpdir"), "superkz-music");
	public static final File APK = new File(System.getProperty("java.io.tmpdir"), "superkz-update.apk");
	private static LoginActionServer server;

	public static synchronized LoginActionServer start() throws Exception {
		if (server == null) {
			server = new LoginActionServer(0, MUSIC, APK, "9.9").start();
			System.setProperty("superkz.server", server.getBaseUrl());
		}
		return server;
	}

	/** Runs the main looper until the condition holds: the app's requests answer on other threads. */
	public static void waitFor(Condition condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.holds(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.idleMainLooper();
	}

	public interface Condition {
		boolean holds();
	}
}
