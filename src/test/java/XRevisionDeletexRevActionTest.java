/*
 * Runs computexRevDeleteAction on a Part, an empty id and a missing id, then checks its result
 * code and the trace it writes to standard error.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class XRevisionDeletexRevActionTest extends TriggerTestBase
{
    @Test
    void computexRevDeleteActionTracesTheObjectAndLetsTheDeleteGoOn() throws Exception
    {
        mql("add bus Part Bolt A physicalid P1");

        assertEquals(0, exec("xRevisionDeletexRevAction", "computexRevDeleteAction", "P1"));
        // The trace is also passed as the assertion message, so a failure shows what was written.
        assertTrue(trace().contains("object : P1 (Part Bolt A)"), trace());
    }

    @Test
    void computexRevDeleteActionBlocksOnlyAnEmptyId() throws Exception
    {
        assertEquals(1, exec("xRevisionDeletexRevAction", "computexRevDeleteAction", ""));
        // a failing select is only traced
        assertEquals(0, exec("xRevisionDeletexRevAction", "computexRevDeleteAction", "missing"));
    }
}
