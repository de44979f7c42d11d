/*
 * Runs as a delete action on the master of an xRevision graph. computeDeleteAction reads the
 * master's incoming context connections and outgoing primary connections in one select, then
 * either removes the whole graph or restores a missing primary link. When no context connection
 * remains, deleteGraph retrieves the master through the graph factory and removes each listed
 * element and then the master, every removal going through deleteBus. When context connections
 * remain but no primary connection exists, the first reference found is connected as the new
 * primary and the master's titles are updated. The class keeps no state, and any failure becomes
 * return code 1 with a localized notice.
 */
import com.dassault_systemes.plm.xrevisionadmin.itf.xRevisionStrings;
import com.dassault_systemes.plm.xrevisiongraph.factory.xRevisionGraphFactory;
import com.dassault_systemes.plm.xrevisiongraph.itf.IxRevisionGraphElement;
import com.dassault_systemes.plm.xrevisiongraph.itf.IxRevisionGraphFactory;
import com.dassault_systemes.plm.xrevisiongraph.itf.IxRevisionGraphMaster;
import com.dassault_systemes.vplm.config.appservices.interfaces.ConfigTrace;
import com.dassault_systemes.vplm.config.util.ConfigContextUtil;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.MqlUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectItr;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.util.StringList;

/**
 * 
 * This class is bound to the delete action of the xRevision relationship. When
 * selecting one of the data , a delete command is send, and the configuration
 * is correctly updated by deleting the xRevisionGraph (master and elements).
 *
 */

public class xRevisionDeleteAction_mxJPO
{
  /**
   * Holds no state; the constructor only writes entry and exit traces, so each method call works
   * from its arguments and context alone.
   */
  public xRevisionDeleteAction_mxJPO(Context context,
      String[] args) 
  {
    ConfigTrace.TraceIn("xRevisionAdmin",
        "xRevisionDeleteAction_mxJPO");
    ConfigTrace.TraceOut("xRevisionAdmin");
  }

