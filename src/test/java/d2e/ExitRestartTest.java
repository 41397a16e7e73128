/*
 * Checks that what File > Exit saves is restored on the next start. A second JVM runs ExitRun
 * against the same home and preferences root, and must end with status 0. This JVM then starts the
 * program and compares the window geometry, the selected account and the folder shown with what
 * ExitRun set.
 */
package d2e;

import static d2e.FxHelper.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.SplitPane;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

/**
 * File > Exit in one run of the program, then the next start.
 */
public class ExitRestartTest {

    @Test
    public void nextStartRestoresGeometryAccountAndFolder() throws Exception {
        startClean();
        writeAccount("alice@localhost", "3999");
        writeAccount("bob@localhost", "3999");
        // The child JVM gets the same class path, user.home and preferences root, so it saves
        // where this JVM reads.
        Process run = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), "-Duser.home=" + System.getProperty("user.home"),
                "-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot"), "d2e.ExitRun")
                .inheritIO().start();
        // Waits up to two minutes; exit status 0 shows that Exit ended the child run.
        assertTrue(run.waitFor(120, TimeUnit.SECONDS));
        assertEquals(0, run.exitValue());

        Stage main = startProgram();
        // the display answers the first showing with the scene's size; the stored one follows it
        waitUntil("geometry restored", () -> List.of(40.0, 50.0, 700.0, 500.0)
                .equals(List.of(main.getX(), main.getY(), main.getWidth(), main.getHeight())));
        assertEquals("bob@localhost", AccountsManage.getInstance().getSelectedAccount());
        // Bob's Incoming folder is selected in the tree, and that folder's view fills the second
        // item of the split pane.
        assertEquals("Incoming", onFx(() -> accountTree(main).getSelectionModel().getSelectedItem().getValue().getName()));
        assertEquals("bob@localhost", onFx(() -> accountTree(main).getSelectionModel().getSelectedItem().getParent()
                .getValue().getName()));
        assertSame(AccountModels.getModels("bob@localhost").getIncoming(), onFx(() -> ((BorderPane) ((SplitPane) main
                .getScene().getRoot().lookup(".split-pane")).getItems().get(1)).getCenter()));
    }
}
