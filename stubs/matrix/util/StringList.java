// Stand-in of the PLM server's Java API: a list of strings.
package matrix.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class StringList extends ArrayList<String>
{
    public StringList()
    {
    }

    public StringList(Collection<String> values)
    {
        super(values);
    }

    public static StringList create(String... values)
    {
        return new StringList(Arrays.asList(values));
    }
}
