// Stand-in of the PLM server: a plain in-memory database, one per Context, with its user, role and locale.
package matrix.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Context
{
    private static final Pattern EXPAND = Pattern.compile("(from|to)\\[([^\\]]*)\\](?:\\.(.+))?");
    private static final Pattern BRACKET = Pattern.compile("(attribute|interface)\\[([^\\]]*)\\]");

    /** A business object, or a connection when from and to are set. */
    public static class Item
    {
        public final Map<String, String> fields = new HashMap<String, String>();
        public final Map<String, String> attributes = new LinkedHashMap<String, String>();
        public final Set<String> interfaces = new LinkedHashSet<String>();
        public Item from;
        public Item to;
    }

    private final Map<String, Item> objects = new LinkedHashMap<String, Item>();
    private final List<Item> connections = new ArrayList<Item>();
    private String user = "creator";
    private String role;

    public String getUser()
    {
        return user;
    }

    public String getRole()
    {
        return role;
    }

    public Locale getLocale()
    {
        return Locale.ENGLISH;
    }

    public void setUser(String user, String role)
    {
        this.user = user;
        this.role = role;
    }

    /** A new item owned by the context's user, with a fresh physicalid. */
    public Item newItem()
    {
        Item item = new Item();
        String pid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        item.fields.put("id", pid);
        item.fields.put("physicalid", pid);
        item.fields.put("owner", user);
        return item;
    }

    /** Stores a new object, or a connection when its ends are set. */
    public void store(Item item) throws Exception
    {
        String pid = item.fields.get("physicalid");
        if (objects.containsKey(pid) || connections.stream().anyMatch(c -> c.fields.get("physicalid").equals(pid)))
            throw new Exception("physicalid " + pid + " is already used");
        if (item.from != null)
            connections.add(item);
        else
            objects.put(pid, item);
    }

    /** The object of that id; throws when there is none. */
    public Item object(String id) throws Exception
    {
        Item item = id == null ? null : objects.get(id);
        if (item == null)
            throw new Exception("business object '" + id + "' does not exist");
        return item;
    }

    public boolean exists(String id)
    {
        return id != null && objects.containsKey(id);
    }

    /** Removes the object and all its connections. */
    public void remove(String id) throws Exception
    {
        Item item = object(id);
        objects.remove(id);
        connections.removeIf(c -> c.from == item || c.to == item);
    }

    /** The values of one select on an object or a connection, none when nothing matches. */
    public List<String> select(Item item, String select) throws Exception
    {
        List<String> values = new ArrayList<String>();
        Matcher bracket = BRACKET.matcher(select);
        Matcher expand = EXPAND.matcher(select);
        if (item.fields.containsKey(select))
            values.add(item.fields.get(select));
        else if (bracket.matches() && bracket.group(1).equals("attribute"))
            values.add(item.attributes.getOrDefault(bracket.group(2), ""));
        else if (bracket.matches())
            values.add(item.interfaces.contains(bracket.group(2)) ? "TRUE" : "FALSE");
        else if (item.from != null && (select.startsWith("from.") || select.startsWith("to.")))
            values.addAll(select(select.startsWith("from.") ? item.from : item.to, select.substring(select.indexOf('.') + 1)));
        else if (item.from == null && expand.matches())
        {
            boolean from = expand.group(1).equals("from");
            List<Item> found = new ArrayList<Item>();
            for (Item c : connections)
                if ((from ? c.from : c.to) == item && c.fields.get("type").equals(expand.group(2)))
                    found.add(c);
            if (expand.group(3) == null)
                values.add(found.isEmpty() ? "FALSE" : "TRUE");
            else
                for (Item c : found)
                    values.addAll(select(c, expand.group(3)));
        }
        else
            throw new Exception("unknown select '" + select + "'");
        return values;
    }
}
