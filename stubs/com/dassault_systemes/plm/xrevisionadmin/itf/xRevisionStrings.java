// Stand-in of the PLM server's xRevision schema names.
package com.dassault_systemes.plm.xrevisionadmin.itf;

public class xRevisionStrings
{
    /** reference -> graph master */
    public static final String relxRevisionContext = "xRevisionContext";
    /** graph master -> its primary reference */
    public static final String relxRevisionPrimary = "xRevisionPrimary";
    /** xRevision element -> graph master */
    public static final String relRevToMaster = "RevToMaster";
    public static final String itfMasterGraph = "MasterGraph";
    public static final String FrozenxRevisionFCBWrite = "FrozenxRevisionFCB";
    public static final String FrozenxRevisionFCBRead = "attribute[FrozenxRevisionFCB]";
}
