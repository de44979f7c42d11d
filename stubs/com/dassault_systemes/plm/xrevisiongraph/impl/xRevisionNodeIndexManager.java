// Stand-in of the PLM server's xRevision node index service, working on the in-memory database.
package com.dassault_systemes.plm.xrevisiongraph.impl;

import com.dassault_systemes.plm.xrevisionadmin.itf.xRevisionStrings;
import com.dassault_systemes.plm.xrevisiongraph.factory.xRevisionGraphFactory;
import com.matrixone.apps.domain.util.MqlUtil;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.StringList;

public class xRevisionNodeIndexManager
{
    private static final String MASTER = "from[" + xRevisionStrings.relRevToMaster + "].to.physicalid";
    private static final String PARENT = "to[" + xRevisionGraphFactory.relxRevisionEvolution + "]";
    private static final String INDEXES = "to[" + xRevisionStrings.relRevToMaster + "].from.attribute[NodeIndex]";

    /**
     * Puts the child in the parent's graph, under the parent, and sets its NodeIndex to one more than
     * the highest of that graph.
     */
    public void computeNextNodeIndex(Context context, String parentPID, String childPID) throws Exception
    {
        String master = new BusinessObject(parentPID).select(context, StringList.create(MASTER)).getSelectData(MASTER);
        BusinessObjectWithSelect child = new BusinessObject(childPID).select(context, StringList.create(MASTER, PARENT));
        if (master == null)
            throw new Exception("the parent " + parentPID + " is in no xRevision graph");
        if (child.getSelectData(MASTER) == null)
            MqlUtil.mqlCommand(context, "add connection $1 from $2 to $3", new String[] { xRevisionStrings.relRevToMaster, childPID, master });
        if ("FALSE".equals(child.getSelectData(PARENT)))
            MqlUtil.mqlCommand(context, "add connection $1 from $2 to $3", new String[] { xRevisionGraphFactory.relxRevisionEvolution, parentPID, childPID });

        int highest = 0;
        for (String index : xRevisionGraphFactory.values(context, master, INDEXES))
            if (!index.isEmpty())
                highest = Math.max(highest, Integer.parseInt(index));
        MqlUtil.mqlCommand(context, "mod bus $1 NodeIndex $2", new String[] { childPID, String.valueOf(highest + 1) });
    }
}
