// Stand-in server (not the Bukkit API): the console program. It starts a server in ./run, reads console lines
// (see the console table in README.md) from standard input, executes each on the main thread, and exits on "stop" or at the
// end of the input. Piped input is echoed as "> <line>" so that a run reads as a transcript.
package standin;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

public final class Console {

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        StandInServer server = StandInServer.start(new java.io.File(args.length > 0 ? args[0] : "run"));
        boolean echo = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (echo) {
                server.print("> " + line);
            }
            server.run(line);
            if (line.equals("stop")) {
                break;
            }
        }
        server.stop();
        System.exit(0);
    }
}
