import com.dassault_systemes.enovia.changeaction.factory.XChangeActionFactory;
import com.dassault_systemes.plm.xrevisionadmin.itf.xRevisionStrings;
import com.dassault_systemes.plm.xrevisiongraph.factory.xRevisionGraphFactory;
import com.dassault_systemes.plm.xrevisiongraph.itf.IxRevisionGraphElement;
import com.dassault_systemes.vplm.config.appservices.interfaces.ConfigTrace;
import com.dassault_systemes.vplm.config.nav.factory.ConfigurationNavFactory;
import com.dassault_systemes.vplm.config.services.ConfigFilterBinaryServices;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.MqlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.util.StringList;

/**
 * Lifecycle checks and actions for xRevisionElements. Each public method takes the object id in
 * args[0]. It returns 0 to let the promote or demote proceed, and 1 to block it or report a
 * failure.
 */
public class xRevisionChangeStatus_mxJPO
{
    private static final String TRACE_CATEGORY = "xRevisionAdmin";

    /**
     * Constructor
     * @param context the eMatrix context
     * @param args holds no arguments
     */
    public xRevisionChangeStatus_mxJPO(Context context, String[] args)
    {
        // The constructor keeps no state; it only traces entry and exit.
        ConfigTrace.TraceIn(TRACE_CATEGORY, "xRevisionChangeStatus_mxJPO");
        ConfigTrace.TraceOut(TRACE_CATEGORY);
    }

