// Stand-in of the PLM server's xRevision graph API.
package com.dassault_systemes.plm.xrevisiongraph.itf;

import java.util.List;

import matrix.db.Context;

public interface IxRevisionGraphElement
{
    String getPhysicalID();

    /** The select's value on the element, e.g. current or project. */
    String getAttributeValue(Context context, String select) throws Exception;

    IxRevisionGraphElement getImmediateParent(Context context) throws Exception;

    List<IxRevisionGraphElement> getImmediateChildren(Context context) throws Exception;

    /** The physicalids of the allocated objects. */
    List<String> getAllocations(Context context) throws Exception;
}
