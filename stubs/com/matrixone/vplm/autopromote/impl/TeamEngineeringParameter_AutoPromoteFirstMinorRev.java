// Stand-in of the PLM server's auto-promote setting: the Java system property AutoPromoteFirstMinorRev.
package com.matrixone.vplm.autopromote.impl;

import com.matrixone.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;

public class TeamEngineeringParameter_AutoPromoteFirstMinorRev implements ITeamEngineeringParameter
{
    /** The setting's value, null when unset. */
    public String GetValue(Context context)
    {
        return System.getProperty("AutoPromoteFirstMinorRev");
    }
}
