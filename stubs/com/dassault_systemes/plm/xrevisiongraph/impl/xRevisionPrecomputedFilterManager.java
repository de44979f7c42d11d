// Stand-in of the PLM server's xRevision precomputed filter service, working on the in-memory database.
package com.dassault_systemes.plm.xrevisiongraph.impl;

import com.dassault_systemes.plm.xrevisiongraph.factory.xRevisionGraphFactory;
import com.matrixone.apps.domain.util.MqlUtil;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.StringList;

public class xRevisionPrecomputedFilterManager
{
    private static final String PARENT_FILTER = "to[" + xRevisionGraphFactory.relxRevisionEvolution + "].from.attribute[PrecomputedFilter]";

    /** Sets the node's PrecomputedFilter to its parent's plus its own node index. */
    public void initializePrecomputedFilterBinary(Context context, String nodePID) throws Exception
    {
        BusinessObjectWithSelect node = new BusinessObject(nodePID).select(context, StringList.create("attribute[NodeIndex]", PARENT_FILTER));
        String parentFilter = node.getSelectData(PARENT_FILTER);
        String index = node.getSelectData("attribute[NodeIndex]");
        String filter = parentFilter == null || parentFilter.isEmpty() ? index : parentFilter + "," + index;
        MqlUtil.mqlCommand(context, "mod bus $1 PrecomputedFilter $2", new String[] { nodePID, filter });
    }
}
