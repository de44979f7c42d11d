/*
 * Runs as a delete action on a single xRevision element and only records it in the trace: it reads
 * the object's physicalid, type, name and revision and writes them out. It never modifies data and
 * returns 0 whenever a non-empty PID is given, 1 otherwise.
 */
import com.dassault_systemes.vplm.config.appservices.interfaces.ConfigTrace;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectItr;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.util.StringList;

public class xRevisionDeletexRevAction_mxJPO
{
  public xRevisionDeletexRevAction_mxJPO(Context context, String[] args) 
  {
    ConfigTrace.TraceIn("xRevisionAdmin", "xRevisionDeletexRevAction_mxJPO");
    ConfigTrace.TraceOut("xRevisionAdmin");
  }

  
  /**
   * args[0] contains the xRevision PID
   */
  public int computexRevDeleteAction(Context context, String[] args) throws Exception {
    ConfigTrace.TraceIn("xRevisionAdmin", "computexRevDeleteAction");

    if (args.length < 1) 
    {
      ConfigTrace.Trace("xRevisionAdmin", "No argument given to the method");
      ConfigTrace.TraceOut("xRevisionAdmin");
      return 1;
    }

    String iId = args[0];

    if (iId == null || iId.isEmpty()) 
    {
      ConfigTrace.Trace("xRevisionAdmin", "The input id is empty");
      ConfigTrace.TraceOut("xRevisionAdmin");
      return 1;
    }

    ConfigTrace.Trace("xRevisionAdmin", "The xRevisionElement is : " + iId);

    // No later step changes the result, so success is reported even when the select fails.
    int result = 0;
    
    try
    {
      //only traces the object being deleted
      StringList busSel = new StringList();
      busSel.add("physicalid");
      busSel.add("type");
      busSel.add("revision");
      busSel.add("name");
      
      BusinessObjectWithSelectList busWithSelList = BusinessObject.getSelectBusinessObjectData(context, 
        StringList.create(iId), busSel, false);

      BusinessObjectWithSelectItr busWithSelItr = new BusinessObjectWithSelectItr(busWithSelList);

      while (busWithSelItr.next()) {
        BusinessObjectWithSelect busWithSel = busWithSelItr.obj();

        // The four selected values are joined as "pid (type name revision)" on one trace line.
        ConfigTrace
        .Trace("xRevisionAdmin",
           "object : " + busWithSel.getSelectData("physicalid") 
           + " (" + busWithSel.getSelectData("type") 
           + " " + busWithSel.getSelectData("name") 
           + " " + busWithSel.getSelectData("revision") + ")");
      }
    }
    catch (Exception e)
    {
      // A failed select is only traced and swallowed, so this action never blocks the delete.
      ConfigTrace.Trace("xRevisionAdmin", "exception : " + e);
    }

    ConfigTrace.Trace("xRevisionAdmin", "result : " + result);
    ConfigTrace.TraceOut("xRevisionAdmin");
    return result;
  }
}
