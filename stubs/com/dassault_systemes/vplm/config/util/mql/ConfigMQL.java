// Stand-in of the PLM server's trigger switch: the stand-in fires no triggers, so this only traces.
package com.dassault_systemes.vplm.config.util.mql;

import com.dassault_systemes.vplm.config.appservices.interfaces.ConfigTrace;

import matrix.db.Context;

public class ConfigMQL
{
    public static ConfigMQL getMQL(Context context)
    {
        return new ConfigMQL();
    }

    public void triggerOff()
    {
        ConfigTrace.Trace("ConfigMQL", "trigger off (the stand-in fires no triggers)");
    }

    public void triggerOn()
    {
        ConfigTrace.Trace("ConfigMQL", "trigger on (the stand-in fires no triggers)");
    }
}