    /**
     * When a xRevisionElement is promoted to Frozen or demoted to In Work, add or remove its revision
     * in the frozen compiled filter binary stored on its graph master.
     * @param context the eMatrix context
     * @param args the input arguments (physicalid, ADD or REMOVE)
     * @throws Exception if the operation fails
     */
    public int updateFrozenFCB(Context context, String[] args) throws Exception
    {
        // Missing or empty arguments return 1. A missing revision, status or graph master returns
        // 0, so such an element never blocks the status change.
        ConfigTrace.TraceIn(TRACE_CATEGORY, "updateFrozenFCB");

        // check input arguments
        if(args.length < 2) {
            ConfigTrace.Trace(TRACE_CATEGORY, "No argument given to the method");
            ConfigTrace.TraceOut(TRACE_CATEGORY);
            return 1;
        }
        String xrevisionelementPID = args[0];
        if(xrevisionelementPID == null || xrevisionelementPID.isEmpty()) {
            ConfigTrace.Trace(TRACE_CATEGORY, "The input physicalid is empty");
            ConfigTrace.TraceOut(TRACE_CATEGORY);
            return 1;
        }
        // The operation comes from args[1]. Only the exact strings ADD and REMOVE have an effect.
        String changeStatusOperation = args[1];
        if(changeStatusOperation == null || changeStatusOperation.isEmpty()) {
            ConfigTrace.Trace(TRACE_CATEGORY, "The input operation is empty");
            ConfigTrace.TraceOut(TRACE_CATEGORY);
            return 1;
        }

        ConfigTrace.Trace(TRACE_CATEGORY, "This method is called when a xRevisionElement is promoted to Frozen or demoted to In Work");
        ConfigTrace.Trace(TRACE_CATEGORY, "xRevisionElementPID   : " + xrevisionelementPID);
        ConfigTrace.Trace(TRACE_CATEGORY, "changeStatusOperation : " + changeStatusOperation);

        // initialize parameters
        String xrevisionelementPDMRevision         = null;
        String xrevisionelementStatus              = null;
        String xCADgraphMasterPID                  = null;
        String xCADgraphMasterItf                  = null;
        String xCADgraphMasterFCB                  = null;

        // select on the input business object to retrieve the revision, status and graph master data
        StringList oidsList = new StringList();
        oidsList.add(xrevisionelementPID);
        StringList busSelects = new StringList();
        busSelects.add("revision");  // real PDM revision of the xRevisionElement
        busSelects.add("current");
        // The graph master is reached through the relRevToMaster relationship. Its frozen binary
        // is read here with FrozenxRevisionFCBRead and written back below under
        // FrozenxRevisionFCBWrite.
        busSelects.add("from["+xRevisionStrings.relRevToMaster+"].to.physicalid");
        busSelects.add("from["+xRevisionStrings.relRevToMaster+"].to.interface["+xRevisionStrings.itfMasterGraph+"]");
        busSelects.add("from["+xRevisionStrings.relRevToMaster+"].to."+xRevisionStrings.FrozenxRevisionFCBRead);

        // execute mql with the range and select
        BusinessObjectWithSelectList busWithSelectList = BusinessObject.getSelectBusinessObjectData(context, oidsList, busSelects, false);

        // iterate on the result
        int size = busWithSelectList.size();
        // Only one id is selected, so at most one row is expected. If more rows came back, the
        // last one would win.
        for (int i = 0; i < size; i++)
        {
            BusinessObjectWithSelect busWithSelect = (BusinessObjectWithSelect) busWithSelectList.getElement(i);
            // get the data
            xrevisionelementPDMRevision = busWithSelect.getSelectData("revision");
            xrevisionelementStatus      = busWithSelect.getSelectData("current");
            xCADgraphMasterPID          = busWithSelect.getSelectData("from["+xRevisionStrings.relRevToMaster+"].to.physicalid");
            xCADgraphMasterItf          = busWithSelect.getSelectData("from["+xRevisionStrings.relRevToMaster+"].to.interface["+xRevisionStrings.itfMasterGraph+"]");
            // This value is not checked before use. A null or empty value is passed to the filter
            // services as is.
            xCADgraphMasterFCB          = busWithSelect.getSelectData("from["+xRevisionStrings.relRevToMaster+"].to."+xRevisionStrings.FrozenxRevisionFCBRead);

            ConfigTrace.Trace(TRACE_CATEGORY, "xRevision revision         : " + xrevisionelementPDMRevision);
            ConfigTrace.Trace(TRACE_CATEGORY, "xRevision status           : " + xrevisionelementStatus);
            ConfigTrace.Trace(TRACE_CATEGORY, "xRevision graph master PID : " + xCADgraphMasterPID);
            ConfigTrace.Trace(TRACE_CATEGORY, "xRevision graph master itf : " + xCADgraphMasterItf);
            ConfigTrace.Trace(TRACE_CATEGORY, "xRevision graph master FCB : " + xCADgraphMasterFCB);
        }
        // These early exits return 0, not 1. The lifecycle change goes on and the master binary is
        // left untouched.
        if (xrevisionelementPDMRevision == null || xrevisionelementPDMRevision.isEmpty()) {
            ConfigTrace.TraceOut(TRACE_CATEGORY);
            return 0;
        }
        // The status only has to be present. Its value is traced but does not choose between ADD
        // and REMOVE.
        if (xrevisionelementStatus == null || xrevisionelementStatus.isEmpty()) {
            ConfigTrace.TraceOut(TRACE_CATEGORY);
            return 0;
        }
        if (xCADgraphMasterPID == null || xCADgraphMasterPID.isEmpty()) {
            ConfigTrace.TraceOut(TRACE_CATEGORY);
            return 0;
        }

        // Add or remove Frozen evolution to/from the existing compiled filter binary
        // get the frozen compiled binary content
        ConfigFilterBinaryServices compiledBinariesServices = new ConfigFilterBinaryServices();
        // This stays null for any operation other than ADD or REMOVE (the match is
        // case-sensitive). That skips the write below, and the method returns 0.
        String newFCBfrozenEvolution = null;
        if (changeStatusOperation.equals("ADD")) {
            // The master physicalid is passed twice. The element is identified by its PDM revision
            // under the XREVISION criteria type, matching the "revision" select above.
            newFCBfrozenEvolution = compiledBinariesServices.addFrozenEvolutionToFilter(context,
                                                                                        xCADgraphMasterFCB,
                                                                                        xCADgraphMasterPID,
                                                                                        xCADgraphMasterPID,
                                                                                        "revision",
                                                                                        ConfigFilterBinaryServices.ModelFilterCriteriaType.XREVISION,
                                                                                        xrevisionelementPDMRevision);
        }
        else if (changeStatusOperation.equals("REMOVE")) {
            newFCBfrozenEvolution = compiledBinariesServices.removeFrozenEvolutionFromFilter(context,
                                                                                             xCADgraphMasterFCB,
                                                                                             xCADgraphMasterPID,
                                                                                             xCADgraphMasterPID,
                                                                                             "revision",
                                                                                             ConfigFilterBinaryServices.ModelFilterCriteriaType.XREVISION,
                                                                                             xrevisionelementPDMRevision);
        }
        ConfigTrace.Trace(TRACE_CATEGORY, "newFrozenFCB : " + newFCBfrozenEvolution);

        // A null result means there is nothing to store. The method then returns 0 without
        // touching the master.
        if (newFCBfrozenEvolution != null) {
            // store the new filter binaries on the frozen compiled binary attribute
            try {
                // The interface is added only when the select reports exactly FALSE (case
                // ignored). A null value skips the add. Order matters: the interface is added
                // before the attribute write that follows.
                if (xCADgraphMasterItf != null && xCADgraphMasterItf.equalsIgnoreCase("FALSE")) {
                    MqlUtil.mqlCommand(context, "modify bus $1 add interface $2", new String[] {xCADgraphMasterPID, xRevisionStrings.itfMasterGraph});
                }
                // Failures of these two commands are traced and turned into return 1. Exceptions
                // thrown earlier, by the select or the filter services, propagate to the caller
                // instead.
                MqlUtil.mqlCommand(context, "mod bus $1 $2 $3", true, new String[] {xCADgraphMasterPID, xRevisionStrings.FrozenxRevisionFCBWrite, newFCBfrozenEvolution});
                ConfigTrace.Trace(TRACE_CATEGORY,"The frozen compiled binary attribute is saved with the new value");
            } catch (Exception e) {
                ConfigTrace.Trace(TRACE_CATEGORY,"Exception : " + e);
                ConfigTrace.TraceOut(TRACE_CATEGORY);
                return 1;
            }
        }

        ConfigTrace.TraceOut(TRACE_CATEGORY);
        return 0;
    }

