/*
 * Runs when an xRevision element gets a new revision and sets up the new node from its parent. It
 * parses the argument to find the parent and new-revision physical ids. It then computes the next
 * node index, initializes the precomputed binary filter and updates the computed allocation, in
 * that order. If the auto-promote parameter holds the enabling value, it promotes the new revision
 * unless its state reads In Work. It returns 1 only when the argument is missing or empty, and 0
 * otherwise.
 */
import com.dassault_systemes.plm.xrevisiongraph.impl.xRevisionComputedAllocationUpdater;
import com.dassault_systemes.plm.xrevisiongraph.impl.xRevisionNodeIndexManager;
import com.dassault_systemes.plm.xrevisiongraph.impl.xRevisionPrecomputedFilterManager;
import com.dassault_systemes.vplm.config.appservices.interfaces.ConfigTrace;
import com.matrixone.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectItr;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.util.StringList;

public class xRevisionEvolutionNodeIndex_mxJPO
{
    /**
     * Component name under which most trace calls in this class are logged;
     * getBusinessObjectInformation logs under CONFIG_ODT instead.
     */
    private static final String COMPONENT = "xRevisionAdmin";

    private static final String SELECT_PHYSICALID = "physicalid";
    private static final String SELECT_TYPE       = "type";
    private static final String SELECT_NAME       = "name";
    private static final String SELECT_REVISION   = "revision";
    private static final String SELECT_CURRENT    = "current";

    public xRevisionEvolutionNodeIndex_mxJPO(Context context, String[] args)
    {
	ConfigTrace.TraceIn(COMPONENT, "xRevisionEvolutionNodeIndex_mxJPO");
	ConfigTrace.TraceOut(COMPONENT);
    }

    /**
     * args[0] is a list of groups split by semicolons, each holding ids split by commas; only
     * tokens beginning with "B" are used, with that letter stripped.
     */
    public int updateEvolxRevisionNodeIndex(Context context, String[] args) throws Exception
    {
	 ConfigTrace.TraceIn(COMPONENT, "updateEvolxRevisionNodeIndex");

	 if ( args.length < 1 )
	 {
	     ConfigTrace.Trace(COMPONENT, "No argument given to the method");
	     ConfigTrace.TraceOut(COMPONENT);
	     return 1;
	 }
	 
	 String evolInformation = args[0];

	 if ( evolInformation == null || evolInformation.isEmpty() ) 
	 {
	     ConfigTrace.Trace(COMPONENT, "The input physicalid is empty");
	     ConfigTrace.TraceOut(COMPONENT);
	     return 1;
	 }
	 
	 ConfigTrace.Trace(COMPONENT, "This method is called when a xRevisionElement is revisioned (new evolution) to initialize the 3 attributes from the parent");
	 
	 // Either id stays null when the input has too few "B" tokens, and it is then passed on as
	 // null to the managers below.
	 String parentPhysicalID = null;
	 String xRevisionElementPhysicalID = null;
	 
	 // the first "B"-prefixed id is the parent, the following one the new revision
	 boolean isParent = true;
	 String physicalid = null;

	 String[] evolInformationItems = evolInformation.split(";");
	 for ( int evolInformationIndex = 0 ; evolInformationIndex < evolInformationItems.length ; evolInformationIndex++ ) 
	 {
	     if ( evolInformationItems[evolInformationIndex] != null && !evolInformationItems[evolInformationIndex].isEmpty() )
	     {
		 String[] IDList = evolInformationItems[evolInformationIndex].split(",");
		 for ( int i=0; i<IDList.length ; i++)
		 {
		     // The first "B" token becomes the parent, and each later one overwrites the
		     // new-revision id, so the last one wins; "Bp1,x;Bn2" gives parent p1 and new revision
		     // n2.
		     if ( IDList[i].startsWith("B") )
		     {
			 physicalid = IDList[i].substring(1);

			 if ( isParent )
			 {
			     parentPhysicalID = physicalid;
			     ConfigTrace.Trace(COMPONENT, "Parent object PID       : " + physicalid);
			 }
			 else
			 {
			     xRevisionElementPhysicalID = physicalid;
			     ConfigTrace.Trace(COMPONENT, "New revision object PID : " + physicalid);
			 }
			 
			 // Cleared after the first match, so only the first "B" token is taken as the parent.
			 isParent = false;
		     }
		 }
	     }
	 }

	 // The index is computed from the parent, and the filter and allocation steps that follow work
	 // on the new revision alone.
	 xRevisionNodeIndexManager indexManager = new xRevisionNodeIndexManager();

	 // compute the index for this node
	 indexManager.computeNextNodeIndex(context, parentPhysicalID,xRevisionElementPhysicalID);

	 // compute binary filter for this node

	 xRevisionPrecomputedFilterManager filterManager = new xRevisionPrecomputedFilterManager();

	 filterManager.initializePrecomputedFilterBinary(context, xRevisionElementPhysicalID);

	 // update the computed allocation for this node
	 
	 xRevisionComputedAllocationUpdater allocationUpdater = new xRevisionComputedAllocationUpdater();

	 allocationUpdater.updateComputedAllocation(context, xRevisionElementPhysicalID);

	 // if autopromote option is set, promote the new revision
	 
	 ITeamEngineeringParameter param =(ITeamEngineeringParameter) Class.forName("com.matrixone.vplm.autopromote.impl.TeamEngineeringParameter_AutoPromoteFirstMinorRev").newInstance();

	 // Promotion happens only when the parameter's value equals this exact string; any other
	 // value, including null, leaves the revision in its current state.
	 if ( "EnableAutoPromoteFirstMinorRevAbility".equals(param.GetValue(context)) )
	 {
	     // The information string embeds "status <state>", and the check below works by searching
	     // that text.
	     String objectInformation = getBusinessObjectInformation(context, xRevisionElementPhysicalID);
	     ConfigTrace.Trace(COMPONENT, "xRevisionElement  PID : " + xRevisionElementPhysicalID);
	     ConfigTrace.Trace(COMPONENT, "                 info : " + objectInformation);

	     // if the state is not In Work 
	     if ( !objectInformation.contains("status In Work") )
	     {
		 
		 // Promotes the new revision, then reads its details again so that the trace shows its
		 // state after promotion.
		 BusinessObject busObject = new BusinessObject(xRevisionElementPhysicalID);
		 busObject.promote(context);

		 objectInformation = getBusinessObjectInformation(context, xRevisionElementPhysicalID);
		 ConfigTrace.Trace(COMPONENT, "xRevisionElement  PID : " + xRevisionElementPhysicalID);
		 ConfigTrace.Trace(COMPONENT, "                 info : " + objectInformation);
	     }
	 }
	 else
	 {
	     ConfigTrace.Trace(COMPONENT, "EnableAutoPromoteFirstMinorRevAbility says the xRevision stays Private");
	 }
	 
	 ConfigTrace.TraceOut(COMPONENT);

	 return 0;
    }
    
