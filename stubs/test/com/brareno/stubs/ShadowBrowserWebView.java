/*
 * Robolectric shadow standing in for the WebView's browser engine, for the stand-in's pages (payment and
 * terms): loadUrl really gets an http page and keeps its text as the loaded data, and postUrl really
 * posts the form to the (stand-in) page over plain http; both run the page-load callbacks of the
 * WebViewClient and WebChromeClient. postUrl then makes the page's calls on the JavaScript bridges that the app added
 * with addJavascriptInterface. Of the page's script it understands only such calls,
 * name.method(args) with string and boolean literal arguments, and like WebView on API 17+ it reaches
 * only methods marked @JavascriptInterface. Used by tests through @Config(shadows = ...).
 */
package com.brareno.stubs;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(WebView.class)
public class ShadowBrowserWebView extends ShadowWebView {

	private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\(([^)]*)\\)");
	private static final Pattern ARG = Pattern.compile("\"([^\"]*)\"|'([^']*)'|(true|false)");

	@RealObject
	WebView realWebView;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		// The page loads synchronously, so its callbacks and bridge calls finish before postUrl
		// returns, unlike WebView, which loads asynchronously.
		String page = load(url, postData);
		if (page != null) {
			runScript(page);
		}
	}

	@Implementation
	protected void loadUrl(String url) {
		super.loadUrl(url);
		// Only http(s) URLs are fetched and no page script runs here, unlike WebView, which also
		// loads other schemes and runs every page's script.
		if (url.startsWith("http")) {
			load(url, null);
		}
	}

	/** Gets (postData null) or posts the page with the page-load callbacks; null when it fails. */
	private String load(String url, byte[] postData) {
		WebViewClient client = getWebViewClient();
		if (client != null) {
			client.onPageStarted(realWebView, url, null);
		}
		String page;
		try {
			int hash = url.indexOf('#');
			HttpURLConnection conn = (HttpURLConnection) new URL(hash < 0 ? url : url.substring(0, hash)).openConnection();
			if (postData != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(postData);
				out.close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
			page = new String(buf.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			if (client != null) {
				client.onReceivedError(realWebView, WebViewClient.ERROR_CONNECT, e.toString(), url);
			}
			return null;
		}
		loadDataWithBaseURL(url, page, "text/html", "utf-8", url);
		if (client != null) {
			client.onPageFinished(realWebView, url);
		}
		if (getWebChromeClient() != null) {
			getWebChromeClient().onProgressChanged(realWebView, 100);
		}
		return page;
	}

	private void runScript(String page) {
		Matcher call = CALL.matcher(page);
		while (call.find()) {
			Object bridge = getJavascriptInterface(call.group(1));
			if (bridge == null) {
				continue;
			}
			List<Object> args = new ArrayList<Object>();
			Matcher arg = ARG.matcher(call.group(3));
			while (arg.find()) {
				args.add(arg.group(3) != null ? (Object) Boolean.valueOf(arg.group(3))
						: arg.group(1) != null ? arg.group(1) : arg.group(2));
			}
			invoke(bridge, call.group(2), args);
		}
	}

	private static void invoke(Object bridge, String name, List<Object> args) {
		for (Method method : bridge.getClass().getMethods()) {
			if (method.getName().equals(name) && method.getParameterTypes().length == args.size()
					&& method.isAnnotationPresent(JavascriptInterface.class)) {
				try {
					method.setAccessible(true);
					method.invoke(bridge, args.toArray());
					return;
				} catch (IllegalArgumentException wrongTypes) {
					// another overload
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
