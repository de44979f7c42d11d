/*
 * Tests updateEvolxRevisionNodeIndex, which is given one argument that holds a parent's id and a
 * new element's id. It is expected to put the new element under E2 in G, with the next node index,
 * E2's filter extended by that index and E2's allocation. The AutoPromoteFirstMinorRev system
 * property turns on one extra promotion.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class XRevisionEvolutionNodeIndexTest extends TriggerTestBase
{
    /**
     * System properties outlive a test within the JVM, so the promote setting would otherwise leak
     * into tests run later.
     */
    @AfterEach
    void clearSetting()
    {
        System.clearProperty("AutoPromoteFirstMinorRev");
    }

    private void graphWithParent() throws Exception
    {
        // E1 is the root with index 1, and E2 is its child with index 2. E2's filter 1,2 and its
        // released allocation MV are what the new element should inherit.
        master("G");
        element("E1", "G", "Frozen", null);
        element("E2", "G", "Frozen", "E1");
        mql("mod bus E1 NodeIndex 1 PrecomputedFilter 1");
        mql("mod bus E2 NodeIndex 2 PrecomputedFilter 1,2");
        mql("add bus Model MV A physicalid MV current Release");
        mql("add connection xRevisionAllocation from E2 to MV");
    }

    @Test
    void updateEvolxRevisionNodeIndexPlacesTheNewRevisionUnderItsParent() throws Exception
    {
        graphWithParent();
        element("NEW", null, "Private", null);

        assertEquals(0, exec("xRevisionEvolutionNodeIndex", "updateEvolxRevisionNodeIndex", "BE2;BNEW"));
        // NEW is expected under E2 in G with index 3 (the highest, 2, plus one) and filter 1,2,3
        // (E2's filter plus 3). It should also have MV allocated and still be Private.
        assertEquals("G|E2|3|1,2,3|MV|Private", mql("print bus NEW select from[RevToMaster].to.name to[xRevisionEvolution].from.name"
            + " attribute[NodeIndex] attribute[PrecomputedFilter] from[xRevisionAllocation].to.name current dump |"));
        // An empty argument gives 1.
        assertEquals(1, exec("xRevisionEvolutionNodeIndex", "updateEvolxRevisionNodeIndex", ""));
    }

    @Test
    void updateEvolxRevisionNodeIndexPromotesOnceWhenTheSettingSaysSo() throws Exception
    {
        System.setProperty("AutoPromoteFirstMinorRev", "EnableAutoPromoteFirstMinorRevAbility");
        graphWithParent();
        element("NEW", null, "Private", null);
        element("WORK", null, "In Work", null);

        assertEquals(0, exec("xRevisionEvolutionNodeIndex", "updateEvolxRevisionNodeIndex", "BE2;BNEW"));
        assertEquals(0, exec("xRevisionEvolutionNodeIndex", "updateEvolxRevisionNodeIndex", "BE2;BWORK"));
        // With the setting on, NEW moves from Private to In Work, while WORK, which was already In
        // Work, stays there.
        assertEquals("In Work|In Work", select("NEW", "current") + "|" + select("WORK", "current"));
    }
}
