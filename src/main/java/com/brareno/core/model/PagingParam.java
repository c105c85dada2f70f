package com.brareno.core.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One page of a list request: the first index and the number of items.
 */
public class PagingParam {

	/**
	 * Page size when only the start is given.
	 */
	public static final long DEFAULT_SIZE = 20;

	public final long start;
	public final long size;

	public PagingParam(long start) {
		this(start, DEFAULT_SIZE);
	}

	/**
	 * Example: new PagingParam(40) asks for items 40 to 59, with the default size of 20.
	 */
	public PagingParam(long start, long size) {
		this.start = start;
		this.size = size;
	}

	/**
	 * A new, mutable map, so callers can add their own parameters to it.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("start", start);
		map.put("size", size);
		return map;
	}
}
