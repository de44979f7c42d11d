/*
 * Decides whether an xRevision element may be deleted and returns 0 to allow it or 1 to refuse it.
 * It reads the element's state and its parent graph, which it reaches through the relRevToMaster
 * relation. It then counts the references that reach that graph through relxRevisionContext.
 * Frozen, Release and Obsolete elements are refused. With zero references the graph is removed,
 * and with one reference the graph and that reference are removed with triggers off. With more
 * references the graph master is loaded, and deletion is refused when the graph holds a single
 * element or the element is the graph's first. Any exception raised during the check yields 1.
 */
import com.dassault_systemes.plm.xrevisionadmin.itf.xRevisionStrings;
import com.dassault_systemes.plm.xrevisiongraph.factory.xRevisionGraphFactory;
import com.dassault_systemes.plm.xrevisiongraph.itf.IxRevisionGraphElement;
import com.dassault_systemes.plm.xrevisiongraph.itf.IxRevisionGraphMaster;
import com.dassault_systemes.vplm.config.appservices.interfaces.ConfigTrace;
import com.dassault_systemes.vplm.config.util.mql.ConfigMQL;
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

public class xRevisionDeletexRevPropagation_mxJPO 
{
    /**
     * Component name under which every trace call in this class is logged.
     */
    private static final String COMPONENT = "xRevisionAdmin";

    private static final String SELECT_PHYSICALID = "physicalid";
    private static final String SELECT_TYPE       = "type";
    private static final String SELECT_REVISION   = "revision";
    private static final String SELECT_NAME       = "name";
    private static final String SELECT_CURRENT    = "current";

    /**
     * An element whose current state matches one of these three names is refused deletion
     * outright.
     */
    private static final String STATE_FROZEN   = "Frozen";
    private static final String STATE_RELEASE  = "Release";
    private static final String STATE_OBSOLETE = "Obsolete";

    /**
     * Resource bundle holding the localized error texts sent as notices.
     */
    private static final String STRING_RESOURCE_NAME = "ConfigXRevisionServicesStringResource";

    public xRevisionDeletexRevPropagation_mxJPO(Context context, String[] args)
    {
	ConfigTrace.TraceIn(COMPONENT, "xRevisionDeletexRevPropagation_mxJPO");
	ConfigTrace.TraceOut(COMPONENT);

    }
    
