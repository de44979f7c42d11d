/*
 * Checks the xRevisionChangeStatus program's methods on small revision graphs built with the base
 * class helpers. Each test runs one method through exec, then reads back its result code, the
 * notices it printed and, for the FCB tests, the master's interface and attribute. A result of 1
 * goes with every refusal these tests expect, usually with a notice naming the reason. Each test
 * opens a new Context, so ids such as G and E are reused from test to test.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The promote and demote checks and the frozen filter of xRevision elements. */
class XRevisionChangeStatusTest extends TriggerTestBase
{
    /**
     * Passes each argument as its own $n parameter and returns the program's output parsed as an
     * int.
     */
    private int check(String method, String... args) throws Exception
    {
        return exec("xRevisionChangeStatus", method, args);
    }

    @Test
    void updateFrozenFCBAddsAndRemovesTheRevisionOnTheMaster() throws Exception
    {
        master("G");
        element("E", "G", "Frozen", null);
        // Seeds the master's list with two ids, so the test can see E appended after them and
        // later removed without disturbing A and B.
        mql("mod bus G FrozenxRevisionFCB A,B");

        assertEquals(0, check("updateFrozenFCB", "E", "ADD"));
        // ADD is expected to also give G the MasterGraph interface; the two selects are joined
        // with | so that one assertion covers both.
        assertEquals("TRUE|A,B,E", select("G", "interface[MasterGraph]") + "|" + select("G", "attribute[FrozenxRevisionFCB]"));
        assertEquals(0, check("updateFrozenFCB", "E", "REMOVE"));
        assertEquals("A,B", select("G", "attribute[FrozenxRevisionFCB]"));
    }

    @Test
    void updateFrozenFCBNeedsTheOperationAndIgnoresAnElementWithoutMaster() throws Exception
    {
        master("G");
        element("E", "G", "Frozen", null);
        // Without the operation argument, or with an empty one, the method gives 1.
        assertEquals(1, check("updateFrozenFCB", "E"));
        assertEquals(1, check("updateFrozenFCB", "E", ""));

        // LONE has no RevToMaster link, so ADD gives 0 yet leaves G alone: no interface and an
        // empty attribute, since this test never set it.
        element("LONE", null, "Frozen", null);
        assertEquals(0, check("updateFrozenFCB", "LONE", "ADD"));
        assertEquals("FALSE|", select("G", "interface[MasterGraph]") + "|" + select("G", "attribute[FrozenxRevisionFCB]"));
    }

    @Test
    void checkParentNotInFrozenRefusesAParentStillInWork() throws Exception
    {
        master("G");
        element("P", "G", "In Work", null);
        element("C", "G", "In Work", "P");

        // C's parent P is still In Work, so the check on C is refused with a notice.
        assertEquals(1, check("checkParentNotInFrozen", "C"));
        assertTrue(notices().contains("parent is in Preliminary or In Work"));
    }

    @Test
    void checkParentNotInFrozenLetsAFrozenParentOrARootGoButNotAnElementOutsideAGraph() throws Exception
    {
        master("G");
        element("P", "G", "Frozen", null);
        element("C", "G", "In Work", "P");
        element("LONE", null, "In Work", null);

        // C passes because its parent is Frozen, and P passes as a root with no parent. LONE fails
        // because it has no master, and none of the three prints a notice.
        assertEquals(0, check("checkParentNotInFrozen", "C"));
        assertEquals(0, check("checkParentNotInFrozen", "P"));
        assertEquals(1, check("checkParentNotInFrozen", "LONE"));
        assertEquals("", notices());
    }

    @Test
    void checkAllocatedMVAlreadyReleasedNeedsASingleReleasedAllocation() throws Exception
    {
        master("G");
        element("E", "G", "Frozen", null);
        // An element with no allocation passes.
        assertEquals(0, check("checkAllocatedMVAlreadyReleased", "E"));

        mql("add bus Model MV1 A physicalid MV1 current Release");
        mql("add connection xRevisionAllocation from E to MV1");
        // A single allocation in Release passes.
        assertEquals(0, check("checkAllocatedMVAlreadyReleased", "E"));

        element("W", "G", "Frozen", null);
        // The state holds a space, so it goes in as a $1 parameter rather than inside the command
        // text.
        mql("add bus Model MV2 A physicalid MV2 current $1", "In Work");
        mql("add connection xRevisionAllocation from W to MV2");
        // W's only allocation, MV2, is In Work, so W fails and a notice is printed.
        assertEquals(1, check("checkAllocatedMVAlreadyReleased", "W"));
        assertTrue(notices().contains("allocated object is not in Release"));

        // E now has two allocations, one of them released. It fails, and no notice is printed.
        mql("add connection xRevisionAllocation from E to MV2");
        assertEquals(1, check("checkAllocatedMVAlreadyReleased", "E"));
        assertEquals("", notices());
    }

    @Test
    void checkIncompleteChangesRefusesAnIncompleteChange() throws Exception
    {
        master("G");
        element("E", "G", "In Work", null);
        // A Complete change action linked to E through ChangeItem does not block it.
        mql("add bus ChangeAction CA1 1 physicalid CA1 current Complete");
        mql("add connection ChangeItem from CA1 to E");
        assertEquals(0, check("checkIncompleteChanges", "E"));

        mql("add bus ChangeAction CA2 1 physicalid CA2 current $1", "In Work");
        mql("add connection ChangeItem from CA2 to E");
        // A second change action, still In Work, makes the check fail with a notice.
        assertEquals(1, check("checkIncompleteChanges", "E"));
        assertTrue(notices().contains("change that includes it is not complete"));
        // checkXRevisionNotInChangeAction is expected to refuse E as well once an incomplete
        // change holds it.
        assertEquals(1, check("checkXRevisionNotInChangeAction", "E"));
    }

    @Test
    void checkIncompleteChangesLetsAnElementWithoutChangeGoButNotOneWithoutMaster() throws Exception
    {
        master("G");
        element("E", "G", "In Work", null);
        element("LONE", null, "In Work", null);

        // With no change action linked, E passes.
        assertEquals(0, check("checkXRevisionNotInChangeAction", "E"));
        // LONE fails because it belongs to no graph.
        assertEquals(1, check("checkIncompleteChanges", "LONE"));
    }

    @Test
    void checkChildInFrozenRefusesADemoteBelowAFrozenChild() throws Exception
    {
        master("G");
        element("P", "G", "Frozen", null);
        // A Frozen parent with no children passes.
        assertEquals(0, check("checkChildInFrozen", "P"));

        element("C1", "G", "In Work", "P");
        element("C2", "G", "Preliminary", "P");
        // Children in In Work and Preliminary do not block P.
        assertEquals(0, check("checkChildInFrozen", "P"));

        element("C3", "G", "Release", "P");
        // One child in Release is enough to refuse P.
        assertEquals(1, check("checkChildInFrozen", "P"));
        assertTrue(notices().contains("children is in Frozen or later"));
    }
}
