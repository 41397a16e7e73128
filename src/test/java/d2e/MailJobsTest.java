/*
 * Drives one account end to end against a GreenMail server serving SMTP and IMAP, with one server
 * kept for the whole class so mail delivered in one test is still there in the next. Setup writes
 * the account and one stored mail, starts the program and keeps the main stage and the account's
 * incoming panel in static fields that every test uses. Tests run by their Order value and depend
 * on each other: the unread count in the folder label goes 1, 3, 2, then none, and later tests
 * select, reply to and delete mail that earlier tests delivered. Helper methods find list views,
 * select rows by subject and poll the database, the incoming model or the server's received
 * messages.
 */
package d2e;

import static d2e.FxHelper.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.stage.Stage;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import data.DAOImpl;
import data.HibernateUtil;
import mails.IncomingPanel;
import mails.SentPanel;
import mails.mail;
import mails.newMailFrame;
import transport.sendMessage;

/**
 * The mail jobs of one account on the local GreenMail server, in the order a user does them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class MailJobsTest {

    static final String ALICE = "alice@localhost";

    /**
     * Per-method lifecycle off keeps one server and its received-message store alive across all
     * tests, which the ordered tests rely on; the second user exists so replies can be addressed
     * to it and checked on arrival.
     */
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP_IMAP)
            .withConfiguration(GreenMailConfiguration.aConfig().withUser(ALICE, "alice", "secret")
                    .withUser("bob@localhost", "bob", "secret"))
            .withPerMethodLifecycle(false);

    static Stage main;
    static IncomingPanel incoming;

    @BeforeAll
    public static void start() throws Exception {
        // The stored mail goes straight into the database before the program starts, so the first
        // test can see it listed and counted without any server traffic.
        startClean();
        // 3143 is the IMAP port of GreenMail's test setup, so the account's watcher connects to
        // this server.
        writeAccount(ALICE, "3143");
        mail stored = new mail();
        stored.setAccountName(ALICE);
        stored.setUid("900");
        stored.setSubject("Stored");
        stored.setFrom("carol@localhost");
        stored.setDate(new Date(1000));
        new DAOImpl().saveMail(stored, HibernateUtil.getSession());
        main = startProgram();
        incoming = AccountModels.getModels(ALICE).getIncoming();
    }

    /**
     * Reads the account's incoming rows from the database and keeps only those with the given
     * subject; an empty list means no stored row, and more than one means a duplicate.
     */
    static List<mail> rows(String subject) {
        List<mail> all = new DAOImpl().getIncomingMessages(ALICE, HibernateUtil.getSession());
        all.removeIf(m -> !subject.equals(m.getSubject()));
        return all;
    }

    @SuppressWarnings("unchecked")
    static ListView<mail> list(javafx.scene.Parent panel) {
        // The panel may not have built its list yet, so lookup is polled before the list is read
        // on the FX thread; only the first node with the list-view style class is used.
        waitUntil("list shown", () -> panel.lookup(".list-view") != null);
        return onFx(() -> (ListView<mail>) panel.lookupAll(".list-view").iterator().next());
    }

    /**
     * Selecting the item is what makes the panel load and show the mail; it returns null and
     * selects nothing when no row has the subject.
     */
    static mail select(javafx.scene.Parent panel, String subject) {
        ListView<mail> l = list(panel);
        return onFx(() -> {
            for (mail m : l.getItems()) {
                if (m.getSubject().equals(subject)) {
                    l.getSelectionModel().select(m);
                    return m;
                }
            }
            return null;
        });
    }

    static mail waitForMail(String subject) {
        // Polls the panel's model rather than the database, so the mail is known to be on screen;
        // the get that follows cannot fail once this wait has passed.
        waitUntil("mail " + subject, () -> incoming.getModel().getData().stream().anyMatch(m -> m.getSubject().equals(subject)));
        return onFx(() -> incoming.getModel().getData().stream().filter(m -> m.getSubject().equals(subject)).findFirst().get());
    }

    /**
     * Polls the server for up to 20 seconds, every 200 ms, for a mail with the subject whose first
     * recipient is the second user; matching on recipient tells a reply apart from an earlier mail
     * with the same subject that was sent to ALICE.
     */
    static MimeMessage toBob(String subject) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            for (MimeMessage m : greenMail.getReceivedMessages()) {
                if (subject.equals(m.getSubject()) && m.getAllRecipients()[0].toString().equals("bob@localhost"))
                    return m;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("no mail " + subject + " for bob");
    }

    @Test
    @Order(1)
    public void startBuildsTheBranchAndListsStoredMail() {
        // The account branch is the root's first child, and "[1]" counts the one stored unread
        // mail.
        assertEquals(List.of("Discussions", "Incoming [1]", "Sent"), onFx(() -> accountTree(main).getRoot().getChildren()
                .get(0).getChildren().stream().map(i -> i.getValue().toString()).toList()));
        assertEquals("Stored", onFx(() -> incoming.getModel().getData().get(0).getSubject()));
    }

    @Test
    @Order(2)
    public void receivedMailIsListedAndStoredOnce() {
        // Sent to ALICE over SMTP, so the account has to fetch it over IMAP before it can be
        // listed.
        GreenMailUtil.sendTextEmail(ALICE, "bob@localhost", "Hello", "Plain body", ServerSetupTest.SMTP);
        waitForMail("Hello");
        // The stored mail plus Hello gives two unread.
        assertEquals("Incoming [2]", folderLabel(main, ALICE, "Incoming"));
        // Arrival must also be announced in a showing popup window.
        waitUntil("notification", () -> javafx.stage.Window.getWindows().stream()
                .anyMatch(w -> w instanceof javafx.stage.Popup && w.isShowing()));
        GreenMailUtil.sendTextEmail(ALICE, "bob@localhost", "Second", "Second body", ServerSetupTest.SMTP);
        waitForMail("Second");
        // After a further mail arrives, Hello must still have exactly one database row and one
        // list entry, and the count is three: stored, Hello and Second.
        assertEquals(1, rows("Hello").size());
        assertEquals(1, onFx(() -> incoming.getModel().getData().stream().filter(m -> m.getSubject().equals("Hello")).count()));
        assertEquals("Incoming [3]", folderLabel(main, ALICE, "Incoming"));
    }

    @Test
    @Order(3)
    public void selectedMailIsLoadedShownAndMarkedRead() {
        openFolder(main, ALICE, "Incoming");
        // The folder's panel must be the center of the split pane's second item, that is, the one
        // on screen.
        assertSame(incoming, onFx(() -> ((BorderPane) ((javafx.scene.control.SplitPane) main.getScene().getRoot()
                .lookup(".split-pane")).getItems().get(1)).getCenter()));
        select(incoming, "Hello");
        waitUntil("text shown", () -> incoming.lookup(".text-area") != null);
        TextArea text = onFx(() -> (TextArea) incoming.lookup(".text-area"));
        waitUntil("body shown", () -> "Plain body".equals(text.getText()));
        // Reading Hello lowers the unread count from three to two, and the read flag must reach
        // the database.
        waitUntil("count down", () -> "Incoming [2]".equals(folderLabel(main, ALICE, "Incoming")));
        waitUntil("stored read", () -> rows("Hello").get(0).isMailRead());

        // An HTML body must be shown in a visible web view that is part of a scene, not in the
        // text area.
        GreenMailUtil.sendMessageBody(ALICE, "bob@localhost", "Html", "<html><body><b>Bold</b></body></html>",
                "text/html", ServerSetupTest.SMTP);
        waitForMail("Html");
        select(incoming, "Html");
        waitUntil("browser shown", () -> incoming.lookup(".web-view") != null && incoming.lookup(".web-view").isVisible()
                && incoming.lookup(".web-view").getScene() != null);
    }

    @Test
    @Order(4)
    public void attachmentIsListedAndSaved() throws Exception {
        // The zero byte checks that the attachment is saved as raw bytes and not cut short as
        // text.
        byte[] data = { 1, 2, 3, 0, 42 };
        GreenMailUtil.sendAttachmentEmail(ALICE, "bob@localhost", "Files", "see the file", data,
                "application/octet-stream", "data.bin", "a file", ServerSetupTest.SMTP);
        mail m = waitForMail("Files");
        select(incoming, "Files");
        waitUntil("attachment link", () -> incoming.lookupAll(".hyperlink").stream()
                .anyMatch(n -> "data.bin".equals(((Hyperlink) n).getText())));
        // Download hands the chosen path to the account's mail class
        File target = new File(System.getProperty("user.home"), "saved.bin");
        // Calls the download directly with a target path, skipping the file chooser; the saved
        // file must equal the sent bytes.
        AccountsManage.getInstance().getMailCheckClass(ALICE).getMailContent(m, "data.bin", target.getPath());
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
    }

    @Test
    @Order(5)
    public void replyThenSendWithAttachment() throws Exception {
        select(incoming, "Hello");
        waitUntil("reply button", () -> find(main, Button.class, "Reply") != null);
        run(() -> click(find(main, Button.class, "Reply")));
        Stage reply = stage("New mail message | " + ALICE);
        List<TextField> fields = onFx(() -> all(reply, TextField.class));
        // The reply form must be pre-filled: the first field with the original sender, the second
        // with the subject.
        assertEquals("bob@localhost", onFx(() -> fields.get(0).getText()));
        assertEquals("Hello", onFx(() -> fields.get(1).getText()));

        File file = new File(System.getProperty("user.home"), "report.bin");
        Files.write(file.toPath(), new byte[] { 9, 8, 7 });
        run(() -> {
            newMailFrame frame = (newMailFrame) reply;
            // The attachment area is taken to be the form's only FlowPane with no children, and
            // the file is added as the form's own attachment node rather than through a file
            // chooser.
            FlowPane attachments = all(reply, FlowPane.class).stream()
                    .filter(n -> n.getChildren().isEmpty()).findFirst().get();
            attachments.getChildren().add(frame.new SendAttachment(file.getAbsolutePath(), file.getName()));
            all(reply, TextArea.class).get(0).setText("Answer text");
            click(find(reply, Button.class, "Send"));
        });
        // The reply is found by its recipient, since the Hello received in the second test has the
        // same subject but went to ALICE.
        MimeMessage sent = toBob("Hello");
        assertEquals("Hello", sent.getSubject());
        // Body part 0 is the text and part 1 the attached file.
        assertEquals("report.bin", ((Multipart) sent.getContent()).getBodyPart(1).getFileName());
        SentPanel sentPanel = AccountModels.getModels(ALICE).getSent();
        // The sent mail must head the Sent panel and be the only sent row in the database.
        assertEquals("Hello", onFx(() -> sentPanel.getModel().getData().get(0).getSubject()));
        assertEquals(1, new DAOImpl().getSentMessages(ALICE, HibernateUtil.getSession()).size());
    }

    @Test
    @Order(6)
    public void builderSendsOverSmtp() throws Exception {
        mail m = new mail();
        m.setTo("bob@localhost");
        m.setSubject("Built");
        m.setBody("built body");
        // The builder on GreenMail's SMTP test port must report success, and the body must arrive
        // unchanged apart from surrounding whitespace.
        assertTrue(new sendMessage.sendBuilder(ALICE, "alice", "secret", "localhost").smtpPort("3025").buildAndSend(m));
        assertEquals("built body", toBob("Built").getContent().toString().trim());
        // STARTTLS is asked for on the plain port; this server offers none, so the mail goes plain
        m.setSubject("Built with STARTTLS");
        assertTrue(new sendMessage.sendBuilder(ALICE, "alice", "secret", "localhost").smtpPort("3025")
                .isUsingSTARTTLS(true).buildAndSend(m));
        toBob("Built with STARTTLS");
        // Nothing is expected on port 3999, so the builder must report failure by returning false
        // instead of throwing.
        assertFalse(new sendMessage.sendBuilder(ALICE, "alice", "secret", "localhost").smtpPort("3999").buildAndSend(m));
        // the account's own sender reports a delivered mail too
        m.setSubject("Sent by the account");
        assertTrue(AccountsManage.getInstance().getInterface(ALICE).send(m));
        toBob("Sent by the account");
    }

    @Test
    @Order(7)
    public void deletedMailIsFlaggedAndNotListedAgain() {
        select(incoming, "Second");
        Button delete = onFx(() -> (Button) incoming.lookupAll(".button").stream()
                .filter(b -> "Delete".equals(((Button) b).getText())).findFirst().get());
        // The click is queued with later so the test thread stays free to answer the confirmation
        // dialog it opens.
        later(() -> click(delete));
        answer("Yes");
        waitUntil("gone", () -> incoming.getModel().getData().stream().noneMatch(m -> m.getSubject().equals("Second")));
        assertTrue(noGhostCells(list(incoming)));
        // The deleted mail must leave no database row either.
        assertTrue(rows("Second").isEmpty());

        openFolder(main, ALICE, "Sent");
        SentPanel sentPanel = AccountModels.getModels(ALICE).getSent();
        ListView<mail> sentList = list(sentPanel);
        // Index 0 is the one reply sent in the fifth test, the only sent mail.
        run(() -> sentList.getSelectionModel().select(0));
        Button sentDelete = onFx(() -> (Button) sentPanel.lookupAll(".button").stream()
                .filter(b -> "Delete".equals(((Button) b).getText())).findFirst().get());
        later(() -> click(sentDelete));
        answer("Yes");
        waitUntil("sent gone", () -> sentPanel.getModel().getData().isEmpty());
        // Deleting from the Sent panel must remove the row from the database as well as from the
        // model.
        assertTrue(new DAOImpl().getSentMessages(ALICE, HibernateUtil.getSession()).isEmpty());
    }

    @Test
    @Order(8)
    public void markAllReadFromTheTreeMenu() {
        run(contextMenuItem(accountTree(main), "Mark all as read")::fire);
        // With nothing unread the label drops the bracketed count entirely.
        assertEquals("Incoming", folderLabel(main, ALICE, "Incoming"));
        // Every stored incoming row must now be flagged read.
        assertTrue(new DAOImpl().getIncomingMessages(ALICE, HibernateUtil.getSession()).stream()
                .allMatch(m -> ((mail) m).isMailRead()));
    }

    @Test
    @Order(9)
    public void stopEndsTheWatcherWhileInIdle() throws Exception {
        // the thread seen in IDLE is the one kept: a second look could fall between two IDLE calls
        Thread[] idling = new Thread[1];
        // Polls until some thread is inside IDLE and keeps it in a one-element array, since the
        // lambda cannot assign a local variable.
        waitUntil("watcher in IDLE", () -> (idling[0] = watcher()) != null);
        AccountsManage.getInstance().getMailCheckClass(ALICE).stop();
        // Waits up to three seconds for that thread to end after stop.
        idling[0].join(3000);
        assertFalse(idling[0].isAlive());
    }

    static Thread watcher() {
        // Picks the first thread whose stack has both a frame of a method named idle and a frame
        // of a class whose name ends in MailCheckSendClass; null when none does.
        return Thread.getAllStackTraces().entrySet().stream()
                .filter(e -> List.of(e.getValue()).stream().anyMatch(f -> f.getMethodName().equals("idle"))
                        && List.of(e.getValue()).stream().anyMatch(f -> f.getClassName().endsWith("MailCheckSendClass")))
                .map(e -> e.getKey()).findFirst().orElse(null);
    }
}
