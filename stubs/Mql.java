// Stand-in of the PLM server's command console: runs scripts of commands on one in-memory database.
import com.matrixone.apps.domain.util.MqlUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

import matrix.db.Context;

public class Mql
{
    /** Runs each file named (standard input when none), one command a line; exits 1 when one failed. */
    public static void main(String[] args) throws Exception
    {
        Context context = new Context();
        boolean failed = false;
        for (int f = 0; f < Math.max(1, args.length); f++)
        {
            BufferedReader reader = new BufferedReader(args.length == 0 ? new InputStreamReader(System.in) : new FileReader(args[f]));
            for (String line = reader.readLine(); line != null; line = reader.readLine())
            {
                line = line.trim();
                if (line.endsWith(";"))
                    line = line.substring(0, line.length() - 1).trim();
                if (line.isEmpty() || line.startsWith("#"))
                    continue;
                try
                {
                    String output = MqlUtil.mqlCommand(context, line, new String[0]);
                    if (!output.isEmpty())
                        System.out.println(output);
                }
                catch (Exception e)
                {
                    System.out.println("Error: " + (e.getMessage() != null ? e.getMessage() : e.toString()));
                    failed = true;
                }
            }
            reader.close();
        }
        System.exit(failed ? 1 : 0);
    }
}
