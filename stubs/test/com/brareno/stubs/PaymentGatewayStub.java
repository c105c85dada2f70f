/*
 * Stand-in for the payment gateways' (PG) pay pages that PPPaymentInputActivity opens in its WebView
 * (PaygateController: /paygate/{app|vcash}/{productId}/pay, MobiliancePayController: /mbill|/mcash/
 * {appId}/product/{productId}/pay, CyberpayController: /m/rds.page), served by PlatformServerStub. Billing is not rebuilt: a page answers
 * unpaid, by calling the SDK's "brareno" JavaScript bridge with code=ERR. Only a test's own call to
 * answerPaid(true) makes it pay: it then records the payment on the platform stand-in and hands the
 * product back with code=API_OK, as the real page does through brareno.setData. The Cyberpay card page,
 * which gets the platform's payment fingerprint rather than a token, always answers unpaid.
 */
package com.brareno.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaymentGatewayStub implements HttpHandler {

	private static volatile boolean paid = false;

	private static final Pattern PAYGATE = Pattern.compile(".*/paygate/(app|vcash)/(-?\\d+)/pay$");
	private static final Pattern MOBILIANCE = Pattern.compile(".*/(mbill|mcash)/\\d+/product/(-?\\d+)/pay$");
	private static final Pattern CYBERPAY = Pattern.compile(".*/m/rds\\.page$");

	/** For tests only: whether the pages answer paid from now on. */
	public static void answerPaid(boolean isPaid) {
		paid = isPaid;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
		String path = exchange.getRequestURI().getPath();
		String productType = null;
		long productId = -1;
		Matcher m = PAYGATE.matcher(path);
		if (m.matches()) {
			productType = m.group(1);
		} else if ((m = MOBILIANCE.matcher(path)).matches()) {
			productType = m.group(1).equals("mbill") ? "app" : "vcash";
		}
		if (productType != null) {
			productId = Long.parseLong(m.group(2));
		}

		String result;
		if (CYBERPAY.matcher(path).matches()) {
			result = form.get("fingerprint") == null ? "code=ERR_REQUEST" : "code=ERR_UNPAID";
		} else if (productType == null || form.get("access_token") == null) {
			result = "code=ERR_REQUEST";
		} else if (!paid) {
			result = "code=ERR_UNPAID";
		} else {
			String product = PlatformServerStub.recordPayment(form.get("access_token"), productType, productId,
					form.get("tid"));
			result = product == null ? "code=ERR_NOT_EXIST_PRODUCT" : "code=API_OK" + toResultFields(product, form.get("tid"));
		}

		String page = "<html><head><title>Payment</title></head><body><script>brareno.setData(true, \""
				+ URLEncoder.encode(result, "utf-8") + "\");</script></body></html>";
		byte[] body = page.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The product's plain fields as "&key=value" pairs, the form the SDK's setData parses. */
	private static String toResultFields(String productJson, String tid) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, JsonElement> field : JsonParser.parseString(productJson).getAsJsonObject().entrySet()) {
			if (field.getValue().isJsonPrimitive()) {
				sb.append('&').append(field.getKey()).append('=').append(field.getValue().getAsString());
			}
		}
		if (tid != null) {
			sb.append("&tid=").append(tid);
		}
		return sb.toString();
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
			}
		}
		return form;
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		return new String(buf.toByteArray(), StandardCharsets.UTF_8);
	}
}
