package co.kr.tortara.tapsonic_cn.music;

import co.kr.tortara.errors.JsonArray;
import co.kr.tortara.errors.JsonException;

import java.util.ArrayList;

public final class JsonListUtil
{
    public static <T> ArrayList<T> toList(JsonArray jsonarray) throws JsonException{
        ArrayList<T> arraylist = new ArrayList();
        for( int i = 0; i < jsonarray.length(); i++ ){
            arraylist.add((T) jsonarray.get(i));
        }
        return arraylist;
    }
}
