import com.dassault_systemes.plm.xrevisionadmin.itf.xRevisionStrings;
import com.dassault_systemes.plm.xrevisiongraph.factory.xRevisionGraphFactory;
import com.dassault_systemes.plm.xrevisiongraph.itf.IxRevisionGraphElement;
import com.dassault_systemes.plm.xrevisiongraph.itf.IxRevisionGraphFactory;
import com.dassault_systemes.plm.xrevisiongraph.itf.IxRevisionGraphMaster;
import com.dassault_systemes.vplm.config.appservices.interfaces.ConfigTrace;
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
 * This class is bound to the delete command of the xRevision relationship. When
 * selecting one of the data , a delete command is send, and depending on how
 * the graph is shared or on the xRevision elements lifecycle, it can be removed
 * 
 *
 */
public class xRevisionDeletePropagation_mxJPO {
  public xRevisionDeletePropagation_mxJPO(Context context,
      String[] args) {
    ConfigTrace.TraceIn("xRevisionAdmin",
        "xRevisionDeletePropagation_mxJPO");
    ConfigTrace.TraceOut("xRevisionAdmin");
  }

  /**
   * 
   * This packaged method can be used to check that the current context is
   * allowed to be deleted. Depending on the number of references using the
   * graph, some contextxTree can be allowed to be deleted and others are not.
   * This check is done on the Master/primary data.
   * 
   * @param context
   *            , the standard parameter coming from all JPO methods
   * @param args
   *            , the following arguments must be given to this method <br>
   *            args[0] contains the xRevision Master PID
   * @return 0 : the xRevisionContext can be removed, 1 : the xRevisionContext
   *         cannot be removed
   * @throws Exception
   */
  public int computeDeleteImpact(Context context,
      String[] args) throws Exception {
    ConfigTrace.TraceIn("xRevisionAdmin",
        "computeDeleteImpact");

    // A missing or empty id returns 1 and so forbids the delete.
    if (args.length < 1) {
      ConfigTrace.Trace("xRevisionAdmin",
          "No argument given to the method");
      ConfigTrace.TraceOut("xRevisionAdmin");
      return 1;
    }

    String iId = args[0];

    if (iId == null || iId.isEmpty()) {
      ConfigTrace
          .Trace("xRevisionAdmin",
              "The input xRevMaster id is empty");
      ConfigTrace.TraceOut("xRevisionAdmin");
      return 1;
    }

    ConfigTrace.Trace("xRevisionAdmin",
        "The xRevision graph master is : " + iId);

    int result = 0;

    try {
      StringList busSel = new StringList();
      busSel.add("to[" + xRevisionStrings.relxRevisionContext + "].physicalid");
      busSel.add("to[" + xRevisionStrings.relxRevisionContext + "].from.physicalid");
      // The primary connection is read both as target id and as physical id. The bare from[...]
      // select is used as the primary flag below.
      busSel.add("from[" + xRevisionStrings.relxRevisionPrimary + "].to.id");
      busSel.add("from[" + xRevisionStrings.relxRevisionPrimary + "].to.physicalid");
      busSel.add("from[" + xRevisionStrings.relxRevisionPrimary + "]");
      
      BusinessObjectWithSelectList busWithSelList = BusinessObject.getSelectBusinessObjectData(context, 
        StringList.create(iId), busSel, false);

      BusinessObjectWithSelectItr busWithSelItr = new BusinessObjectWithSelectItr(busWithSelList);

      // Only the requested master is read. With no context connection at all, neither branch below
      // runs and the result stays 0.
      while (busWithSelItr.next()) 
      {
        BusinessObjectWithSelect busWithSel = busWithSelItr.obj();

        String primaryRefID = busWithSel.getSelectData("from[" + xRevisionStrings.relxRevisionPrimary 
            + "].to.id");
        
        StringList listRefPIDs = busWithSel.getSelectDataList("to[" + xRevisionStrings.relxRevisionContext 
            + "].physicalid");
        
        ConfigTrace.Trace("xRevisionAdmin", "listRefPIDs   : " + busWithSel.getSelectDataList("to[" + xRevisionStrings.relxRevisionContext 
            + "].from.physicalid"));

        String primaryRefPID = busWithSel.getSelectData("from[" + xRevisionStrings.relxRevisionPrimary 
            + "].to.physicalid");
        
        ConfigTrace.Trace("xRevisionAdmin", "primaryRefID  : " + primaryRefID);
        ConfigTrace.Trace("xRevisionAdmin", "primaryRefPID : " + primaryRefPID);
        
        String hasPrimaryLink = busWithSel.getSelectData("from[" + 
            xRevisionStrings.relxRevisionPrimary + "]");
        
        ConfigTrace.Trace("xRevisionAdmin", "primaryRef    : " + hasPrimaryLink);
        
        //xRevisionTree is PRIMARY reference/data =? Shared Graph?
        boolean bIsPrimary = false;
        
        if (hasPrimaryLink != null && hasPrimaryLink.equals("FALSE"))
        {
          bIsPrimary = true;
        }
        
        
        //only one reference, can be checked
        if (listRefPIDs != null && listRefPIDs.size() == 1)
        {
          ConfigTrace.Trace("xRevisionAdmin",
              "Only one reference is using this graph, check if it can be deleted");
          canDeleteGraph(context,iId, bIsPrimary);
        }
        else if (listRefPIDs != null && listRefPIDs.size() > 1)
        {
          // With several references, only the delete of a non-primary reference goes on to the
          // element check.
          ConfigTrace.Trace("xRevisionAdmin",
              "graph shared by multiple references");
          if (bIsPrimary)
          {
            ConfigTrace
            .Trace("xRevisionAdmin",
                "Trying to delete the primary reference of the graph, it is forbidden");  
            
            // This branch posts the notice and sets 1 without throwing, so the loop goes on.
            String alertMessage = EnoviaResourceBundle.getProperty(context, 
                "ConfigXRevisionServicesStringResource", 
                context.getLocale(),  "Error.xRevision.PrimaryReferenceDelete");
            
            result = 1;
            MqlUtil.mqlCommand(context, "notice $1", new String[]{alertMessage});                    
          }
          
          else
          {
            //can be removed?
            ConfigTrace
            .Trace("xRevisionAdmin",
                "Trying to delete a reference that is not primary, check if it can be deleted");  
            canDeleteGraph(context,iId, bIsPrimary);
          }
        }
        
      }
    } catch (Exception e) {
      // canDeleteGraph posts its own notice before throwing, so this path only sets the result to
      // 1.
      ConfigTrace
          .Trace("xRevisionAdmin",
              "One element of the xRevision graph cannot be deleted, forbidding the delete of the input xRevisionContext");
      result = 1;
    }

    ConfigTrace.Trace("xRevisionAdmin",
        "result : " + result);
    ConfigTrace.TraceOut("xRevisionAdmin");
    return result;
  }

