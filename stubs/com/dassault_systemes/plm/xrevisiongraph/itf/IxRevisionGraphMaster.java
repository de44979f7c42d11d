// Stand-in of the PLM server's xRevision graph API.
package com.dassault_systemes.plm.xrevisiongraph.itf;

import java.util.Map;

import matrix.db.Context;

public interface IxRevisionGraphMaster
{
    /** The elements of the graph, keyed by physicalid. */
    Map<String, IxRevisionGraphElement> getAllxRevisions(Context context) throws Exception;

    /** The element of the graph with no parent, or null. */
    IxRevisionGraphElement getFirstxRevision(Context context) throws Exception;

    /** Sets the master's Title to the name of its primary reference. */
    void updateTitles(Context context) throws Exception;
}
