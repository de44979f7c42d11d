// Stand-in of the PLM server's command language, run on the in-memory database of the Context.
package com.matrixone.apps.domain.util;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

public class MqlUtil
{
    public static String mqlCommand(Context context, String command, String[] params) throws Exception
    {
        return mqlCommand(context, command, false, params);
    }

    /** Runs one command; each $N word is replaced by params[N-1] as one word. Returns its output. */
    public static String mqlCommand(Context context, String command, boolean unused, String[] params) throws Exception
    {
        List<String> w = words(command, params);
        String verb = w.size() < 2 ? "" : w.get(0) + " " + w.get(1);
        if (!w.isEmpty() && w.get(0).equals("notice"))
        {
            System.out.println("Notice: " + String.join(" ", w.subList(1, w.size())));
            return "";
        }
        if (verb.equals("add bus") || verb.equals("add connection"))
            return add(context, w);
        if (verb.equals("mod bus") || verb.equals("modify bus"))
        {
            Context.Item item = context.object(value(w, 2));
            if (w.size() == 6 && w.get(3).equals("add") && w.get(4).equals("interface"))
                item.interfaces.add(w.get(5));
            else
                for (int i = 3; i < w.size(); i += 2)
                    item.attributes.put(w.get(i), value(w, i + 1));
            return "";
        }
        if (verb.equals("print bus") && w.size() > 4 && w.get(3).equals("select"))
            return output(context, context.object(w.get(2)), w, 4);
        if (verb.equals("set context") && w.size() > 3 && w.get(2).equals("user"))
        {
            context.setUser(w.get(3), w.size() > 5 && w.get(4).equals("role") ? w.get(5) : null);
            return "";
        }
        if ((verb.equals("execute program") || verb.equals("exec prog")) && w.size() > 4 && w.get(3).equals("-method"))
            return execute(context, w.get(2), w.get(4), w.subList(5, w.size()));
        // Only the notice, add bus, add connection, modify bus, print bus, set context and execute
        // program forms are understood here, so any other command throws, whereas the server's
        // command language accepts its full set of commands.
        throw new Exception("unknown command: " + command);
    }

    private static String add(Context context, List<String> w) throws Exception
    {
        boolean bus = w.get(1).equals("bus");
        Context.Item item = context.newItem();
        item.fields.put("type", value(w, 2));
        if (bus)
        {
            item.fields.put("name", value(w, 3));
            item.fields.put("revision", value(w, 4));
            item.fields.put("current", "Private");
            item.fields.put("project", "");
        }
        int i = bus ? 5 : 3;
        for (; i < w.size() && !w.get(i).equals("select"); i += 2)
        {
            String key = w.get(i);
            String val = value(w, i + 1);
            if (key.equals("physicalid"))
            {
                item.fields.put("id", val);
                item.fields.put("physicalid", val);
            }
            else if (key.equals("owner") || bus && (key.equals("current") || key.equals("project")))
                item.fields.put(key, val);
            else if (bus && key.equals("interface"))
                item.interfaces.add(val);
            else if (!bus && key.equals("from"))
                item.from = context.object(val);
            else if (!bus && key.equals("to"))
                item.to = context.object(val);
            else
                item.attributes.put(key, val);
        }
        if (!bus && (item.from == null || item.to == null))
            throw new Exception("a connection needs from and to: " + String.join(" ", w));
        context.store(item);
        return i < w.size() ? output(context, item, w, i + 1) : "";
    }

    /** Selects w[start]... up to "dump SEP": joined by SEP, or one "X = VALUE" line a value. */
    private static String output(Context context, Context.Item item, List<String> w, int start) throws Exception
    {
        int dump = w.subList(start, w.size()).indexOf("dump");
        List<String> values = new ArrayList<String>();
        List<String> lines = new ArrayList<String>();
        for (String select : w.subList(start, dump < 0 ? w.size() : start + dump))
            for (String value : context.select(item, select))
            {
                values.add(value);
                lines.add(select + " = " + value);
            }
        return dump < 0 ? String.join("\n", lines) : String.join(value(w, start + dump + 1), values);
    }

    private static String execute(Context context, String program, String method, List<String> args) throws Exception
    {
        Class<?> jpo;
        try
        {
            jpo = Class.forName(program + "_mxJPO");
        }
        catch (ClassNotFoundException e)
        {
            throw new Exception("program " + program + " does not exist");
        }
        try
        {
            Object instance = jpo.getConstructor(Context.class, String[].class).newInstance(context, new String[0]);
            return String.valueOf(jpo.getMethod(method, Context.class, String[].class).invoke(instance, context, args.toArray(new String[0])));
        }
        catch (InvocationTargetException e)
        {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    private static String value(List<String> w, int index) throws Exception
    {
        if (index >= w.size())
            throw new Exception("a value is missing at the end of: " + String.join(" ", w));
        return w.get(index);
    }

    /** Splits on white space; a "double-quoted" word keeps its spaces and "" is an empty word. */
    private static List<String> words(String command, String[] params) throws Exception
    {
        List<String> words = new ArrayList<String>();
        StringBuilder word = null;
        boolean quoted = false;
        for (char c : (command + " ").toCharArray())
        {
            if (c == '"')
                quoted = !quoted;
            else if (Character.isWhitespace(c) && !quoted)
            {
                if (word != null)
                    words.add(word.toString());
                word = null;
                continue;
            }
            if (word == null)
                word = new StringBuilder();
            if (c != '"')
                word.append(c);
        }
        for (int i = 0; i < words.size(); i++)
            if (words.get(i).matches("\\$[0-9]+"))
            {
                int n = Integer.parseInt(words.get(i).substring(1));
                if (params == null || n < 1 || n > params.length)
                    throw new Exception("no value for " + words.get(i));
                words.set(i, params[n - 1]);
            }
        return words;
    }
}
