/*
 * Static string helper whose endsWithIgnoreCase upper-cases both strings before comparing, so
 * "Model.XML" ends with ".xml".
 */
package unnamed;

public final class StringUtil
{

    private StringUtil()
    {
    }

    public static final boolean endsWithIgnoreCase(String s, String s1)
    {
        s = s.toUpperCase();
        s1 = s1.toUpperCase();
        return s.endsWith(s1);
    }
}
