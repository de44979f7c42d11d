/*
 * Tests three programs that run when objects of a revision graph are deleted.
 * computexRevDeleteImpact is given an element, while computeDeleteImpact and computeDeleteAction
 * are given a master. Each test builds masters, their references and their elements through the
 * base helpers, sometimes sets the user context, then checks the result code, the notices and
 * which objects still exist. Shared graphs, Frozen elements and the collaborative space of the
 * user each lead to a refusal with its own notice.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The three delete triggers around a revision graph. */
class XRevisionDeleteTriggersTest extends TriggerTestBase
{
    /**
     * Each helper wraps exec with one trigger's program and method and passes a single id.
     */
    private int computexRevDeleteImpact(String element) throws Exception
    {
        return exec("xRevisionDeletexRevPropagation", "computexRevDeleteImpact", element);
    }

    private int computeDeleteImpact(String master) throws Exception
    {
        return exec("xRevisionDeletePropagation", "computeDeleteImpact", master);
    }

    private int computeDeleteAction(String master) throws Exception
    {
        return exec("xRevisionDeleteAction", "computeDeleteAction", master);
    }

    @Test
    void computexRevDeleteImpactDeletesTheGraphAndItsOnlyReference() throws Exception
    {
        master("G", "R");
        element("E", "G", "In Work", null);

        // E is the only element and R the only reference, so G and R are expected to be gone
        // (selecting them throws), and E is left with no RevToMaster link.
        assertEquals(0, computexRevDeleteImpact("E"));
        assertThrows(Exception.class, () -> select("G", "id"));
        assertThrows(Exception.class, () -> select("R", "id"));
        assertEquals("FALSE", select("E", "from[RevToMaster]"));
    }

    @Test
    void computexRevDeleteImpactRefusesAFrozenElementAndDeletesAnUnusedGraph() throws Exception
    {
        master("G");
        element("F", "G", "Frozen", null);
        element("E", "G", "In Work", "F");

        // F is Frozen, so deleting it is refused with a notice and G stays.
        assertEquals(1, computexRevDeleteImpact("F"));
        assertTrue(notices().contains("in Frozen, Release or Obsolete cannot be deleted"));
        assertTrue(exists("G"));

        // G has no reference, so deleting the In Work E is expected to remove G, although F is
        // still an element of it. An empty id gives 1.
        assertEquals(0, computexRevDeleteImpact("E"));
        assertFalse(exists("G"));
        assertEquals(1, computexRevDeleteImpact(""));
    }

    @Test
    void computexRevDeleteImpactOnASharedGraphKeepsItsFirstAndOnlyElements() throws Exception
    {
        // S is used by two references, so deleting its only element is refused.
        master("S", "R1", "R2");
        element("ONLY", "S", "In Work", null);
        assertEquals(1, computexRevDeleteImpact("ONLY"));
        assertTrue(notices().contains("only element"));

        master("G", "R3", "R4");
        element("FIRST", "G", "In Work", null);
        element("NEXT", "G", "In Work", "FIRST");
        // In a shared graph the root FIRST is refused too, even though NEXT follows it.
        assertEquals(1, computexRevDeleteImpact("FIRST"));
        assertTrue(notices().contains("first element"));
        // NEXT is neither the first element nor the only one, so it goes without a notice, and G
        // keeps both references.
        assertEquals(0, computexRevDeleteImpact("NEXT"));
        assertEquals("", notices());
        assertTrue(exists("G") && exists("R3") && exists("R4"));
    }

    @Test
    void computeDeleteImpactLetsAContextOfItsOwnCollabSpaceGo() throws Exception
    {
        master("G", "R");
        // G has a primary link to R, and its Frozen element is in project Alpha. The user's role
        // ends in Alpha, so deleting G is let through silently.
        mql("add connection xRevisionPrimary from G to R");
        element("E", "G", "Frozen", null, "Alpha");
        mql("set context user Jane role Leader.Company.Alpha");

        assertEquals(0, computeDeleteImpact("G"));
        assertEquals("", notices());
    }

    @Test
    void computeDeleteImpactRefusesAnAdvancedElementOfAnotherCollabSpace() throws Exception
    {
        master("G", "R1", "R2");
        mql("add connection xRevisionPrimary from G to R1");
        element("E", "G", "Frozen", null, "Alpha");
        // a collab space whose name only holds the user's is another one, as is that of a user with no role
        mql("set context user Jane role Leader.Company.Alph");
        assertEquals(1, computeDeleteImpact("G"));
        assertTrue(notices().contains("another collaborative space"));
        mql("set context user Jane");
        assertEquals(1, computeDeleteImpact("G"));

        master("W", "R3", "R4");
        mql("add connection xRevisionPrimary from W to R3");
        element("E2", "W", "In Work", null, "Alpha");
        // An In Work element of Alpha does not block the delete, even for the user left with no
        // role. An empty id gives 1.
        assertEquals(0, computeDeleteImpact("W"));
        assertEquals(1, computeDeleteImpact(""));
    }

    @Test
    void computeDeleteImpactWithoutPrimaryLinkRefusesPrimaryDeletes() throws Exception
    {
        // Without a primary link, a master used by two references is refused.
        master("S", "R1", "R2");
        element("E", "S", "In Work", null);
        assertEquals(1, computeDeleteImpact("S"));
        assertTrue(notices().contains("primary reference of an xRevision graph shared"));

        // With one reference, G is let through while it has one element and refused once E2 makes
        // two.
        master("G", "R3");
        element("E1", "G", "In Work", null);
        assertEquals(0, computeDeleteImpact("G"));
        element("E2", "G", "In Work", "E1");
        assertEquals(1, computeDeleteImpact("G"));
        assertTrue(notices().contains("holds several elements"));
    }

    @Test
    void computeDeleteActionDeletesAGraphNoReferenceUses() throws Exception
    {
        // No reference uses G, so the action is expected to delete it together with both elements,
        // the Frozen one included.
        master("G");
        element("E1", "G", "Frozen", null);
        element("E2", "G", "In Work", "E1");

        assertEquals(0, computeDeleteAction("G"));
        assertFalse(exists("G") || exists("E1") || exists("E2"));
    }

    @Test
    void computeDeleteActionSetsTheFirstReferenceAsNewPrimary() throws Exception
    {
        // G has two references and no primary link. The action links G to R1, the first reference
        // passed to master(), sets Jane as the link's owner and sets the Title to R1.
        master("G", "R1", "R2");
        mql("set context user Jane");

        assertEquals(0, computeDeleteAction("G"));
        assertEquals("R1|Jane", mql("print bus G select from[xRevisionPrimary].to.name from[xRevisionPrimary].owner dump |"));
        assertEquals("R1", select("G", "attribute[Title]"));

        // with a primary link left, nothing changes
        assertEquals(0, computeDeleteAction("G"));
        assertEquals("R1", select("G", "from[xRevisionPrimary].to.name"));
    }

    @Test
    void computeDeleteActionReportsAFailure() throws Exception
    {
        // An id that names nothing gives 1 and the failure notice. An empty id gives 1 with no
        // notice.
        assertEquals(1, computeDeleteAction("missing"));
        assertTrue(notices().contains("could not be deleted"));
        assertEquals(1, computeDeleteAction(""));
        assertEquals("", notices());
    }
}
