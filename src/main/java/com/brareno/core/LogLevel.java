/*
 * Ties each level to its android.util.Log priority; getByLogLevel reverses the mapping and returns
 * DEBUG for any unmatched priority.
 */
package com.brareno.core;

import android.util.Log;

public enum LogLevel {
	DEBUG(Log.DEBUG),

	INFO(Log.INFO),

	WARN(Log.WARN),

	ERROR(Log.ERROR);

	public int logLevel;

	LogLevel(int logLevel) {
		this.logLevel = logLevel;
	}

	static LogLevel getByLogLevel(int l) {
		LogLevel[] ls = LogLevel.values();
		for (LogLevel ll : ls) {
			if (ll.logLevel == l) {
				return ll;
			}
		}
		return DEBUG;
	}
}
