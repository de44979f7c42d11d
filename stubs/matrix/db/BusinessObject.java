// Stand-in of the PLM server's Java API: a business object of the in-memory database in the Context.
package matrix.db;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.util.StringList;

public class BusinessObject
{
    /**
     * Every object in this stub shares this one fixed list of states, unlike the server, where the
     * states an object is promoted through come from its policy.
     */
    private static final List<String> STATES = Arrays.asList("Private", "In Work", "Frozen", "Release", "Obsolete");

    private final String id;

    public BusinessObject(String id)
    {
        this.id = id;
    }

    public boolean exists(Context context)
    {
        return context.exists(id);
    }

    /** Removes the object and all its connections. */
    public void remove(Context context) throws Exception
    {
        context.remove(id);
    }

    /** Moves the object to the next state of its lifecycle. */
    public void promote(Context context) throws Exception
    {
        Context.Item item = context.object(id);
        int state = STATES.indexOf(item.fields.get("current"));
        if (state < 0 || state == STATES.size() - 1)
            throw new Exception("business object '" + id + "' cannot be promoted from state " + item.fields.get("current"));
        item.fields.put("current", STATES.get(state + 1));
    }

    public BusinessObjectWithSelect select(Context context, StringList selects) throws Exception
    {
        Context.Item item = context.object(id);
        Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
        for (String select : selects)
            values.put(select, context.select(item, select));
        return new BusinessObjectWithSelect(values);
    }

    public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context context, String[] ids, StringList selects, boolean unused) throws Exception
    {
        return getSelectBusinessObjectData(context, StringList.create(ids), selects, unused);
    }

    public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context context, StringList ids, StringList selects, boolean unused) throws Exception
    {
        BusinessObjectWithSelectList list = new BusinessObjectWithSelectList();
        for (String id : ids)
            list.add(new BusinessObject(id).select(context, selects));
        return list;
    }
}
