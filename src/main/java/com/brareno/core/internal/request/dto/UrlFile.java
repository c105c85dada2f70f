/*
 * Couples a downloaded temp file with the URI it came from, and derives the cache file name from
 * that URI.
 */
package com.brareno.core.internal.request.dto;

import com.brareno.core.internal.util.Cache;

import java.io.File;

public class UrlFile {

	private File tempFile;

	private String uri;

	public UrlFile(File temp, String uri) {
		this.tempFile = temp;
		this.uri = uri;
	}

	/**
	 * The name is the URL-encoded URI, so the same URI always maps to the same cache entry; for
	 * example, "/" becomes "%2F".
	 */
	public String getFileName() {
		return Cache.getCacheFileName(uri);
	}

	public File getTempFile() {
		return tempFile;
	}

	public String getUri() {
		return uri;
	}

	public void setTempFile(File tempFile) {
		this.tempFile = tempFile;
	}

}
