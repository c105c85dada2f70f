/*
 * Copies each element of an org.json JSONArray, in index order, into a new ArrayList.
 */
package co.kr.tortara.tapsonic_cn.music;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

public final class JsonListUtil
{
    public static <T> ArrayList<T> toList(JSONArray jsonarray) throws JSONException{
        ArrayList<T> arraylist = new ArrayList();
        for( int i = 0; i < jsonarray.length(); i++ ){
            // The cast is unchecked, so a wrong element type only fails later, where the element
            // is used as T.
            arraylist.add((T) jsonarray.get(i));
        }
        return arraylist;
    }
}
