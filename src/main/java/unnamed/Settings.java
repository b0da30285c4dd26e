/*
 * Holds string settings by key in one static table shared by all callers.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Named settings, held in memory.
 */
public final class Settings
{
    private static Hashtable values = new Hashtable();

    public static void set(String key, String value)
    {
        values.put(key, value);
    }

    public static String get(String key)
    {
        return (String) values.get(key);
    }

    /**
     * A missing key gives null, which Integer.parseInt rejects with NumberFormatException, as it
     * does any text that is not a number.
     */
    public static int getInt(String key)
    {
        return Integer.parseInt(get(key));
    }
}
