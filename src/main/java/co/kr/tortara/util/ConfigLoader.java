/*
 * Reads a raw resource as UTF-8 text, turns every '|' into a newline and parses the result into a
 * JSONObject. Read and parse failures both return an empty JSONObject; load and parse are static,
 * and getInstance only lazily creates an instance.
 */
package co.kr.tortara.util;

import android.app.Application;

import org.json.JSONObject;
import org.json.JSONException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;

public final class ConfigLoader {
    private static ConfigLoader instance;

    public static JSONObject load(Application app, int rawResId)
    {
        // Resources.openRawResource throws NotFoundException for an unknown id, and nothing here
        // catches it.
        return parse(app.getResources().openRawResource(rawResId));
    }

    /**
     * Every '|' becomes a newline, matching ResourceLoader.parse, but the text is handed to the
     * JSONObject constructor.
     */
    private static JSONObject parse(InputStream in)
    {
        JSONObject data;

        try {
            char[] buffer = new char[1024];
            Writer str = new StringWriter();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            int c = 0;
            // Only the first c chars of each 1024-char chunk are copied, so leftovers from an
            // earlier, longer read never reach the output.
            while ((c = reader.read(buffer)) != -1) {
                for (int i = 0; i < c; i++) {
                    if (buffer[i] == '|')
                        str.write('\n');
                    else
                        str.write(buffer[i]);
                }
            }

            reader.close();

            try {
                data = new JSONObject(str.toString());
            }
            catch (JSONException e) {
                // Malformed JSON yields an empty JSONObject rather than an exception.
                data = new JSONObject();
            }
        }
        catch (IOException e) {
            // An IOException during reading discards any partial text.
            data = new JSONObject();
        }

        return data;
    }

    public static ConfigLoader getInstance()
    {
        if (instance == null)
            instance = new ConfigLoader();
        return instance;
    }
}