    /**
     * args[0] must hold the physical id of the element; a missing or empty argument returns 1
     * before any database access.
     */
    public int computexRevDeleteImpact(Context context, String[] args) throws Exception 
    {
	ConfigTrace.TraceIn(COMPONENT, "computexRevDeleteImpact");

	if ( args.length < 1 )
	{
	    ConfigTrace.Trace(COMPONENT, "No argument given to the method");
	    ConfigTrace.TraceOut(COMPONENT);
	    return 1;
	}
	
	String objectPID = args[0];
	
	if ( objectPID == null || objectPID.isEmpty() )
	{
	    ConfigTrace.Trace(COMPONENT, "The input id is empty");
	    ConfigTrace.TraceOut(COMPONENT);
	    return 1;
	}
	
	ConfigTrace.Trace(COMPONENT, "The xRevisionElement is : " + objectPID);
	
    
	int result=0;  // retour 0 : delete is permitted
	
	try
	{
	    
	    StringList refineSelects = new StringList();

	    refineSelects.add(SELECT_PHYSICALID);
	    refineSelects.add(SELECT_TYPE);
	    refineSelects.add(SELECT_REVISION);
	    refineSelects.add(SELECT_NAME);
	    refineSelects.add(SELECT_CURRENT);

	    // Builds the select "from[<relRevToMaster>].to.physicalid", which yields the physical id
	    // of the graph the element belongs to.
	    String parentGraphSelect = "from[" + xRevisionStrings.relRevToMaster + "].to." + SELECT_PHYSICALID;
	    refineSelects.add(parentGraphSelect);
	    
	    StringList listPIDs = StringList.create(new String[] { objectPID });
	    
	    // The query is run for the single input id, so the loop below handles at most the rows
	    // returned for that one object.
	    BusinessObjectWithSelectList objectWithSelectList = BusinessObject.getSelectBusinessObjectData(context, listPIDs, refineSelects, false);

	    BusinessObjectWithSelectItr  objWithSelItr = new BusinessObjectWithSelectItr(objectWithSelectList);

	    while ( objWithSelItr.next() )
	    {
		BusinessObjectWithSelect	objWithSelect = objWithSelItr.obj();

		String elemPID      = objWithSelect.getSelectData(SELECT_PHYSICALID);
		String elemType     = objWithSelect.getSelectData(SELECT_TYPE);
		String elemName     = objWithSelect.getSelectData(SELECT_NAME);
		String elemRevision = objWithSelect.getSelectData(SELECT_REVISION);
		String elemState    = objWithSelect.getSelectData(SELECT_CURRENT);
		String parentPID    = objWithSelect.getSelectData(parentGraphSelect);

		ConfigTrace.Trace(COMPONENT, "object : " + elemPID
			+ " (" + elemType
			+ " " + elemName
			+ " " + elemRevision
			+ " " + elemState
			+ ")  parent graph : " + parentPID);
		
		// Obvious case : The object has FROZEN, RELEASE or OBSOLETE status -> deletion is refused
		if ( elemState != null && ( elemState.equals(STATE_FROZEN) || elemState.equals(STATE_RELEASE) || elemState.equals(STATE_OBSOLETE)) )
		{
		    ConfigTrace.Trace(COMPONENT, "the xRevisionElement is in a state that is too advanced to allow deletion");
			
		    // The message key FrozenxRev is resolved in the context's locale, so the user sees the
		    // text in their language.
		    String messageError = EnoviaResourceBundle.getProperty(context,
			    STRING_RESOURCE_NAME,  context.getLocale(), "Error.xRevision.FrozenxRev");
		    // Sends the localized text through the MQL notice command, with the text bound as
		    // parameter $1 rather than concatenated into the command.
		    MqlUtil.mqlCommand(context, "notice $1", new String[] { messageError });
	
		    result = 1;
		    // Skips the graph checks; an element in an advanced state is refused whatever its
		    // graph looks like.
		    continue;
		}

		// if not, we need to look if other references are present 
		if ( elemState != null && parentPID != null && !parentPID.isEmpty() )
		{
		    // check the number of references pointing to the graph

		    StringList referenceSelects = new StringList();
		    // Reads every object whose relxRevisionContext relation points at the graph; the count
		    // of these ids picks one of the three branches below.
		    String referenceSelect = "to[" + xRevisionStrings.relxRevisionContext + "].from." + SELECT_PHYSICALID;
		    referenceSelects.add(referenceSelect);
		    
		    StringList graphPIDs = StringList.create(new String[] { parentPID });
		    BusinessObjectWithSelectList graphWithSelectList = BusinessObject.getSelectBusinessObjectData(context, graphPIDs, referenceSelects, false);
		    BusinessObjectWithSelectItr graphWithSelItr = new BusinessObjectWithSelectItr(graphWithSelectList);
		    while ( graphWithSelItr.next() )
		    {
			BusinessObjectWithSelect objectWithSelect = graphWithSelItr.obj();
			StringList listReferencePIDs  = objectWithSelect.getSelectDataList(referenceSelect);

			ConfigTrace.Trace(COMPONENT, "listReferencePIDs : " + listReferencePIDs);
			
			// With no referencing object left, only the graph is removed; an exception from
			// deleteBus reaches the outer catch and turns the result into 1.
			if ( listReferencePIDs == null || listReferencePIDs.size() == 0 )
			{
			    ConfigTrace.Trace(COMPONENT, "No reference anymore on this graph, delete the graph alone");
			    
			    deleteBus(context, parentPID);
    
			}
			else if ( listReferencePIDs != null && listReferencePIDs.size() == 1 )
			{
			    // The single referencing object is removed together with the graph, graph first.
			    ConfigTrace.Trace(COMPONENT, "Only one reference was using this graph, delete it");

			    try
			    {
				// Triggers are off for both removals, and finally turns them back on even if a
				// removal throws; errors here are only traced, so result keeps its current value.
				ConfigMQL.getMQL(context).triggerOff();
				deleteBus(context, parentPID);
				deleteBus(context, (String) listReferencePIDs.get(0));
			    }
			    catch (Exception e)
			    {
				ConfigTrace.Trace(COMPONENT, "exception while deleting impacted objects outside of triggers : " + e);
			    }
			    finally
			    {
				ConfigMQL.getMQL(context).triggerOn();
			    }
			}
			else  //  More than one reference on this graph.
			{
			    // The impacted graph
			    Set<String> setXContainerPID = new HashSet<String>();
			    // A set holding only this graph id is passed, so only this graph's master is
			    // requested.
			    setXContainerPID.add(parentPID);

			    // retrieve related master data

			    Map<String, IxRevisionGraphMaster> mapId2graphMaster = xRevisionGraphFactory.getIxRevisionGraphFactory(context).retrieveGraphMasters(context,setXContainerPID);
			    IxRevisionGraphMaster graphMaster = null;

			    // After the loop, graphMaster holds the value of the last key iterated, and it
			    // stays null when the map is empty.
			    for (Iterator<String> iterator = mapId2graphMaster.keySet().iterator(); iterator.hasNext();) {
				String pid = iterator.next();
				graphMaster = mapId2graphMaster.get(pid);
			    }

			    if ( graphMaster == null )
			    {
				ConfigTrace.Trace(COMPONENT, "More than one reference was using this graph, delete is not allowed, error getting the graph master");
				result = 1;
				// This continue moves on in the graph loop, not the element loop, and result stays
				// 1.
				continue;
			    }
			    
			    Map<String, IxRevisionGraphElement> mapxRevisions = graphMaster.getAllxRevisions(context);

			    // A graph that still holds at most one xRevision keeps its element; for example,
			    // two references and one element give size 1 and a refusal.
			    if ( mapxRevisions.size() <= 1 )
			    {
				ConfigTrace.Trace(COMPONENT, "More than one reference was using this graph with one single element, delete is not allowed");
				
				String messageError = EnoviaResourceBundle.getProperty(context,
					STRING_RESOURCE_NAME, context.getLocale(),
					"Error.xRevision.DeleteOneSingleElement");
				
				MqlUtil.mqlCommand(context, "notice $1", new String[] {
		                    messageError });
				
				result = 1;
		                continue;
			    }
			    
			    // Compares the graph's first xRevision with the element; the first one cannot be
			    // deleted while several references share the graph.
			    String firstPID = graphMaster.getFirstxRevision(context).getPhysicalID();
			    
			    if ( firstPID != null && firstPID.equals(elemPID) )
			    {
				ConfigTrace.Trace(COMPONENT, "More than one reference was using this graph, delete of the first element is not allowed");
				
				String messageError = EnoviaResourceBundle.getProperty(context,
					STRING_RESOURCE_NAME, context.getLocale(),
					"Error.xRevision.DeleteFirstElement");
				
				MqlUtil.mqlCommand(context, "notice $1", new String[] {
		                    messageError });
				
				result = 1;
		                continue;
			    }
			    
		            ConfigTrace.Trace(COMPONENT, "More than one reference was using this graph, delete of an element is allowed");

		            // Reaching this point leaves result untouched, so deletion is allowed unless
		            // an earlier check set it to 1.
		            continue;   // delete is allowed
			}
		    }
		}
	    }
	}
	catch (Exception e) 
	{
	    ConfigTrace.Trace(COMPONENT, "exception : " + e);
	    // Any failure during the check, including one from deleteBus in the zero-reference case,
	    // refuses the deletion.
	    result = 1;
	}

	ConfigTrace.Trace(COMPONENT, "result : " + result);
	ConfigTrace.TraceOut(COMPONENT);
	
	return result;
    }
    
    /**
     * Removes the object with this physical id only if it exists, so an id already gone is skipped
     * without error; a failure is traced and rethrown to the caller.
     */
    private void deleteBus(Context context, String objectPID) throws Exception 
    {
	ConfigTrace.TraceIn(COMPONENT, "deleteBus");
	ConfigTrace.Trace(COMPONENT, "Trying to delete : " + objectPID);
	
	BusinessObject busObject = new BusinessObject(objectPID);
	
	try 
	{
	    if ( busObject.exists(context) )
	    {
		busObject.remove(context);
	    }
	}
	catch (Exception e) 
	{
	    ConfigTrace.Trace(COMPONENT, "objectPID : " + objectPID);
	    ConfigTrace.Trace(COMPONENT, "Exception : " + e);
	    // Closes the trace block before rethrowing so that TraceIn and TraceOut stay paired.
	    ConfigTrace.TraceOut(COMPONENT);
	    throw e;
	}

	ConfigTrace.Trace(COMPONENT, "Object " + objectPID + " is deleted");
	ConfigTrace.TraceOut(COMPONENT);
    }
}
