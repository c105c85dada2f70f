/*
 * Splits a URL string once at construction into the scheme, path and query parameters that the
 * getters return; scheme and path stay null when the input lacks "://".
 */
package co.kr.tortara.util;

import java.util.HashMap;

/**
 * URL을 쪼개는 클래스
 * 
 *
 */
public final class UrlParser {
	
	private String scheme = null;
	private String path = null;
	private HashMap<String, String> params = new HashMap<String, String>();
	
	private UrlParser(String url) {
		
		String[] array_procotol = url.split("://");
		if (array_procotol.length < 2) {
			return;
		}
		
		scheme = array_procotol[0];
		
		String[] array_query = array_procotol[1].split("\\?");
		if (array_query.length <= 0) {
			return;
		}
		
		path = array_query[0];
		
		if (array_query.length >= 2) {
			
			String[] array_param = array_query[1].split("&");
			for (String param : array_param) {
				String[] array_val = param.split("=");
				if (array_val.length < 2) {
					continue;
				}
				params.put(array_val[0], array_val[1]);
			}
			
		}
		
	}
	
	public static UrlParser parse(String url) {
		return new UrlParser(url);
	}
	
	public String getScheme() {
		return scheme;
	}
	
	public String getPath() {
		return path;
	}
	
	public HashMap<String, String> getParams() {
		return params;
	}
	
}