    /**
     * When a xRevisionElement is promoted to Frozen, check that its parent is at least in Frozen status
     * The check is done using the input id of the business object and looks for its immediate parent (xRevisionGraph)
     * If the parent is in Preliminary or In Work, the promote is forbidden
     * @param context the eMatrix context
     * @param args the input arguments
     * @throws Exception if the operation fails
     */
    public int checkParentNotInFrozen(Context context, String[] args) throws Exception
    {
        ConfigTrace.TraceIn(TRACE_CATEGORY, "checkParentNotInFrozen");

        // check input arguments
        if(args.length < 1) {
            ConfigTrace.Trace(TRACE_CATEGORY, "No argument given to the method");
            ConfigTrace.TraceOut(TRACE_CATEGORY);
            return 1;
        }
        // The input id is resolved to a physicalid because the graph factory map below is keyed by
        // physicalid.
        String id = args[0];
        if(id == null || id.isEmpty()) {
            ConfigTrace.Trace(TRACE_CATEGORY, "The input id is empty");
            ConfigTrace.TraceOut(TRACE_CATEGORY);
            return 1;
        }

        ConfigTrace.Trace(TRACE_CATEGORY, "This method is called when a xRevisionElement is promoted to Frozen");
        ConfigTrace.Trace(TRACE_CATEGORY, "xRevisionElementID  : " + id);

        // get the physicalid of the business object
        String xrevisionElementPID = null;

        // select on the xrevisionelement data
        StringList oidsList = new StringList();
        oidsList.add(id);
        StringList busSelects = new StringList();
        busSelects.add("physicalid");

        // execute mql with the range and select
        BusinessObjectWithSelectList busWithSelectList = BusinessObject.getSelectBusinessObjectData(context, oidsList, busSelects, false);

        // iterate on the result
        int size = busWithSelectList.size();
        for (int i = 0; i < size; i++)
        {
            BusinessObjectWithSelect busWithSelect = (BusinessObjectWithSelect) busWithSelectList.getElement(i);
            // get the data
            xrevisionElementPID = busWithSelect.getSelectData("physicalid");
        }
        ConfigTrace.Trace(TRACE_CATEGORY, "xRevisionElementPID : " + xrevisionElementPID);
        if (xrevisionElementPID == null || xrevisionElementPID.isEmpty()) {
            ConfigTrace.TraceOut(TRACE_CATEGORY);
            return 1;
        }

        // promote is forbidden by default
        int retStatus = 1;

        // This is a one-element set, so only this element's graph node is requested. The result is
        // looked up under the same physicalid.
        HashSet<String> setxRevisionElementPIDs = new HashSet<String>();
        setxRevisionElementPIDs.add(xrevisionElementPID);

        // retrieve the different xRevisionGraphs
        xRevisionGraphFactory tXRevisionGraphFactory = xRevisionGraphFactory.getIxRevisionGraphFactory(context);
        HashMap<String, IxRevisionGraphElement> retMapPIDToXRevisionGraph = tXRevisionGraphFactory.retrieveGraphElements(context, setxRevisionElementPIDs);

        // take the immediate parent
        IxRevisionGraphElement xRevisionElement = retMapPIDToXRevisionGraph.get(xrevisionElementPID);
        // If the element is not found in the graph, retStatus stays 1. The promote is then
        // forbidden without any notice.
        if (xRevisionElement != null) {
            IxRevisionGraphElement parentXRevisionElement = xRevisionElement.getImmediateParent(context);
            if (parentXRevisionElement == null) {
                ConfigTrace.Trace(TRACE_CATEGORY, "The current xRevisionElement does not have parent, nothing to check, promote is allowed");
                retStatus = 0;
            }
            else {
                // the current status of the parent should be at least in Frozen
                String parentCurrent = parentXRevisionElement.getAttributeValue(context, "current");
                // A parent whose current state is null or empty also leaves retStatus at 1. The
                // promote is forbidden without a notice.
                if ((parentCurrent != null) && (!parentCurrent.isEmpty())) {
                    // The comparison ignores case. Any state other than Preliminary or In Work
                    // counts as at least Frozen and allows the promote.
                    if (parentCurrent.equalsIgnoreCase("Preliminary") || parentCurrent.equalsIgnoreCase("In Work")) {
                        ConfigTrace.Trace(TRACE_CATEGORY, "The parent " + parentXRevisionElement.getPhysicalID() +
                                " of the current xRevisionElement has Preliminary or In Work status, promote is forbidden");
                        String errorMsg = EnoviaResourceBundle.getProperty(context, "ConfigXRevisionServicesStringResource",
                                context.getLocale(), "Error.xRevision.ParentNotInFrozen");
                        // The notice only shows the message to the user. It is the return value 1
                        // that blocks the promote.
                        MqlUtil.mqlCommand(context, "notice $1", new String[] {errorMsg});
                        retStatus = 1; // fail
                    }
                    else {
                        ConfigTrace.Trace(TRACE_CATEGORY, "The parent " + parentXRevisionElement.getPhysicalID() +
                                " of the current xRevisionElement has at least Frozen status, promote is allowed");
                        retStatus = 0;
                    }
                }
            }
        }

        ConfigTrace.TraceOut(TRACE_CATEGORY);
        return retStatus;
    }