  /**
   * 
   * This packaged method can be used to check if an existing xRevisionContext
   * (SubQuery) can be deleted. Only the non referenced data (non RELEASED=
   * 'PRELIMINARY' OR 'INWORK' ...) can be removed (except the primary if not
   * isolated)
   * 
   * @param context
   *            , the standard parameter coming from all JPO methods
   * @param xRevMasterPID
   *            , the PID of a xRevisionGraphMaster
   * @param bIsPrimary
   *            , boolean that indicates the primary reference/position of the
   *            graph
   * @throws Exception
   */
  private void canDeleteGraph(Context context,
      String xRevMasterPID, boolean bIsPrimary) throws Exception {
    ConfigTrace.TraceIn("xRevisionAdmin",
        "canDeleteGraph");

    try {
      IxRevisionGraphFactory factory = xRevisionGraphFactory
          .getIxRevisionGraphFactory(context);

      Set<String> setxRevisionIds = new HashSet<String>();
      setxRevisionIds.add(xRevMasterPID);

      // Each returned master with a non-null entry is checked. An empty map means there is nothing
      // to check and the delete is allowed.
      Map<String, IxRevisionGraphMaster> mapxRevTrees = factory
          .retrieveGraphMasters(context,setxRevisionIds);

      Iterator<String> itIds = mapxRevTrees.keySet().iterator();

      while (itIds.hasNext()) {
        String sxRevisionId = itIds.next();

        IxRevisionGraphMaster xRevisionGraphMaster = mapxRevTrees
            .get(sxRevisionId);
        if (xRevisionGraphMaster != null) {
          // then, get all the elements of the associated graph
          // A failure to list the elements is rethrown, so the delete is refused.
          Map<String, IxRevisionGraphElement> mapxRevisATreeElt = xRevisionGraphMaster.getAllxRevisions(context);
          
          if (mapxRevisATreeElt != null) 
          {
            //We have a graph with one or more xRevisionTree, is the primary position?
            if (bIsPrimary && mapxRevisATreeElt.size() >1)
            {
              // A primary reference may be removed only when its graph holds at most one element.
              // Otherwise a notice is posted and the exception stops the check.
              ConfigTrace.Trace("xRevisionAdmin",
              "trying to delete a primary reference which has graph with multiple xRevision elements, it is forbidden");    
              
              String alertMessage = EnoviaResourceBundle.getProperty(context, 
                  "ConfigXRevisionServicesStringResource", 
                  context.getLocale(),  "Error.xRevision.PrimaryReferenceDeleteMulti");
              
              MqlUtil.mqlCommand(context, "notice $1", new String[]{alertMessage});
              
              throw new Exception(
                  "trying to delete a primary reference which has graph with multiple xRevision elements, it is forbidden");
              
            }
            
            //checking the individual status and project
            String sSecurityContext = getUserCollabSpace(context);
            // Elements are checked in map order. An element in the user's collab space passes.
            // Otherwise only Preliminary or In Work, in any letter case, passes, and the first
            // element in any other state posts a notice and throws.
            Iterator<String> itxRevisionIds = mapxRevisATreeElt.keySet()
                .iterator();
            while (itxRevisionIds.hasNext()) {
              String sxRevisionID = itxRevisionIds.next();
              IxRevisionGraphElement xRevisionGraphElement = mapxRevisATreeElt
                  .get(sxRevisionID);
              if (xRevisionGraphElement != null) {
                // then get the Lifecycle state

                String sState = xRevisionGraphElement.getAttributeValue(
                    context, "current");

                String sContextID = xRevisionGraphElement.getAttributeValue(
                    context, "project");

                // Elements with no state or no project are not checked and do not block the
                // delete.
                if (sState != null && !sState.isEmpty()
                    && sContextID != null && !sContextID.isEmpty()) 
                {
                  ConfigTrace.Trace("xRevisionAdmin",
                     "xRevisionElement " + sxRevisionID + " status " + sState + " project " + sContextID);
                  
                  // The project must be the user's collab space itself.
                  if (sContextID.equals(sSecurityContext))
                  {
                    // Then you can delete
                    ConfigTrace.Trace("xRevisionAdmin",
                      "The data is located in the same collab space as the one used by the Owner in his/her credentials, allow to delete");
                    continue;
                  }
                  if (sState.equalsIgnoreCase("Preliminary")
                      || sState.equalsIgnoreCase("In Work")) {
                    // Then you can delete
                    ConfigTrace.Trace("xRevisionAdmin",
                        "The xRevision element " + sxRevisionID + " is " + sState + ", it can be deleted");
                  }
                  
                  else
                  {
                    ConfigTrace.Trace("xRevisionAdmin",
                        "The xRevision element " + sxRevisionID + " is " + sState + ", it cannot be deleted");
                    
                    String alertMessage = EnoviaResourceBundle.getProperty(context, 
                        "ConfigXRevisionServicesStringResource", 
                        context.getLocale(),  "Error.xRevision.DeleteCollabSpace");
                    
                    MqlUtil.mqlCommand(context, "notice $1", new String[]{alertMessage});
                    
                    // stop the check
                    throw new Exception(
                        "The xRevision element " + sxRevisionID + " is " + sState + ", it cannot be deleted");
                  }
                }
              }
            }
          } 
          else
          {
            ConfigTrace.Trace("xRevisionAdmin",
                "empty graph, proceed");
          }
          
        }
      }
    } catch (Exception e) {
      // The exception is rethrown so computeDeleteImpact turns it into a result of 1.
      ConfigTrace.Trace("xRevisionAdmin",
          "propagating the exception");
      ConfigTrace.TraceOut("xRevisionAdmin");
      throw e;
    }

    ConfigTrace.TraceOut("xRevisionAdmin");
  }

