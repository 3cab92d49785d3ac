/*
 * Drives the app by hand inside Robolectric, at a fixed 360x640 dp screen. It starts the server
 * and prints what startServer returns, then opens LaunchActivity in a Screen. It reads one command
 * per line from the file named by the "commands" system property, or from the terminal. Each
 * command is applied to that Screen, and the screen is printed again after every line.
 */
package kz.fentabex.egov.mgov;

import java.io.BufferedReader;
import java.io.FileReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import kz.fentabex.egov.mgov.activity.LaunchActivity;

/** README's start command: launches the app against the stand-in server and runs typed commands (see README). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {
    @Test
    public void run() throws Exception {
        BufferedReader in = new BufferedReader(new FileReader(System.getProperty("commands", "/dev/tty")));
        System.out.println("stand-in server: " + Screen.startServer());
        Screen screen = new Screen(LaunchActivity.class, null);
        System.out.print(screen.show());
        for (String line; (line = in.readLine()) != null; ) {
            // A limit of 3 keeps spaces in the typed text, e.g. "type name John Smith" gives
            // ["type", "name", "John Smith"].
            String[] w = line.trim().split(" ", 3);
            if (w[0].isEmpty() || w[0].startsWith("#")) continue;
            System.out.println("> " + line.trim());
            try {
                switch (w[0]) {
                    case "type": screen.type(w[1], w.length > 2 ? w[2] : ""); break;
                    // substring(6) drops "click " so an ID or text with spaces is passed whole; a
                    // bare "click" throws and is reported below.
                    case "click": screen.click(line.trim().substring(6)); break;
                    case "back": screen.back(); break;
                    case "wait": screen.settle(); break;
                    case "shot": screen.shot(w[1]); break;
                    // Nothing to do here because the screen is printed after every command anyway.
                    case "show": break;
                    case "scroll": screen.scroll(line.trim().substring(7)); break;
                    case "pick": screen.pick(line.trim().substring(5)); break;
                    case "date": screen.date(w[1]); break;
                    case "submit": screen.submit(line.trim().substring(6)); break;
                    case "push": screen.push(line.trim().substring(5)); break;
                    default: System.out.println("commands: show, type ID TEXT, click ID-or-text, back, wait, shot FILE.png, scroll ID-or-text, pick FILE, date YYYY-MM-DD, submit [FIELD=VALUE...], push TITLE | MESSAGE");
                }
            } catch (Throwable e) {
                // Any failure, including assertion errors, is printed and the loop goes on to the
                // next command.
                System.out.println("! " + e);
            }
            System.out.print(screen.show());
        }
    }
}
