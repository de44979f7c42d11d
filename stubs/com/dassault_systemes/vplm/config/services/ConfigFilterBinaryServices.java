// Stand-in of the PLM server's filter binary services: the binary is the plain comma-separated list
// of the frozen revisions; null or empty is the empty list.
package com.dassault_systemes.vplm.config.services;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import matrix.db.Context;

public class ConfigFilterBinaryServices
{
    public enum ModelFilterCriteriaType { XREVISION }

    /** The filter binary with the revision added once. */
    public String addFrozenEvolutionToFilter(Context context, String filterBinary, String modelPID, String graphPID,
                                             String criteriaSelect, ModelFilterCriteriaType criteriaType, String revision)
    {
        List<String> revisions = revisions(filterBinary);
        if (!revisions.contains(revision))
            revisions.add(revision);
        return String.join(",", revisions);
    }

    /** The filter binary without the revision. */
    public String removeFrozenEvolutionFromFilter(Context context, String filterBinary, String modelPID, String graphPID,
                                                  String criteriaSelect, ModelFilterCriteriaType criteriaType, String revision)
    {
        List<String> revisions = revisions(filterBinary);
        revisions.remove(revision);
        return String.join(",", revisions);
    }

    private static List<String> revisions(String filterBinary)
    {
        return filterBinary == null || filterBinary.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(filterBinary.split(",")));
    }
}
