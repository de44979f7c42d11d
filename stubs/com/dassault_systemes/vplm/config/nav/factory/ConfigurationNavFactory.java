// Stand-in of the PLM server's configuration navigation services, reading the in-memory database.
package com.dassault_systemes.vplm.config.nav.factory;

import com.dassault_systemes.plm.xrevisiongraph.factory.xRevisionGraphFactory;

import java.util.LinkedHashSet;
import java.util.Set;

import matrix.db.Context;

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
        return (context, masterPID, elementPID) ->
            new LinkedHashSet<String>(xRevisionGraphFactory.values(context, elementPID, "to[" + relChangeItem + "].from.physicalid"));
    }
}
