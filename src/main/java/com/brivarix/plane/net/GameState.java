/*
 * Keeps static send state for Statistics: fail() appends reports to one buffer and flags it, and
 * retry() posts the whole buffer, then clears it.
 */
package com.brivarix.plane.net;

/**
 * Send state of Statistics: active/current mark the report in flight (a pause drops them); a failed
 * report waits in failed with retryPending set until the next resume calls retry().
 */
public class GameState {
	public static boolean active = false;
	public static Object current = null;
	public static boolean retryPending = false;
	private static String failed = "";

	static synchronized void fail(String report) {
		// Appending means several failures before one retry go out together in a single post.
		failed += report;
		retryPending = true;
	}

	public static synchronized void retry() {
		retryPending = false;
		Statistics.post(failed);
		failed = "";
	}
}
