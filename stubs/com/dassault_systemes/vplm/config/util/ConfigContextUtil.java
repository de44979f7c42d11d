// Stand-in of the PLM server's context helpers.
package com.dassault_systemes.vplm.config.util;

import matrix.db.Context;

public class ConfigContextUtil
{
    public static String getLoggedInUsername(Context context)
    {
        return context.getUser();
    }
}
