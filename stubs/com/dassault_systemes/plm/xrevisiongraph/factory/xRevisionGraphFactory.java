// Stand-in of the PLM server's xRevision graph API: reads the graph from the in-memory database.
package com.dassault_systemes.plm.xrevisiongraph.factory;

import com.dassault_systemes.plm.xrevisionadmin.itf.xRevisionStrings;
import com.dassault_systemes.plm.xrevisiongraph.itf.IxRevisionGraphElement;
import com.dassault_systemes.plm.xrevisiongraph.itf.IxRevisionGraphFactory;
import com.dassault_systemes.plm.xrevisiongraph.itf.IxRevisionGraphMaster;
import com.matrixone.apps.domain.util.MqlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.StringList;

public class xRevisionGraphFactory implements IxRevisionGraphFactory
{
    /** parent element -> child element (stand-in name) */
    public static final String relxRevisionEvolution = "xRevisionEvolution";
    /** element -> allocated object (stand-in name) */
    public static final String relxRevisionAllocation = "xRevisionAllocation";

    public static xRevisionGraphFactory getIxRevisionGraphFactory(Context context)
    {
        return new xRevisionGraphFactory();
    }

    public Map<String, IxRevisionGraphMaster> retrieveGraphMasters(Context context, Set<String> ids)
    {
        Map<String, IxRevisionGraphMaster> masters = new HashMap<String, IxRevisionGraphMaster>();
        for (String id : ids)
            if (new BusinessObject(id).exists(context))
                masters.put(id, new Master(id));
        return masters;
    }

    public HashMap<String, IxRevisionGraphElement> retrieveGraphElements(Context context, Set<String> ids) throws Exception
    {
        HashMap<String, IxRevisionGraphElement> elements = new HashMap<String, IxRevisionGraphElement>();
        for (String id : ids)
            if (new BusinessObject(id).exists(context) && values(context, id, "from[" + xRevisionStrings.relRevToMaster + "]").contains("TRUE"))
                elements.put(id, new Element(values(context, id, "physicalid").get(0)));
        return elements;
    }

    /** All values of one select on the object, an empty list when there is none. */
    public static List<String> values(Context context, String id, String select) throws Exception
    {
        StringList values = new BusinessObject(id).select(context, StringList.create(select)).getSelectDataList(select);
        return values == null ? new StringList() : values;
    }

    private static class Master implements IxRevisionGraphMaster
    {
        private final String id;

        Master(String id)
        {
            this.id = id;
        }

        public Map<String, IxRevisionGraphElement> getAllxRevisions(Context context) throws Exception
        {
            Map<String, IxRevisionGraphElement> elements = new LinkedHashMap<String, IxRevisionGraphElement>();
            for (String pid : values(context, id, "to[" + xRevisionStrings.relRevToMaster + "].from.physicalid"))
                elements.put(pid, new Element(pid));
            return elements;
        }

        public IxRevisionGraphElement getFirstxRevision(Context context) throws Exception
        {
            for (IxRevisionGraphElement element : getAllxRevisions(context).values())
                if (element.getImmediateParent(context) == null)
                    return element;
            return null;
        }

        public void updateTitles(Context context) throws Exception
        {
            for (String name : values(context, id, "from[" + xRevisionStrings.relxRevisionPrimary + "].to.name"))
                MqlUtil.mqlCommand(context, "mod bus $1 Title $2", new String[] { id, name });
        }
    }

    private static class Element implements IxRevisionGraphElement
    {
        private final String pid;

        Element(String pid)
        {
            this.pid = pid;
        }

        public String getPhysicalID()
        {
            return pid;
        }

        public String getAttributeValue(Context context, String select) throws Exception
        {
            List<String> values = values(context, pid, select);
            return values.isEmpty() ? null : values.get(0);
        }

        public IxRevisionGraphElement getImmediateParent(Context context) throws Exception
        {
            List<String> parents = values(context, pid, "to[" + relxRevisionEvolution + "].from.physicalid");
            return parents.isEmpty() ? null : new Element(parents.get(0));
        }

        public List<IxRevisionGraphElement> getImmediateChildren(Context context) throws Exception
        {
            List<IxRevisionGraphElement> children = new ArrayList<IxRevisionGraphElement>();
            for (String child : values(context, pid, "from[" + relxRevisionEvolution + "].to.physicalid"))
                children.add(new Element(child));
            return children;
        }

        public List<String> getAllocations(Context context) throws Exception
        {
            return values(context, pid, "from[" + relxRevisionAllocation + "].to.physicalid");
        }
    }
}