  /**
   * 
   * This packaged method deletes the xRevision graph when no reference uses it
   * any more, or recreates the primary link when it has been removed.
   * 
   * @param context
   *            , the standard parameter coming from all JPO methods
   * @param args
   *            , the following arguments must be given to this method <br>
   *            args[0] contains the xRevision Master PID
   * @return 0 : the action succeeded, 1 : the action failed
   * @throws Exception
   */
  public int computeDeleteAction(Context context,
      String[] args) throws Exception 
  {
    ConfigTrace.TraceIn("xRevisionAdmin",
        "computeDeleteAction");

    // Return code 1 signals failure to the caller; a call with an empty argument array stops here
    // before any database access.
    if (args.length < 1) 
    {
      ConfigTrace.Trace("xRevisionAdmin",
          "No argument given to the method");
      ConfigTrace.TraceOut("xRevisionAdmin");
      return 1;
    }

    String xRevMasterId = args[0];

    // A null or empty PID is refused the same way, with result 1 and no query.
    if (xRevMasterId == null || xRevMasterId.isEmpty()) 
    {
      ConfigTrace.Trace("xRevisionAdmin",
          "The input id is empty");
      ConfigTrace.TraceOut("xRevisionAdmin");
      return 1;
    }

    ConfigTrace.Trace("xRevisionAdmin",
        "The xRevision graph master is : " + xRevMasterId);

    // Stays 0 unless the catch block below sets it to 1; neither the delete path nor the relink
    // path changes it on success.
    int result = 0;
    
    try
    {
      // Three selects in one query: the PIDs of context-relationship connections pointing at the
      // master, the PIDs of the objects those connections come from, and the PIDs of the master's
      // outgoing primary connections.
      StringList busSel = new StringList();
      busSel.add("to[" + xRevisionStrings.relxRevisionContext + "].physicalid");
      busSel.add("to[" + xRevisionStrings.relxRevisionContext + "].from.physicalid");
      busSel.add("from[" + xRevisionStrings.relxRevisionPrimary + "].physicalid");
      
      // Only the master PID is queried, so the loop below handles at most the one object returned.
      BusinessObjectWithSelectList busWithSelList = BusinessObject.getSelectBusinessObjectData(context, 
        StringList.create(xRevMasterId), busSel, false);

      BusinessObjectWithSelectItr busWithSelItr = new BusinessObjectWithSelectItr(busWithSelList);

      while (busWithSelItr.next()) 
      {
        BusinessObjectWithSelect busWithSel = busWithSelItr.obj();

        StringList listContextPIDs = busWithSel.getSelectDataList("to[" + xRevisionStrings.relxRevisionContext 
            + "].physicalid");

        ConfigTrace.Trace("xRevisionAdmin", "listContextPIDs : " + listContextPIDs);
 
        // With no context connection left, no reference uses the graph any more, so its elements
        // and master are removed; a null list is handled the same as an empty one.
        if (listContextPIDs == null || listContextPIDs.size() == 0)
        {
          ConfigTrace.Trace("xRevisionAdmin",
              "Only one reference was using this graph, delete it");
          deleteGraph(context,xRevMasterId);
        }
        else if (listContextPIDs != null && listContextPIDs.size() > 0)
        {
          ConfigTrace.Trace("xRevisionAdmin",
              "More than one reference was using this graph, check the primary link");
          StringList listPrimaryPIDs = busWithSel.getSelectDataList("from[" + xRevisionStrings.relxRevisionPrimary + "].physicalid");
          
          ConfigTrace.Trace("xRevisionAdmin", "listPrimaryPIDs : " + listPrimaryPIDs);
          // Any remaining primary connection means the graph still has a primary, so nothing is
          // changed.
          if (listPrimaryPIDs != null && listPrimaryPIDs.size() != 0)
          {
            ConfigTrace.Trace("xRevisionAdmin",
                "There is still one primary link, nothing to do");
          }
          else
          {
            ConfigTrace.Trace("xRevisionAdmin",
                "The primary link has been deleted, recreate it");

            // The referencing objects are read only when a new primary is needed.
            StringList listReferencePIDs = busWithSel.getSelectDataList("to[" + xRevisionStrings.relxRevisionContext 
                + "].from.physicalid");
        
            ConfigTrace.Trace("xRevisionAdmin", "listReferencePIDs : " + listReferencePIDs);
            
            if (listReferencePIDs != null && listReferencePIDs.size() > 0)
            {

              // The first reference in the select result becomes the primary; with references [A,
              // B] the new primary connection runs from the master to A. With an empty list no
              // connection is created and the call still returns 0.
              String referencePID = (String)listReferencePIDs.get(0);
              ConfigTrace.Trace("xRevisionAdmin",
                  "Choose the reference " + referencePID + " to be the new primary");
              // Positional MQL arguments: $1 relationship type, $2 owner, $3 the master on the
              // from side, $4 the chosen reference on the to side; select and dump with "|" make
              // the command print the new connection's physicalid, which is only traced.
              String commandString = "add connection $1 owner $2 from $3 to $4 select $5 dump $6";
                           
              // The owner of the new connection is the user logged in on this context.
              String sOwner = ConfigContextUtil
                  .getLoggedInUsername(context);

              String primaryConnectionPID = MqlUtil.mqlCommand(context,
                  commandString, true, new String[] { xRevisionStrings.relxRevisionPrimary, sOwner, xRevMasterId,
                  referencePID, "physicalid", "|" });
              
              ConfigTrace.Trace("xRevisionAdmin", "relationship creation result : " + primaryConnectionPID);
              
              if (xRevMasterId != null && !xRevMasterId.isEmpty())
              {
                // The graph master is retrieved again through the factory, keyed by the same PID,
                // and updateTitles runs only when the returned map holds a master for it.
                Set<String> setxRevisionId = new HashSet<String>();
                setxRevisionId.add(xRevMasterId);
              
                IxRevisionGraphFactory factory = xRevisionGraphFactory.getIxRevisionGraphFactory(context);
                Map<String, IxRevisionGraphMaster> mapxRevisionGraphMaster = factory.retrieveGraphMasters(context, setxRevisionId);
                
                if (mapxRevisionGraphMaster != null && mapxRevisionGraphMaster.size() > 0)
                {
                  IxRevisionGraphMaster xRevisionGraphMaster = mapxRevisionGraphMaster.get(xRevMasterId);
                  
                  if (xRevisionGraphMaster != null)
                  {
                    xRevisionGraphMaster.updateTitles(context);
                  }
                }
              }
            }
          }          
        }
      }
    }
    catch (Exception e)
    {
      // Errors from deleteGraph, deleteBus or the connection command all land here. Elements
      // removed before the failure are not restored by this method; result becomes 1 and the
      // localized message is shown through the MQL notice command.
      ConfigTrace.Trace("xRevisionAdmin",
          "One element of the xRevision graph cannot be deleted or the primary reference cannot be set");      

      String alertMessage = EnoviaResourceBundle.getProperty(context, 
              "ConfigXRevisionServicesStringResource", 
              context.getLocale(),  "Error.xRevision.xRevisionDeleteAction");
      
      result = 1;
      MqlUtil.mqlCommand(context, "notice $1", new String[]{alertMessage});
    }

    ConfigTrace.Trace("xRevisionAdmin",
        "result : " + result);
    ConfigTrace.TraceOut("xRevisionAdmin");
    return result;
  }

