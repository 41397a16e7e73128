/*
 * Covers the windows that need no account: Help, About, the donate links, the registration dialog,
 * and the saved position and size of windows. Setup registers a shell script as the desktop's
 * default handler for http and mailto links, and the script appends each link it receives to a log
 * file, so a test waits for a line in that log to learn which link the program opened. The
 * first-setup dialog that opens on an empty home is closed, and all tests share the main stage.
 */
package d2e;

import static d2e.FxHelper.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javafx.event.Event;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import somepackage.someClass;
import somepackage.someDialog;

/**
 * Help, About, Donate, registration and the geometry of the program's windows, with no account.
 */
public class WindowsTest {

    static Stage main;
    static File browserLog;

    @BeforeAll
    public static void start() throws Exception {
        startClean();
        // the desktop's browser and mail program: a handler that records what it is handed
        File home = new File(System.getProperty("user.home"));
        browserLog = new File(home, "browser.log");
        File record = new File(home, "record.sh");
        // The script appends its first argument, the link, as one line of browser.log.
        Files.writeString(record.toPath(), "#!/bin/sh\necho \"$1\" >> " + browserLog.getAbsolutePath() + "\n");
        record.setExecutable(true);
        new File(home, ".local/share/applications").mkdirs();
        // The desktop entry passes the link as %u to the script and claims the http and mailto
        // schemes.
        Files.writeString(new File(home, ".local/share/applications/record.desktop").toPath(),
                "[Desktop Entry]\nType=Application\nName=Record\nExec=" + record.getAbsolutePath()
                        + " %u\nMimeType=x-scheme-handler/http;x-scheme-handler/mailto;\n");
        new File(home, ".config").mkdirs();
        // mimeapps.list makes that entry the default for both schemes.
        Files.writeString(new File(home, ".config/mimeapps.list").toPath(), "[Default Applications]\n"
                + "x-scheme-handler/http=record.desktop\nx-scheme-handler/mailto=record.desktop\n");
        main = startProgram();
        // With no account the first-setup dialog opens on start; it is closed so it does not cover
        // the main window.
        run(() -> stage("Adding new account").close());
    }

    static void waitForBrowser(String url) {
        // Passes once the log exists and has the exact link as one of its lines.
        waitUntil("browser got " + url, () -> browserLog.exists()
                && Files.readAllLines(browserLog.toPath()).contains(url));
    }

    @Test
    public void helpShowsSectionsWithImages() {
        run(() -> menuItem(main, "Help", "Help Contents").fire());
        Stage help = stage("Help");
        List<String> labels = onFx(() -> all(help, Label.class).stream().map(Label::getText).toList());
        assertTrue(labels.containsAll(List.of("Adding and removing accounts", "Setting up your account",
                "Creating discussions", "Working with discussions")));
        // Counts image views whose image loaded without error; eight are expected.
        assertEquals(8, onFx(() -> all(help, ImageView.class).stream()
                .filter(i -> i.getImage() != null && !i.getImage().isError()).count()));
        run(help::close);
    }

    @Test
    public void aboutShowsVersionMailLinkAndDonate() throws Exception {
        run(() -> menuItem(main, "Help", "About").fire());
        Stage about = stage("About the program");
        assertNotNull(onFx(() -> find(about, Label.class, "Discusionus, version 1.0")));
        assertNotNull(onFx(() -> find(about, Label.class, "\u00A92026 Discusionus")));
        run(() -> find(about, Hyperlink.class, "support@mail-client.example").fire());
        waitForBrowser("mailto:support@mail-client.example");
        // Donate closes the About window and opens the donate link.
        run(() -> click(find(about, Button.class, "Donate!")));
        assertFalse(onFx(() -> about.isShowing()));
        waitForBrowser("http://donate-page.example");

        // The log is deleted between checks, since waitForBrowser looks for the line anywhere in
        // the file and would pass on the earlier one.
        Files.delete(browserLog.toPath());
        run(() -> menuItem(main, "Help", "Donate!").fire());
        waitForBrowser("http://donate-page.example");
        Files.delete(browserLog.toPath());
        run(() -> find(main, Hyperlink.class, "Donate!").fire());
        waitForBrowser("http://donate-page.example");
    }

    @Test
    public void windowsReopenWhereTheyWereClosed() {
        for (String[] w : new String[][] { { "Help", "Help Contents" }, { "Settings", "Settings" } }) {
            // Help is under the Help menu and Settings under Options.
            run(() -> menuItem(main, w[0].equals("Help") ? "Help" : "Options", w[1]).fire());
            Stage first = stage(w[0]);
            run(() -> {
                first.setX(111);
                first.setY(122);
                first.setWidth(533);
                first.setHeight(344);
                // Stage.close does not fire a close request, so one is fired by hand to run what
                // the window does on a user's close before it is closed.
                Event.fireEvent(first, new WindowEvent(first, WindowEvent.WINDOW_CLOSE_REQUEST));
                first.close();
            });
            run(() -> menuItem(main, w[0].equals("Help") ? "Help" : "Options", w[1]).fire());
            Stage again = stage(w[0]);
            // The reopened window must have the geometry set before closing; the window title
            // serves as the failure message.
            assertEquals(List.of(111.0, 122.0, 533.0, 344.0), onFx(() -> List.of(again.getX(), again.getY(),
                    again.getWidth(), again.getHeight())), w[0]);
            run(again::close);
        }
    }

    @Test
    public void registrationRefusesAMadeUpCode() {
        // The dialog is built on the FX thread with the main stage as owner.
        someDialog dialog = onFx(() -> new someDialog(main, null));
        run(() -> {
            List<TextField> fields = all(dialog, TextField.class);
            fields.get(0).setText("Ann");
            fields.get(1).setText("ann@localhost");
            // A made-up code must be refused with a message, leave the dialog open and leave
            // isSomeVersion false.
            all(dialog, TextArea.class).get(0).setText("0123456789abcdef");
            click(find(dialog, Button.class, "Register"));
        });
        assertNotNull(onFx(() -> find(dialog, Label.class, "Incorrect registration code")));
        assertTrue(onFx(() -> dialog.isShowing()));
        assertFalse(someClass.INSTANCE.isSomeVersion());
        run(dialog::close);
    }
}
