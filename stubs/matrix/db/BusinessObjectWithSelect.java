// Stand-in of the PLM server's Java API: the selected values of one business object.
package matrix.db;

import java.util.List;
import java.util.Map;

import matrix.util.StringList;

public class BusinessObjectWithSelect
{
    private final Map<String, List<String>> values;

    BusinessObjectWithSelect(Map<String, List<String>> values)
    {
        this.values = values;
    }

    /** The first value of the select, or null when there is none. */
    public String getSelectData(String select)
    {
        List<String> list = values.get(select);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** All values of the select, or null when there is none. */
    public StringList getSelectDataList(String select)
    {
        List<String> list = values.get(select);
        return list == null || list.isEmpty() ? null : new StringList(list);
    }
}