  /**
   * 
   * This packaged method can be used to delete an existing xRevisionGraph. The
   * xRevisionGraph itself as well all their elements are deleted
   * 
   * @param context
   *            , the standard parameter coming from all JPO methods
   * @param xRevMasterPID
   *            , the PID of the xRevisionGraphMaster
   * @throws Exception
   */
  private void deleteGraph(Context context,
      String xRevMasterPID) throws Exception 
  {
    ConfigTrace.TraceIn("xRevisionAdmin",
        "deleteGraph");
    
    try
    {
      IxRevisionGraphFactory factory = xRevisionGraphFactory.getIxRevisionGraphFactory(context);
      
      Set<String> setxRevMasterPIDs = new HashSet<String>();
      setxRevMasterPIDs.add(xRevMasterPID);
      
      // Only masters present in the returned map are processed; an entry whose value is null is
      // skipped without deleting anything.
      Map<String, IxRevisionGraphMaster> mapIDsMasters = factory.retrieveGraphMasters(context, setxRevMasterPIDs);
      
      Iterator<String> itMasters = mapIDsMasters.keySet().iterator();
      
      while (itMasters.hasNext())
      {
        String sxRevMasterUID = itMasters.next();
        
        IxRevisionGraphMaster xRevisionGraphMaster= mapIDsMasters.get(sxRevMasterUID);
        if (xRevisionGraphMaster != null)
        {
          //then, get all the elements of the associated graph
          // A failure to list the elements is rethrown, so neither they nor the master are
          // removed.
          Map<String, IxRevisionGraphElement> mapxRevisATreeElt = xRevisionGraphMaster.getAllxRevisions(context);
          // A null element map means no elements are removed, but the master itself is still
          // deleted below.
          if (mapxRevisATreeElt != null)
          {
            Iterator<String> itxRevisionIds = mapxRevisATreeElt.keySet().iterator();
            while (itxRevisionIds.hasNext())
            {
              String sxRevisionID = itxRevisionIds.next();
              IxRevisionGraphElement xRevisionGraphElement = mapxRevisATreeElt.get(sxRevisionID);
              // Elements are removed one by one before the master; the first deleteBus failure
              // leaves the loop and the master stays in place.
              if (xRevisionGraphElement != null)
              {
                //then delete the elt
                deleteBus(context, sxRevisionID);
              }
            }
          }
          ConfigTrace.Trace("xRevisionAdmin",
              "all elements of the graph have been deleted");
          //delete the master
          deleteBus(context, sxRevMasterUID);
        }
      }
    } 
    catch (Exception e)
    {
      // Closes the trace scope before rethrowing, so computeDeleteAction's catch turns the error
      // into result 1.
      ConfigTrace.Trace("xRevisionAdmin",
          "propagating the exception");
      ConfigTrace.TraceOut("xRevisionAdmin");
      throw e;
    }
    
    ConfigTrace.TraceOut("xRevisionAdmin");
  }

  /**
   * Removes one object by PID and skips it without error when it no longer exists, such as an
   * element already removed; any failure from the existence check or the removal is traced with
   * the PID and rethrown to the caller.
   */
  private void deleteBus(Context context,
      String objectPID) throws Exception 
  {
    ConfigTrace.TraceIn("xRevisionAdmin",
        "deleteBus");
    ConfigTrace.Trace("xRevisionAdmin",
        "Trying to delete : " + objectPID);
    BusinessObject bus = new BusinessObject(objectPID);
    try 
    {
      if (bus.exists(context)) 
      {
        bus.remove(context);
      }
    } 
    catch (Exception e) 
    {
      ConfigTrace.Trace("xRevisionAdmin",
          "objectPID : " + objectPID);
      ConfigTrace.Trace("xRevisionAdmin",
          "Exception : " + e);
      ConfigTrace.TraceOut("xRevisionAdmin");
      throw (e);
    }
    ConfigTrace.Trace("xRevisionAdmin",
        "Object " + objectPID + " is deleted");
    ConfigTrace.TraceOut("xRevisionAdmin");
  }
}
