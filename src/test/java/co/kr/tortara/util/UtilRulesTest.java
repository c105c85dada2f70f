/*
 * Plain JUnit checks, without Robolectric, of three helpers. UrlParser splits an app-scheme URL
 * into scheme, path and query parameters, ThousandsFormatter groups digits in threes, and
 * XxteaCipher decrypts what it encrypted with the same 16-byte key.
 */
package co.kr.tortara.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Rules that the game's screens rest on: the app-scheme URL parser, the score formatter and the cipher. */
public class UtilRulesTest {

    @Test
    public void parsesSchemePathAndParamsSkippingEmptyValues() {
        UrlParser parser = UrlParser.parse("tapsonic://buy?tiid=12&empty=&tiid=13");
        assertEquals("tapsonic", parser.getScheme());
        assertEquals("buy", parser.getPath());
        // When tiid is given twice, the later value 13 wins, and a parameter with an empty value
        // is left out of the map.
        assertEquals("13", parser.getParams().get("tiid"));
        assertNull(parser.getParams().get("empty"));
        // A string with no scheme yields a null path.
        assertNull(UrlParser.parse("no-scheme").getPath());
    }

    @Test
    public void groupsThousandsButNotBeforeSignOrFirstDigit() {
        assertEquals("1,234,567", ThousandsFormatter.formatThousands("1234567"));
        // The leading minus is not grouped with the digits, so -123456 gets a single comma and
        // none right after the sign.
        assertEquals("-123,456", ThousandsFormatter.formatThousands("-123456"));
        assertEquals("999", ThousandsFormatter.formatThousands("999"));
    }

    @Test
    public void xxteaRoundTrips() {
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        // The 22-byte plaintext is compared whole after decryption, so its exact length must come
        // back.
        byte[] data = "score=123456;combo=789".getBytes(StandardCharsets.US_ASCII);
        byte[] sealed = XxteaCipher.encrypt(data, key);
        assertArrayEquals(data, XxteaCipher.decrypt(sealed, key));
    }
}
