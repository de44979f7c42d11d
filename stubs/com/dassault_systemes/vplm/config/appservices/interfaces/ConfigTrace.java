// Stand-in of the PLM server's trace service: writes the trace lines on standard error.
package com.dassault_systemes.vplm.config.appservices.interfaces;

public class ConfigTrace
{
    public static void TraceIn(String category, String method)
    {
        System.err.println("[" + category + "] > " + method);
    }

    public static void TraceOut(String category)
    {
        System.err.println("[" + category + "] <");
    }

    public static void Trace(String category, String message)
    {
        System.err.println("[" + category + "]   " + message);
    }
}
