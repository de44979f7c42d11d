// Stand-in of the PLM server's team engineering settings.
package com.matrixone.vplm.teamengineeringparameter.itf;

import matrix.db.Context;

public interface ITeamEngineeringParameter
{
    String GetValue(Context context) throws Exception;
}