  /**
   * 
   * This packaged method can be used to get the collab space of the current
   * user
   * 
   * @param context
   *            , the standard parameter coming from all JPO methods
   * @return the collab space of the current user, taken as the last part of
   *         the security context of his/her login
   */
  private String getUserCollabSpace(Context context) 
  {
    ConfigTrace.TraceIn("xRevisionAdmin",
        "getUserCollabSpace");
    
    // A null role is read as empty text so the split below does not throw.
    String userRole = context.getRole();
    
    ConfigTrace.Trace("xRevisionAdmin", "userRole : " + userRole);
    
    if (userRole == null)
    {
      userRole = "";
    }
    
    // split takes a regular expression, so the dot is escaped. For example, a role
    // "Leader.Org.Space" yields three parts and "Space" is returned.
    String securityContextSplit[] = userRole.split("\\.");
    
    int lastSplitIndex = securityContextSplit.length - 1;

    String collabSpace = "";
    
    // This loop only traces the parts.
    for (int indexSplit = 0; indexSplit < securityContextSplit.length; indexSplit++) 
    {
      ConfigTrace.Trace("xRevisionAdmin", "securityContextSplit : " + indexSplit 
          + " => " + securityContextSplit[indexSplit]);
    }
    
    // split drops trailing empty parts, so a role made only of dots gives an empty array. This
    // guard avoids reading index -1.
    if (lastSplitIndex >= 0)
    {
      collabSpace = securityContextSplit[lastSplitIndex];
    }
    
    ConfigTrace.Trace("xRevisionAdmin", "Collab Space of the current user : " + collabSpace);
    
    ConfigTrace.TraceOut("xRevisionAdmin");
    return collabSpace;
  }  
}
