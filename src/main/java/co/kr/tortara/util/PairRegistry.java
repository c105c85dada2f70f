/*
 * Keeps a one-to-one map between names and values in two static Hashtables that share each Entry,
 * so a lookup works from either side. register refuses a taken value or a taken name, and
 * removeByName clears both tables; Hashtable rejects null keys, so a null name or value throws
 * NullPointerException.
 */
package co.kr.tortara.util;

import java.util.Hashtable;

public final class PairRegistry {
    private static Hashtable<String, Entry> byName = new Hashtable<String, Entry>();
    private static Hashtable<String, Entry> byValue = new Hashtable<String, Entry>();

    static public final class Entry {
        private String key;
        public String value;

        Entry(String key, String value) {
            this(key, value, (byte) 0);
        }

        private Entry(String key, String value, byte b) {
            this.key = key;
            this.value = value;
        }
    }

    public static boolean register(String name, String value)
    {
        // The value is checked first: after register("a","x"), register("b","x") returns false.
        if (!isFree(value))
            return false;

        if (getEntry(name) != null)
            return false;

        Entry pr = new Entry(name, value);
        byName.put(name, pr);
        byValue.put(value, pr);

        return true;
    }

    public static boolean removeByName(String name)
    {
        Entry pr = byName.remove(name);
        if (pr == null)
            return false;

        byValue.remove(pr.value);
        return true;
    }

    public static Entry getEntry(String name)
    {
        return byName.get(name);
    }

    public static boolean isFree(String value)
    {
        return null == byValue.get(value);
    }
}
