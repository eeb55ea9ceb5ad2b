/*
 * Gathers statistics values per numeric kind in a shared sorted map and sends them as one
 * plain-text report per event. record, logEvent and logValue append under the class lock. send
 * drains the map under the same lock, so a value goes into at most one report. post then writes
 * the report by HTTP on a new thread and sets GameState fields around the attempt.
 */
package com.brivarix.plane.net;

import android.content.Context;

import com.brivarix.plane.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

/**
 * Statistics client: collects records by kind and posts them with an event, as "event=NAME" and
 * one "KIND=v1,v2" line per kind, to the address in R.string.stat_server, on a thread of its own.
 */
public class Statistics {
	private static String server;
	/**
	 * TreeMap orders kinds ascending: values a and b for kind 1 and c for kind 2 come out as
	 * "1=a,b" then "2=c".
	 */
	private static final Map<Integer, StringBuilder> records = new TreeMap<Integer, StringBuilder>();

	public static void init(Context context) {
		server = context.getString(R.string.stat_server);
	}

	public static synchronized void record(String value, int kind) {
		StringBuilder values = records.get(kind);
		if (values == null) {
			// A kind's first value starts its builder, so no leading comma is written.
			records.put(kind, new StringBuilder(value));
		} else {
			values.append(',').append(value);
		}
	}

	public static void logEvent(String value, int kind) {
		record(value, kind);
	}

	public static void logValue(int value, int kind) {
		record(String.valueOf(value), kind);
	}

	/** Sends the event with the records collected since the last send. */
	public void send(String event) {
		StringBuilder report = new StringBuilder("event=").append(event).append('\n');
		// Locks the same monitor as the static synchronized record, so no value is added between
		// the read and the clear.
		synchronized (Statistics.class) {
			for (Map.Entry<Integer, StringBuilder> e : records.entrySet()) {
				report.append(e.getKey()).append('=').append(e.getValue()).append('\n');
			}
			records.clear();
		}
		post(report.toString());
	}

	static void post(final String report) {
		new Thread() {
			public void run() {
				GameState.current = report;
				GameState.active = true;
				boolean sent;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(server).openConnection();
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
					OutputStream out = connection.getOutputStream();
					out.write(report.getBytes("UTF-8"));
					out.close();
					sent = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
					connection.disconnect();
				} catch (Exception e) {
					sent = false;
				}
				// An exception or any answer other than 200 leaves sent false, and the report is
				// then handed to GameState.fail.
				if (!sent) {
					GameState.fail(report);
				}
				GameState.active = false;
				GameState.current = null;
			}
		}.start();
	}
}
