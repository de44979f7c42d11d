// Stand-in of the PLM server's configuration navigation services, reading the in-memory database.
package com.dassault_systemes.vplm.config.nav.factory;

import java.util.LinkedHashSet;
import java.util.Set;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.StringList;

public class ConfigurationNavFactory
{
    /** change -> element it includes (stand-in name) */
    public static final String relChangeItem = "ChangeItem";

    public interface IConfigDictionaryAnalysisServices
    {
        /** The physicalids of the changes that include the element. */
        Set<String> getChangesIncludingExplicitlyXRevisonElement(Context context, String masterPID, String elementPID) throws Exception;
    }

    public IConfigDictionaryAnalysisServices getIConfigDictionaryAnalysisServices()
    {
        return (context, masterPID, elementPID) -> {
            String select = "to[" + relChangeItem + "].from.physicalid";
            StringList changes = new BusinessObject(elementPID).select(context, StringList.create(select)).getSelectDataList(select);
            return changes == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(changes);
        };
    }
}
