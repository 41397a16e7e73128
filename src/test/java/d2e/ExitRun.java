package d2e;

import static d2e.FxHelper.*;

import javafx.stage.Stage;

/**
 * One run of the program in a JVM of its own for ExitRestartTest: the user opens bob's Incoming
 * folder, moves and sizes the window, and chooses File > Exit, which ends this JVM with status 0.
 */
public class ExitRun {

    public static void main(String[] args) throws InterruptedException {
        startFx();
        Stage main = startProgram();
        openFolder(main, "bob@localhost", "Incoming");
        run(() -> {
            main.setX(40);
            main.setY(50);
            main.setWidth(700);
            main.setHeight(500);
        });
        // the display answers each step of the move and resize in turn, and an answer with the old
        // size resets the stage's size for a moment: Exit comes once the window has settled
        Thread.sleep(1000);
        waitUntil("resized", () -> main.getWidth() == 700 && main.getHeight() == 500);
        run(() -> menuItem(main, "File", "Exit").fire());
    }
}
