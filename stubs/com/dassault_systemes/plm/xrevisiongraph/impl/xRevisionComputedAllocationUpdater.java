// Stand-in of the PLM server's xRevision allocation service, working on the in-memory database.
package com.dassault_systemes.plm.xrevisiongraph.impl;

import com.dassault_systemes.plm.xrevisiongraph.factory.xRevisionGraphFactory;
import com.matrixone.apps.domain.util.MqlUtil;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.StringList;

public class xRevisionComputedAllocationUpdater
{
    private static final String OWN = "from[" + xRevisionGraphFactory.relxRevisionAllocation + "].to.physicalid";
    private static final String PARENT = "to[" + xRevisionGraphFactory.relxRevisionEvolution + "].from." + OWN;

    /** Gives the node each allocation of its parent that it lacks. */
    public void updateComputedAllocation(Context context, String nodePID) throws Exception
    {
        BusinessObjectWithSelect node = new BusinessObject(nodePID).select(context, StringList.create(OWN, PARENT));
        StringList own = node.getSelectDataList(OWN);
        StringList inherited = node.getSelectDataList(PARENT);
        for (String allocated : inherited != null ? inherited : new StringList())
            if (own == null || !own.contains(allocated))
                MqlUtil.mqlCommand(context, "add connection $1 from $2 to $3", new String[] { xRevisionGraphFactory.relxRevisionAllocation, nodePID, allocated });
    }
}
