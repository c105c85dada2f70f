/*
 * Keeps one WebView attached under a (category, values, index) key and pushes song list updates
 * into it by calling the page's JavaScript reloadRow and reloadRows functions. attachWebView and
 * detach set and clear that key, and reloads made while detached do nothing. Row ids are collected
 * in one shared list.
 */
package co.kr.tortara.tapsonic_cn.music;

import android.webkit.WebView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public final class WebRowReloader {
    public static WebRowReloader getInstance()
    {
    	if( instance == null ) {
    		instance = new WebRowReloader();
    	}
    	
    	return instance;
    }
    
    public final WebView findWebView( int category, int values, int index)
	{
		// Returns the view only while one is attached (tag 0) and all three arguments match the
		// attached key exactly.
		if( webViewTag == 0 && webViewArg1 == category && webViewArg2 == values && webViewArg3 == index ) {
			return webView;
		}

		return null;
	}

    public final void addRowId(int rowID)
	{
		rowIds.add(rowID);
	}

    public final void attachWebView(WebView webview, int category, int values, int index)
	{
		webView = webview;
		webViewTag = 0;
		webViewArg1 = category;
		webViewArg2 = values;
		webViewArg3 = index;
	}

	public final void reloadRow2(MusicListBuilder.SongItem item)
	{
		if( webView == null || item == null ) {
			return;
		}

		HashMap<String, Object> mp = item.toMap();
		String jsonData = new JSONObject(mp).toString();
		// The item's map is serialized to a JSON object literal and passed directly as the
		// JavaScript argument.
		String call = String.format("javascript:reloadRow(%s)", jsonData);
		webView.loadUrl(call);		
	}

	public final void reloadRows2(String filter, String order)
	{
		if( webView == null  ) {
			return;
		}

		// filter is inserted raw, so it must already be a valid JavaScript expression, while order
		// is wrapped in double quotes as a string.
		String call = String.format("javascript:reloadRows(%s, \"%s\")", filter, order);
		webView.loadUrl(call);		
	}

    public final void detach()
	{
		webView = null;
		webViewTag = -1;
		webViewArg1 = -1;
		webViewArg2 = -1;
		webViewArg3 = -1;
	}

    public final ArrayList<Integer> getRowIds()
	{
		// Returns the live list itself, so a caller's changes show up in later calls.
		return rowIds;
	}
    
    private static WebRowReloader instance = null;

    private int webViewTag = -1;
	private int webViewArg1 = -1;
	private int webViewArg2 = -1;
	private int webViewArg3 = -1;
	
	private WebView webView = null;
	private ArrayList<Integer> rowIds = new ArrayList<Integer>();
}
