// Stand-in of the PLM server's xRevision allocation service, working on the in-memory database.
package com.dassault_systemes.plm.xrevisiongraph.impl;

import com.dassault_systemes.plm.xrevisiongraph.factory.xRevisionGraphFactory;
import com.matrixone.apps.domain.util.MqlUtil;

import java.util.List;

import matrix.db.Context;

public class xRevisionComputedAllocationUpdater
{
    private static final String OWN = "from[" + xRevisionGraphFactory.relxRevisionAllocation + "].to.physicalid";
    private static final String PARENT = "to[" + xRevisionGraphFactory.relxRevisionEvolution + "].from." + OWN;

    /** Gives the node each allocation of its parent that it lacks. */
    public void updateComputedAllocation(Context context, String nodePID) throws Exception
    {
        List<String> own = xRevisionGraphFactory.values(context, nodePID, OWN);
        for (String allocated : xRevisionGraphFactory.values(context, nodePID, PARENT))
            if (!own.contains(allocated))
                MqlUtil.mqlCommand(context, "add connection $1 from $2 to $3", new String[] { xRevisionGraphFactory.relxRevisionAllocation, nodePID, allocated });
    }
}
