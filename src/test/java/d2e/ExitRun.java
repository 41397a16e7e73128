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
        // the window settles at its first size before the user resizes it; the display's late
        // answer to that first size would otherwise undo the resize
        Thread.sleep(1500);
        run(() -> {
            main.setX(40);
            main.setY(50);
            main.setWidth(700);
            main.setHeight(500);
        });
        run(() -> menuItem(main, "File", "Exit").fire());
    }
}
