import com.matrixone.apps.domain.util.MqlUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import matrix.db.BusinessObject;
import matrix.db.Context;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** Runs the triggers as the console does, through MqlUtil on a fresh in-memory database per test. */
abstract class TriggerTestBase
{
    protected Context context;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();
    private PrintStream stdout;
    private PrintStream stderr;

    @BeforeEach
    void openDatabase()
    {
        context = new Context();
        stdout = System.out;
        stderr = System.err;
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
    }

    @AfterEach
    void restoreStreams()
    {
        System.setOut(stdout);
        System.setErr(stderr);
    }

    protected String mql(String command, String... params) throws Exception
    {
        return MqlUtil.mqlCommand(context, command, params);
    }

    /** exec prog PROGRAM -method METHOD ARGS..., each argument passed as one word. */
    protected int exec(String program, String method, String... args) throws Exception
    {
        StringBuilder command = new StringBuilder("exec prog " + program + " -method " + method);
        for (int i = 1; i <= args.length; i++)
            command.append(" $").append(i);
        return Integer.parseInt(mql(command.toString(), args));
    }

    /** What the notices printed since the last call. */
    protected String notices()
    {
        String text = out.toString();
        out.reset();
        return text;
    }

    protected String trace()
    {
        return err.toString();
    }

    protected String select(String id, String select) throws Exception
    {
        return mql("print bus $1 select $2 dump $3", id, select, "|");
    }

    protected boolean exists(String id)
    {
        return new BusinessObject(id).exists(context);
    }

    /** A graph master used by the given references. */
    protected void master(String pid, String... references) throws Exception
    {
        mql("add bus xRevisionMaster $1 1 physicalid $1", pid);
        for (String reference : references)
        {
            mql("add bus Reference $1 1 physicalid $1", reference);
            mql("add connection xRevisionContext from $1 to $2", reference, pid);
        }
    }

    protected void element(String pid, String master, String state, String parent) throws Exception
    {
        element(pid, master, state, parent, "");
    }

    /** An element of the master's graph in that state and project, under the parent when one is given. */
    protected void element(String pid, String master, String state, String parent, String project) throws Exception
    {
        mql("add bus xRevisionElement $1 $1 physicalid $1 current $2 project $3", pid, state, project);
        if (master != null)
            mql("add connection RevToMaster from $1 to $2", pid, master);
        if (parent != null)
            mql("add connection xRevisionEvolution from $1 to $2", parent, pid);
    }
}