    /**
     * Builds a one-line description such as "T  N  revision R (PID : p ) status S" for the object,
     * or returns null when the query yields no row.
     */
    private String getBusinessObjectInformation(Context context, String objectPID) throws Exception
    {
	ConfigTrace.Trace("CONFIG_ODT", "getBusinessObjectInformation objectPID : " + objectPID);
	
	String[] listPIDs = new String[1];
	listPIDs[0] = objectPID;

	StringList refineSelects = new StringList();

	refineSelects.add(SELECT_PHYSICALID);
	refineSelects.add(SELECT_TYPE);
	refineSelects.add(SELECT_NAME);
	refineSelects.add(SELECT_REVISION);
	refineSelects.add(SELECT_CURRENT);

	String objectInformation = null;

	// The five selects are fetched in one query for the single id; if several rows came back, the
	// last one would set the result.
	BusinessObjectWithSelectList objectWithSelectList = BusinessObject.getSelectBusinessObjectData(context, listPIDs, refineSelects, false);

	BusinessObjectWithSelectItr  objWithSelItr = new BusinessObjectWithSelectItr(objectWithSelectList);

	while ( objWithSelItr.next() )
	{
	    BusinessObjectWithSelect	objWithSelect = objWithSelItr.obj();

	    String objPID      = objWithSelect.getSelectData(SELECT_PHYSICALID);
	    String objType     = objWithSelect.getSelectData(SELECT_TYPE);
	    String objName     = objWithSelect.getSelectData(SELECT_NAME);
	    String objRevision = objWithSelect.getSelectData(SELECT_REVISION);
	    String objState    = objWithSelect.getSelectData(SELECT_CURRENT);

	    objectInformation = objType + "  " + objName + "  revision " + objRevision + " (PID : " + objPID + " ) status "+ objState;
	}

	return objectInformation;
    }
}
