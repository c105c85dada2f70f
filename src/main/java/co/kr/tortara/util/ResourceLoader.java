package co.kr.tortara.util;

import android.app.Application;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;

public final class ResourceLoader {
    private static ResourceLoader instance;

    /**
     * Never throws: a missing resource or any parse failure yields an empty JSONObject.
     */
    public static JSONObject load(Application app, int rawResId)
    {
        JSONObject data;

        try {
            data = parse(app.getResources().openRawResource(rawResId));
        }
        catch (Exception e) {
            data = new JSONObject();
        }

        return data;
    }

    /**
     * Every '|' in the raw text becomes a newline before parsing, so '|' serves as a line
     * separator in the resource.
     */
    private static JSONObject parse(InputStream in)
    {
        JSONObject data;

        char[] buffer = new char[1024];
        Writer str = new StringWriter();

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            int c = 0;
            while ((c = reader.read(buffer)) != -1) {
                for (int i = 0; i < c; i++) {
                    if (buffer[i] == '|')
                        str.write('\n');
                    else
                        str.write(buffer[i]);
                }
            }

            reader.close();
        } catch (IOException e) {
            // A read failure returns an empty JSONObject without trying to parse partial text.
            data = new JSONObject();
            return data;
        }

        data = new JSONObject();

        try {
            // Any exception from the parser also falls back to an empty JSONObject.
            data = new JSONObject(str.toString());
        } catch (Exception e) {
            data = new JSONObject();
        }

        return data;
    }

    /**
     * Lazy singleton with no locking, so it should be called from one thread.
     */
    public static ResourceLoader getInstance()
    {
        if (instance == null)
            instance = new ResourceLoader();
        return instance;
    }
}
