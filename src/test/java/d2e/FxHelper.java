package d2e;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Control;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import transport.paramInterface;

/**
 * Runs the program on the FX thread and works its windows as a user does: menus, buttons,
 * clicks. Every test class runs in its own JVM on a clean home under target/.
 */
public final class FxHelper {

    private static boolean started = false;

    /** Empties the test home (user.home) and starts the FX platform. */
    public static void startClean() throws IOException {
        Path home = new File(System.getProperty("user.home")).toPath();
        if (Files.exists(home)) {
            try (Stream<Path> walk = Files.walk(home)) {
                walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        new File(Constants.baseConfigDir).mkdirs();
        startFx();
    }

    public static void startFx() {
        if (!started) {
            Platform.startup(() -> { });
            Platform.setImplicitExit(false);
            started = true;
        }
    }

    /** Writes account.conf for an account on the local GreenMail server, as Settings does. */
    public static void writeAccount(String address, String imapPort) {
        paramInterface p = new paramInterface(address);
        p.setIncomingServer("localhost");
        p.setImapPort(imapPort);
        p.setSendServer("localhost");
        p.setSmtpPort("3025");
        p.setPassword("secret");
        p.saveToFile();
    }

    /** Starts the program as mainFrameFX.main does and waits for its main window. */
    public static Stage startProgram() {
        Stage stage = onFx(() -> {
            Stage s = new Stage();
            new mainFrameFX().start(s);
            return s;
        });
        waitUntil("main window", () -> stage.isShowing());
        return stage;
    }

    public static <T> T onFx(Callable<T> c) {
        CompletableFuture<T> f = new CompletableFuture<>();
        if (Platform.isFxApplicationThread()) {
            try {
                return c.call();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        Platform.runLater(() -> {
            try {
                f.complete(c.call());
            } catch (Throwable t) {
                f.completeExceptionally(t);
            }
        });
        try {
            return f.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void run(Runnable r) {
        onFx(() -> {
            r.run();
            return null;
        });
    }

    /** Posts r without waiting: for handlers that open a modal dialog. */
    public static void later(Runnable r) {
        Platform.runLater(r);
    }

    public static void waitUntil(String what, Callable<Boolean> cond) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            if (onFx(cond))
                return;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The showing stage whose title starts with prefix, waited for. */
    public static Stage stage(String prefix) {
        waitUntil("window " + prefix, () -> findStage(prefix) != null);
        return onFx(() -> findStage(prefix));
    }

    public static Stage findStage(String prefix) {
        for (Window w : new ArrayList<>(Window.getWindows())) {
            if (w instanceof Stage && w.isShowing() && ((Stage) w).getTitle() != null
                    && ((Stage) w).getTitle().startsWith(prefix))
                return (Stage) w;
        }
        return null;
    }

    /** The showing stage that holds a button with this text, waited for. */
    public static Stage stageWithButton(String text) {
        waitUntil("window with " + text, () -> Window.getWindows().stream()
                .anyMatch(w -> w.isShowing() && w.getScene() != null && find(w, Button.class, text) != null));
        return onFx(() -> (Stage) Window.getWindows().stream()
                .filter(w -> w.isShowing() && w.getScene() != null && find(w, Button.class, text) != null)
                .findFirst().get());
    }

    public static <T extends Node> List<T> all(Window w, Class<T> type) {
        List<T> res = new ArrayList<>();
        for (Node n : w.getScene().getRoot().lookupAll("*")) {
            if (type.isInstance(n))
                res.add(type.cast(n));
        }
        return res;
    }

    /** First node of the type, with this text when the node is Labeled and text is not null. */
    public static <T extends Node> T find(Window w, Class<T> type, String text) {
        for (T n : all(w, type)) {
            if (text == null || (n instanceof Labeled && text.equals(((Labeled) n).getText())))
                return n;
        }
        return null;
    }

    public static void click(Node n) {
        clicks(n, 1);
    }

    public static void clicks(Node n, int count) {
        Event.fireEvent(n, new MouseEvent(MouseEvent.MOUSE_CLICKED, 1, 1, 1, 1, MouseButton.PRIMARY, count,
                false, false, false, false, true, false, false, true, false, false, null));
    }

    /** Answers the open yes/no dialog. */
    public static void answer(String text) {
        Stage dialog = stageWithButton(text);
        run(() -> find(dialog, Button.class, text).fire());
    }

    public static MenuItem menuItem(Stage stage, String menu, String item) {
        return onFx(() -> {
            MenuBar bar = all(stage, MenuBar.class).get(0);
            for (Menu m : bar.getMenus()) {
                if (m.getText().equals(menu)) {
                    for (MenuItem i : m.getItems()) {
                        if (item.equals(i.getText()))
                            return i;
                    }
                }
            }
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    public static TreeView<folderItem> accountTree(Stage stage) {
        return onFx(() -> all(stage, TreeView.class).get(0));
    }

    /** The tree item of an account's folder. */
    public static TreeItem<folderItem> folder(Stage stage, String account, String folder) {
        TreeView<folderItem> tree = accountTree(stage);
        return onFx(() -> {
            for (TreeItem<folderItem> acc : tree.getRoot().getChildren()) {
                if (acc.getValue().getName().equals(account)) {
                    for (TreeItem<folderItem> f : acc.getChildren()) {
                        if (f.getValue().getName().equals(folder))
                            return f;
                    }
                }
            }
            return null;
        });
    }

    /** Selects a folder of an account in the tree and clicks it, as the user does. */
    public static void openFolder(Stage stage, String account, String folder) {
        TreeView<folderItem> tree = accountTree(stage);
        TreeItem<folderItem> item = folder(stage, account, folder);
        run(() -> {
            tree.getSelectionModel().select(item);
            click(tree);
        });
    }

    /** The item of a control's context menu with this text. */
    public static MenuItem contextMenuItem(Control owner, String text) {
        return onFx(() -> owner.getContextMenu().getItems().stream()
                .filter(i -> text.equals(i.getText())).findFirst().get());
    }

    /** After a layout pass, no empty cell of the list still shows an item it held before. */
    public static boolean noGhostCells(ListView<?> list) {
        return onFx(() -> {
            list.layout();
            return list.lookupAll(".list-cell").stream().map(n -> (ListCell<?>) n)
                    .allMatch(c -> !c.isEmpty() || (c.getText() == null && c.getGraphic() == null));
        });
    }

    /** The label of an account's folder in the tree, "Incoming [1]" say. */
    public static String folderLabel(Stage stage, String account, String folder) {
        return onFx(() -> folder(stage, account, folder).getValue().toString());
    }
}
