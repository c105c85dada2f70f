package com.brareno.core.internal.request;

public enum RequestScheme {
	/**
	 * These ports are only defaults until the setting is first read.
	 */
	HTTP(80), HTTPS(443);

	/** the port of this scheme's server; ApiHost.getHostByApiServer sets it from the setting */
	public int port;

	private RequestScheme(int port) {
		this.port = port;
	}
}
