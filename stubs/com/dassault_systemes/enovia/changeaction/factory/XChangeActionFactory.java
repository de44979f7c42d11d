// Stand-in of the PLM server's change action services, reading the in-memory database.
package com.dassault_systemes.enovia.changeaction.factory;

import java.util.ArrayList;
import java.util.List;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.StringList;

public class XChangeActionFactory
{
    public static XChangeActionFactory CreateChangeActionFactory()
    {
        return new XChangeActionFactory();
    }

    /** The ids whose current state is not Complete. */
    public List<String> getIncompleteChangeIdsFromInputPhysicalIdList(Context context, List<String> ids) throws Exception
    {
        List<String> incomplete = new ArrayList<String>();
        for (String id : ids)
            if (!"Complete".equals(new BusinessObject(id).select(context, StringList.create("current")).getSelectData("current")))
                incomplete.add(id);
        return incomplete;
    }
}
