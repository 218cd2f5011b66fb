/*
 * Starts a local backend unless dlv.server.url already names one, then runs the app under
 * Robolectric as one JUnit test so the Android classes work on a plain JVM. main publishes the
 * backend URL as a system property before that test runs. Session then reads commands from
 * standard input one at a time and prints the screen after each. The traces of any failures are
 * printed, and they set the exit code.
 */
package com.telneza.dlvmanager.start;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import stubs.backend.DlvServer;

/**
 * The start: runs the stand-in backend on a free port of 127.0.0.1 (or uses -Ddlv.server.url),
 * launches WelcomeActivity under Robolectric, prints what the screen shows, and then reads commands
 * from standard input (see README), printing the screen after each.
 */
public class AppStart {

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (System.getProperty("dlv.server.url") == null) {
            DlvServer server = new DlvServer(new File("stubs/backend/data"));
            // Port 0 asks the system for any free port, so url() is read only after start.
            server.start(0);
            System.setProperty("dlv.server.url", server.url());
        }
        System.out.println("backend: " + System.getProperty("dlv.server.url"));
        // Runs Session in this same JVM, so it sees the property set above.
        Result r = JUnitCore.runClasses(Session.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // Exits with 1 when any failure was recorded and with 0 otherwise.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            AppDriver app = new AppDriver().start();
            Commands commands = new Commands(app);
            System.out.print(app.screen());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            // Reading ends at end of input, and quit ends it early; blank lines and lines starting
            // with # are skipped without echo.
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.equals("quit")) break;
                System.out.println("> " + line);
                try {
                    commands.run(line);
                } catch (Exception e) {
                    System.out.println("! " + e);
                }
                System.out.print(app.screen());
            }
        }
    }
}