    /**
     * When a xRevisionElement is promoted to Release, check that its allocated Model Version is in Release or Obsolete status.
     * Without allocation the promote is allowed.
     * With more than one allocation, or an allocated Model Version in another status, the promote is forbidden
     * @param context the eMatrix context
     * @param args the input arguments
     * @throws Exception if the operation fails
     */
    public int checkAllocatedMVAlreadyReleased(Context context, String[] args) throws Exception
    {
        // Returns 0 only when there is no allocation, or when the single allocated object is in
        // Release or Obsolete. It returns 1 for a missing graph element, a null allocation list,
        // more than one allocation, or an allocated object that cannot be selected or has an empty
        // state. Only a state outside Release and Obsolete issues a notice.
        ConfigTrace.TraceIn(TRACE_CATEGORY, "checkAllocatedMVAlreadyReleased");

        // check input arguments
        if(args.length < 1) {
            ConfigTrace.Trace(TRACE_CATEGORY, "No argument given to the method");
            ConfigTrace.TraceOut(TRACE_CATEGORY);
            return 1;
        }
        String id = args[0];
        if(id == null || id.isEmpty()) {
            ConfigTrace.Trace(TRACE_CATEGORY, "The input id is empty");
            ConfigTrace.TraceOut(TRACE_CATEGORY);
            return 1;
        }

        ConfigTrace.Trace(TRACE_CATEGORY, "This method is called when a xRevisionElement is promoted to Release");
        ConfigTrace.Trace(TRACE_CATEGORY, "xRevisionElementID  : " + id);

        // get the physicalid of the business object
        String xrevisionElementPID = null;

        // select on the xrevisionelement data
        StringList oidsList = new StringList();
        oidsList.add(id);
        StringList busSelects = new StringList();
        busSelects.add("physicalid");

        // execute mql with the range and select
        BusinessObjectWithSelectList busWithSelectList = BusinessObject.getSelectBusinessObjectData(context, oidsList, busSelects, false);

        // iterate on the result
        int size = busWithSelectList.size();
        for (int i = 0; i < size; i++)
        {
            BusinessObjectWithSelect busWithSelect = (BusinessObjectWithSelect) busWithSelectList.getElement(i);
            // get the data
            xrevisionElementPID = busWithSelect.getSelectData("physicalid");
        }
        ConfigTrace.Trace(TRACE_CATEGORY, "xRevisionElementPID : " + xrevisionElementPID);
        if (xrevisionElementPID == null || xrevisionElementPID.isEmpty()) {
            ConfigTrace.TraceOut(TRACE_CATEGORY);
            return 1;
        }

        // default status, promote is forbidden
        int retStatus = 1;

        HashSet<String> setxRevisionElementPIDs = new HashSet<String>();
        setxRevisionElementPIDs.add(xrevisionElementPID);

        // retrieve the different xRevisionGraphs
        xRevisionGraphFactory tXRevisionGraphFactory = xRevisionGraphFactory.getIxRevisionGraphFactory(context);
        HashMap<String, IxRevisionGraphElement> retMapPIDToXRevisionGraph = tXRevisionGraphFactory.retrieveGraphElements(context, setxRevisionElementPIDs);

        // take the xRevisionElement
        IxRevisionGraphElement xRevisionElement = retMapPIDToXRevisionGraph.get(xrevisionElementPID);
        if (xRevisionElement != null) {
            List<String> allocationPIDList = xRevisionElement.getAllocations(context);
            if (allocationPIDList != null) {
                int nbAllocatedObjects = allocationPIDList.size();
                ConfigTrace.Trace(TRACE_CATEGORY,"number of allocations to the xRevisionElement : "+nbAllocatedObjects);
                if (nbAllocatedObjects == 0) {
                    // the promote is authorized (no allocation)
                    ConfigTrace.Trace(TRACE_CATEGORY, "no allocation, promote is authorized");
                    retStatus = 0;
                } else {
                    // Two or more allocations leave retStatus at 1. Unlike the refusal below, this
                    // path issues no notice to the user.
                    if (nbAllocatedObjects > 1) {
                        // there is an issue, cardinality 1:n is not supported...
                        ConfigTrace.Trace(TRACE_CATEGORY, "more than one allocation, there is an issue as it is not supported");
                    } else if (nbAllocatedObjects == 1) {
                        String allocatedObjectPID = allocationPIDList.get(0);
                        // check the type and status of the business object
                        oidsList = new StringList();
                        oidsList.add(allocatedObjectPID);
                        busSelects = new StringList();
                        busSelects.add("physicalid");
                        // The type is selected only for the trace; it does not enter the decision.
                        busSelects.add("type");
                        busSelects.add("current");

                        // execute mql with the range and select
                        busWithSelectList = BusinessObject.getSelectBusinessObjectData(context, oidsList, busSelects, false);

                        // iterate on the result
                        size = busWithSelectList.size();
                        // If the allocated object cannot be selected, the loop does not run and
                        // the promote stays forbidden.
                        for (int i = 0; i < size; i++)
                        {
                            BusinessObjectWithSelect busWithSelect = (BusinessObjectWithSelect) busWithSelectList.getElement(i);
                            // get the data
                            String mvPID = busWithSelect.getSelectData("physicalid");
                            String mvType = busWithSelect.getSelectData("type");
                            String mvCurrent = busWithSelect.getSelectData("current");
                            ConfigTrace.Trace(TRACE_CATEGORY,"MV : "+mvPID+" "+mvType+" "+mvCurrent);
                            if ((mvCurrent != null) && (!mvCurrent.isEmpty())) {
                                // This match is case-sensitive, unlike the parent and child
                                // checks, which ignore case.
                                if (mvCurrent.equals("Release") || mvCurrent.equals("Obsolete")) {
                                    ConfigTrace.Trace(TRACE_CATEGORY, "The allocated Model Version is either Release or Obsolete, authorize promote");
                                    // authorize promote
                                    retStatus = 0;
                                } else {
                                    // promote is forbidden, the model version is not yet qualified
                                    String errorMsg = EnoviaResourceBundle.getProperty(context, "ConfigXRevisionServicesStringResource",
                                            context.getLocale(), "Error.xRevision.AllocatedMVNotReleased");
                                    MqlUtil.mqlCommand(context, "notice $1", new String[]{errorMsg});
                                }
                            }
                        }
                    }
                }
            }
        }

        ConfigTrace.Trace(TRACE_CATEGORY, "result : " + retStatus);

        ConfigTrace.TraceOut(TRACE_CATEGORY);
        return retStatus;
    }

