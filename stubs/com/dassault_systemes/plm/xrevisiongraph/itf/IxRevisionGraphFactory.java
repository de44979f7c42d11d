// Stand-in of the PLM server's xRevision graph API.
package com.dassault_systemes.plm.xrevisiongraph.itf;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;

public interface IxRevisionGraphFactory
{
    /** Each id that names an object, mapped to its graph master. */
    Map<String, IxRevisionGraphMaster> retrieveGraphMasters(Context context, Set<String> ids) throws Exception;

    /** Each id that is an element of a graph, mapped to that element. */
    HashMap<String, IxRevisionGraphElement> retrieveGraphElements(Context context, Set<String> ids) throws Exception;
}
