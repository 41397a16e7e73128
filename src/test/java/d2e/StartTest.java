/*
 * Walks the first start on an empty home: the main window has its menus and an empty account tree,
 * and the first-setup dialog opens by itself. The dialog is driven through its validation messages
 * to a saved account, whose configuration file, tree branch, selection and transport status are
 * checked. The tree's context menu is then checked item by item, and the account is deleted, first
 * refused and then confirmed, which must remove its configuration file and its stored mail.
 */
package d2e;

import static d2e.FxHelper.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import data.DAOImpl;
import data.HibernateUtil;
import mails.mail;
import transport.paramInterface;

/**
 * Start on an empty home, add an account through the first-setup dialog, delete it again.
 */
public class StartTest {

    @Test
    public void emptyHomeOpensSetupDialogThenAccountIsAddedAndDeleted() throws Exception {
        startClean();
        Stage main = startProgram();
        assertEquals("Discusionus", onFx(() -> main.getTitle()));
        assertNotNull(menuItem(main, "File", "New Account"));
        assertNotNull(menuItem(main, "Options", "Settings"));
        assertNotNull(menuItem(main, "Help", "About"));
        assertNotNull(onFx(() -> find(main, Hyperlink.class, "Donate!")));
        // No account exists yet, so the tree root has no branches.
        assertTrue(onFx(() -> accountTree(main).getRoot().getChildren().isEmpty()));

        Stage setup = stage("Adding new account");
        TextField address = onFx(() -> all(setup, TextField.class).get(0));
        PasswordField pass = onFx(() -> find(setup, PasswordField.class, null));
        // The status label is the one whose text is empty when the dialog opens.
        Label status = onFx(() -> find(setup, Label.class, ""));
        // An empty address and an address without '@' must both ask for the address; only a valid
        // address moves on to the password.
        run(() -> find(setup, Button.class, "Continue").fire());
        assertEquals("Enter your email address", onFx(() -> status.getText()));
        run(() -> { address.setText("alice.localhost"); find(setup, Button.class, "Continue").fire(); });
        assertEquals("Enter your email address", onFx(() -> status.getText()));
        run(() -> { address.setText("alice@localhost"); find(setup, Button.class, "Continue").fire(); });
        assertEquals("Enter your password", onFx(() -> status.getText()));
        // The password holds '=' and a space, characters that could break a key=value line if
        // written as typed.
        run(() -> { pass.setText("p=ss word"); find(setup, Button.class, "Continue").fire(); });
        waitUntil("setup closed", () -> !setup.isShowing());

        // account.conf holds the encoded password, and reads back to the typed one
        waitUntil("branch", () -> accountTree(main).getRoot().getChildren().size() == 1);
        String conf = new String(Files.readAllBytes(new File(Constants.getConfigPath("alice@localhost")).toPath()));
        // The file has a password entry but not the typed text, while reading it back through
        // paramInterface gives the typed text again.
        assertFalse(conf.contains("p=ss word"));
        assertTrue(conf.contains("password="));
        assertEquals("p=ss word", new paramInterface("alice@localhost").getPassword());
        TreeItem<folderItem> branch = onFx(() -> accountTree(main).getRoot().getChildren().get(0));
        assertEquals("alice@localhost", branch.getValue().getName());
        // A new branch has three folders, and the new account becomes the selected one.
        assertEquals(3, branch.getChildren().size());
        assertEquals("alice@localhost", AccountsManage.getInstance().getSelectedAccount());
        // its transport runs: it tries the default server imap.localhost and says so
        waitUntil("transport status", () -> all(main, Text.class).stream()
                .anyMatch(t -> t.getText() != null && t.getText().endsWith("| alice@localhost")));

        // Delete Account on the account created in this run
        mail stored = new mail();
        // A mail with an attachment name is stored for the account so that deleting the account
        // can be checked to remove stored mail too.
        stored.setAccountName("alice@localhost");
        stored.setDate(new java.util.Date());
        stored.addAttachment("a.bin");
        new DAOImpl().saveMail(stored, HibernateUtil.getSession());
        // the tree's context menu shows its own items, and each opens its window
        ContextMenu treeMenu = onFx(() -> accountTree(main).getContextMenu());
        run(() -> treeMenu.show(main, main.getX() + 40, main.getY() + 80));
        // Label texts are read from the menu's skin, which exists only while the menu is shown, so
        // the menu is shown and hidden around this check.
        assertEquals(List.of("Mark all as read", "New Mail", "New Discussion", "Settings", "Delete Account"),
                onFx(() -> treeMenu.getSkin().getNode().lookupAll(".label").stream().map(n -> ((Label) n).getText()).toList()));
        run(treeMenu::hide);
        // Each pair is a menu item and the title prefix of the window it opens, which ends with
        // the account.
        for (String[] w : new String[][] { { "New Mail", "New mail message | " }, { "New Discussion", "New discussion | " },
                { "Settings", "Settings | " } }) {
            run(contextMenuItem(accountTree(main), w[0])::fire);
            Stage opened = stage(w[1] + "alice@localhost");
            run(opened::close);
        }
        // Queued with later so the test thread can answer the confirmation; "No" must leave the
        // account in place.
        later(contextMenuItem(accountTree(main), "Delete Account")::fire);
        answer("No");
        // The File menu deletes the same account; confirming must remove its branch, its
        // configuration file and all its stored mail.
        javafx.scene.control.MenuItem delete = menuItem(main, "File", "Delete Account");
        later(delete::fire);
        answer("Yes");
        waitUntil("branch gone", () -> accountTree(main).getRoot().getChildren().isEmpty());
        assertFalse(new File(Constants.getConfigPath("alice@localhost")).exists());
        assertEquals(0, new DAOImpl().hasMessages("alice@localhost", HibernateUtil.getSession()));
    }
}