    /**
     * Same check as checkIncompleteChanges().
     * @param context the eMatrix context
     * @param args the input arguments
     * @throws Exception if the operation fails
     */
    public int checkXRevisionNotInChangeAction(Context context, String[] args) throws Exception
    {
        // This is a separate entry point with the same behaviour and the same return codes.
        return checkIncompleteChanges(context, args);
    }

    /**
     * When a xRevisionElement is promoted to Frozen, check that the changes where it is explicitly included are complete.
     * If some change is not complete, the promote is forbidden
     * @param context the eMatrix context
     * @param args the input arguments
     * @throws Exception if the operation fails
     */
    public int checkIncompleteChanges(Context context, String[] args) throws Exception
    {
        // Returns 1 on bad input, on a missing physicalid or graph master, or when any change that
        // explicitly includes the element is incomplete. Otherwise returns 0.
        ConfigTrace.TraceIn(TRACE_CATEGORY, "checkIncompleteChanges");

        // check input arguments
        if(args.length < 1) {
            ConfigTrace.Trace(TRACE_CATEGORY, "No argument given to the method");
            ConfigTrace.TraceOut(TRACE_CATEGORY);
            return 1;
        }
        String id = args[0];
        if(id == null || id.isEmpty()) {
            ConfigTrace.Trace(TRACE_CATEGORY, "The input id is empty");
            ConfigTrace.TraceOut(TRACE_CATEGORY);
            return 1;
        }

        ConfigTrace.Trace(TRACE_CATEGORY, "This method is called when a xRevisionElement is promoted to Frozen");
        ConfigTrace.Trace(TRACE_CATEGORY, "xRevisionElementID  : " + id);
        ConfigTrace.Trace(TRACE_CATEGORY, "Looking for Change Actions");

        // select on the xrevisionelement data
        StringList busSelects = new StringList();
        busSelects.add("physicalid");
        busSelects.add("from["+xRevisionStrings.relRevToMaster+"].to.physicalid");

        // execute mql with the select
        BusinessObjectWithSelect busWithSelect = new BusinessObject(id).select(context, busSelects);

        // get the data
        String xCADgraphMasterPID          = busWithSelect.getSelectData("from["+xRevisionStrings.relRevToMaster+"].to.physicalid");
        String xrevisionelementPID         = busWithSelect.getSelectData("physicalid");
        // Only null is checked here, not empty. Unlike updateFrozenFCB, a missing graph master
        // returns 1 and blocks the promote.
        if (xCADgraphMasterPID == null || xrevisionelementPID == null) {
            ConfigTrace.Trace(TRACE_CATEGORY, "Could not find the xRevisionElement or xRevisionGraph");
            ConfigTrace.TraceOut(TRACE_CATEGORY);
            return 1;
        }

        ConfigTrace.Trace(TRACE_CATEGORY, "xRevision graph master PID : " + xCADgraphMasterPID);
        ConfigTrace.Trace(TRACE_CATEGORY, "xRevision element PID : " + xrevisionelementPID);

        // Get changes including explicitly the given xRevisionElement
        Set<String> changeActionPIDs = new ConfigurationNavFactory().getIConfigDictionaryAnalysisServices().getChangesIncludingExplicitlyXRevisonElement(context, xCADgraphMasterPID, xrevisionelementPID);
        if (!changeActionPIDs.isEmpty()) {
            // Check the completeness of the changes
            List<String> incompleteChangePIDs = XChangeActionFactory.CreateChangeActionFactory().getIncompleteChangeIdsFromInputPhysicalIdList(context, new ArrayList<>(changeActionPIDs));
            if (!incompleteChangePIDs.isEmpty()) {
                ConfigTrace.Trace(TRACE_CATEGORY, "Found " + incompleteChangePIDs.size() + " incomplete changes = " + incompleteChangePIDs);
                // promote is forbidden, the change is not yet complete
                String errorMsg = EnoviaResourceBundle.getProperty(context, "ConfigXRevisionServicesStringResource", context.getLocale(), "Error.xRevision.FoundIncompleteChange");
                // A single notice is issued no matter how many incomplete changes are found. Their
                // ids go to the trace only.
                MqlUtil.mqlCommand(context, "notice $1", new String[]{errorMsg});
                ConfigTrace.TraceOut(TRACE_CATEGORY);
                return 1;
            }

        }

        ConfigTrace.Trace(TRACE_CATEGORY, "No incomplete changes found,  nothing to check here, promote is allowed");
        ConfigTrace.TraceOut(TRACE_CATEGORY);
        return 0;
    }

    /**
     * When a xRevisionElement is demoted to In Work, check that no immediate child of that element is at least in Frozen status
     * The check is done using the input id of the business object and looks for its immediate children (xRevisionGraphs)
     * These children should be in Preliminary or In Work
     * If some child is at least in Frozen, the demote is forbidden
     * @param context the eMatrix context
     * @param args the input arguments
     * @throws Exception if the operation fails
     */
    public int checkChildInFrozen(Context context, String[] args) throws Exception
    {
        // Returns 0 when the element has no children, or when every child whose state can be read
        // is in Preliminary or In Work. Returns 1 on bad input, when the element is not found in
        // the graph, or when any child is in another state.
        ConfigTrace.TraceIn(TRACE_CATEGORY, "checkChildInFrozen");

        // check input arguments
        if(args.length < 1) {
            ConfigTrace.Trace(TRACE_CATEGORY, "No argument given to the method");
            ConfigTrace.TraceOut(TRACE_CATEGORY);
            return 1;
        }
        String id = args[0];
        if(id == null || id.isEmpty()) {
            ConfigTrace.Trace(TRACE_CATEGORY, "The input id is empty");
            ConfigTrace.TraceOut(TRACE_CATEGORY);
            return 1;
        }

        ConfigTrace.Trace(TRACE_CATEGORY, "This method is called when a xRevisionElement is demoted to In Work");
        ConfigTrace.Trace(TRACE_CATEGORY, "xRevisionElementID : " + id);

        // get the physicalid of the business object
        String xrevisionElementPID = null;

        // select on the xrevisionelement data
        StringList oidsList = new StringList();
        oidsList.add(id);
        StringList busSelects = new StringList();
        busSelects.add("physicalid");

        // execute mql with the range and select
        BusinessObjectWithSelectList busWithSelectList = BusinessObject.getSelectBusinessObjectData(context, oidsList, busSelects, false);

        // iterate on the result
        int size = busWithSelectList.size();
        for (int i = 0; i < size; i++)
        {
            BusinessObjectWithSelect busWithSelect = (BusinessObjectWithSelect) busWithSelectList.getElement(i);
            // get the data
            xrevisionElementPID = busWithSelect.getSelectData("physicalid");
        }
        ConfigTrace.Trace(TRACE_CATEGORY, "xRevisionElementPID : " + xrevisionElementPID);
        if (xrevisionElementPID == null || xrevisionElementPID.isEmpty()) {
            ConfigTrace.TraceOut(TRACE_CATEGORY);
            return 1;
        }

        // demote is forbidden by default
        int retStatus = 1;

        HashSet<String> setxRevisionElementPIDs = new HashSet<String>();
        setxRevisionElementPIDs.add(xrevisionElementPID);

        // retrieve the different xRevisionGraphs
        xRevisionGraphFactory tXRevisionGraphFactory = xRevisionGraphFactory.getIxRevisionGraphFactory(context);
        HashMap<String, IxRevisionGraphElement> retMapPIDToXRevisionGraph = tXRevisionGraphFactory.retrieveGraphElements(context, setxRevisionElementPIDs);

        // take the immediate children
        IxRevisionGraphElement xRevisionElement = retMapPIDToXRevisionGraph.get(xrevisionElementPID);
        if (xRevisionElement != null) {
            List <IxRevisionGraphElement> xRevisionChildElements = xRevisionElement.getImmediateChildren(context);
            if ((xRevisionChildElements == null) || (xRevisionChildElements.size() == 0)) {
                // the demote is authorized (no children)
                ConfigTrace.Trace(TRACE_CATEGORY,"The current xRevisionElement does not have children, nothing to check, demote is allowed");
                retStatus = 0;
            } else {
                // Once children exist, the demote is allowed by default, and any child at Frozen
                // or later sets 1. The loop does not stop early, so one notice is issued for each
                // such child.
                retStatus = 0;
                // check the xRevision children of this xRevisionElement
                for (int i=0;i<xRevisionChildElements.size();i++) {
                    IxRevisionGraphElement childElementData = xRevisionChildElements.get(i);
                    // Null children, and children with a null or empty current state, are skipped
                    // and cannot block the demote.
                    if (childElementData != null) {
                        // the current status of the children should be Preliminary or In Work
                        String childCurrent = childElementData.getAttributeValue(context, "current");
                        if ((childCurrent != null) && (!childCurrent.isEmpty())) {
                            // The comparison ignores case, the same as in checkParentNotInFrozen.
                            if (childCurrent.equalsIgnoreCase("Preliminary") || (childCurrent.equalsIgnoreCase("In Work"))) {
                                ConfigTrace.Trace(TRACE_CATEGORY, "The child " + childElementData.getPhysicalID() +
                                        " of the current xRevisionElement has Preliminary or In Work status, demote is allowed");
                            } else {
                                ConfigTrace.Trace(TRACE_CATEGORY, "The child " + childElementData.getPhysicalID() +
                                        " of the current xRevisionElement has at least Frozen status, demote is forbidden");
                                String errorMsg = EnoviaResourceBundle.getProperty(context, "ConfigXRevisionServicesStringResource",
                                        context.getLocale(), "Error.xRevision.ChildFrozen");
                                MqlUtil.mqlCommand(context, "notice $1", new String[]{errorMsg});
                                retStatus = 1;
                            }
                        }
                    }
                }
            }
        }

        ConfigTrace.TraceOut(TRACE_CATEGORY);
        return retStatus;
    }
}
