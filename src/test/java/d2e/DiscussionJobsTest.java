/*
 * Drives one running copy of the program for alice against an embedded GreenMail SMTP and IMAP
 * server. Before all tests, it writes alice's account, stores two discussion mails straight into
 * the database and then starts the program. The ordered tests share that program, discussions 111,
 * 222 and 333 and the server's received mail, so later tests rely on what earlier ones received,
 * sent or changed. Incoming commands go from bob through SMTP. Outgoing ones are checked by
 * polling GreenMail's received messages and parsing them back with mailUtils.parse.
 */
package d2e;

import static d2e.FxHelper.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import javafx.event.Event;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.FlowPane;
import javafx.stage.Stage;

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
import discussions.DiscussingFrame;
import discussions.discussClass;
import discussions.messageLabel;
import logics.protocols;
import mails.mail;
import utils.mailUtils;

/**
 * The discussion jobs of one account, with bob, carol and dave as the other participants.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class DiscussionJobsTest {

    static final String ALICE = "alice@localhost";
    static final String BOB = "bob@localhost";

    /**
     * Every user's password is "secret", matching writeAccount. With per-method lifecycle off, one
     * server and its received messages last for the whole class, and sentTo depends on that
     * because it scans every message received so far. The 3143 passed to writeAccount in start is
     * this setup's IMAP port.
     */
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP_IMAP)
            .withConfiguration(GreenMailConfiguration.aConfig().withUser(ALICE, "alice", "secret")
                    .withUser(BOB, "bob", "secret").withUser("carol@localhost", "carol", "secret")
                    .withUser("dave@localhost", "dave", "secret"))
            .withPerMethodLifecycle(false);

    /**
     * The main window of the single program run that all tests share.
     */
    static Stage main;

    /** Stores a discussion mail as the mail class does on receipt. */
    static void store(String uid, String body) {
        mail m = new mail();
        m.setAccountName(ALICE);
        m.setUid(uid);
        m.setFrom(BOB);
        m.setTo(ALICE);
        m.setSubject(Constants.discussionSubject);
        m.setBody(body);
        m.setMailType(mail.discussionMail);
        // The uid doubles as the send time in milliseconds, so it must be numeric: "1000" gives a
        // date one second after the epoch.
        m.setDate(new Date(Long.parseLong(uid)));
        // parse must succeed and fill the discussion fields from the body before the row is saved;
        // otherwise setup fails at once.
        assertTrue(mailUtils.parse(m));
        // Each HibernateUtil.getSession call opens a new session for this one save.
        new DAOImpl().saveMail(m, HibernateUtil.getSession());
    }

    static void receive(String body) {
        // The mail reaches the program asynchronously, so callers wait for its effect with
        // waitUntil instead of checking straight away.
        GreenMailUtil.sendTextEmail(ALICE, BOB, Constants.discussionSubject, body, ServerSetupTest.SMTP);
    }

    static discussClass discussion(int id) {
        // Polls for up to a minute until alice's models hold the discussion, then reads it on the
        // FX thread.
        waitUntil("discussion " + id, () -> AccountModels.getDiscussByID(ALICE, id) != null);
        return onFx(() -> AccountModels.getDiscussByID(ALICE, id));
    }

    /** The parsed discussion command that reached this address, with this command. */
    static mail sentTo(String address, String command, int discussionId) throws Exception {
        // Gives up after 20 seconds and returns null. Test 5 relies on that null to show carol got
        // no create.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // The scan covers every message received since the class began, including earlier
            // tests' mail, so a match needs both the command and the discussion id.
            for (MimeMessage mm : greenMail.getReceivedMessages()) {
                // Only the first recipient is compared; mail addressed to anyone else is skipped.
                if (!mm.getAllRecipients()[0].toString().equals(address))
                    continue;
                mail m = new mail();
                m.setSubject(mm.getSubject());
                Object content = mm.getContent();
                // A mail with an attachment is multipart, and its first part holds the command
                // text.
                m.setBody(content instanceof String ? (String) content
                        : ((jakarta.mail.Multipart) content).getBodyPart(0).getContent().toString());
                // parse returns false for mail that isn't a discussion command, which skips it.
                // For example, test 2 waits here for bob's createCommand with the id that the
                // program chose.
                if (mailUtils.parse(m) && m.getCommand().equals(command) && m.getLThemeCnt() == discussionId)
                    return m;
            }
            // Polls every 200 ms until the deadline.
            Thread.sleep(200);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static ListView<discussClass> list() {
        // Alice's discussion list, read on the FX thread.
        return onFx(() -> AccountModels.getModels(ALICE).getDiscuss().getList());
    }

    static MenuItem listMenu(String text) {
        // contextMenuItem throws if no item has this text, so a renamed menu item fails the test
        // at this point.
        return contextMenuItem(list(), text);
    }

    @BeforeAll
    public static void start() throws Exception {
        // startClean empties user.home, so it must run before writeAccount writes into it.
        startClean();
        writeAccount(ALICE, "3143");
        // Discussion 111 with root message 1111 and recipients bob and alice, stored as uid 1000.
        store("1000", protocols.getCreateCommand(111, "Old", 1111, BOB + ";" + ALICE, "Old root"));
        // Reply 1112 to parent 1111 in discussion 111, stored one uid later.
        store("1001", protocols.getMessageCommand(111, 1111, 1112, "Old reply", Constants.attach_file_none));
        // The program starts only after both rows are in the database, so test 1 sees what it
        // loads at startup.
        main = startProgram();
    }

    @Test
    @Order(1)
    public void storedDiscussionComesBackAtStart() {
        discussClass old = discussion(111);
        assertEquals("Old", old.getName());
        TreeItem<TreeMessage> reply = onFx(() -> old.getModel().getMessageByID(1112));
        assertEquals("Old reply", reply.getValue().getBody());
        // The second argument of getMessageCommand names the parent, so 1112 hangs directly under
        // the root 1111.
        assertSame(old.getModel().getRoot(), reply.getParent());
    }

    @Test
    @Order(2)
    public void newDiscussionNeedsThemeAndMessageThenInvitesEveryone() throws Exception {
        run(() -> menuItem(main, "File", "New Discussion").fire());
        Stage frame = stage("New discussion | " + ALICE);
        // Sending with empty subject and message keeps the frame open and shows a hint label
        // instead.
        run(() -> click(find(frame, Button.class, "Send invitation")));
        assertTrue(onFx(() -> frame.isShowing()));
        assertNotNull(onFx(() -> find(frame, Label.class, "Enter the subject and the message")));

        run(() -> {
            // Field 0 is the subject and field 1 the recipient address; Add puts bob on the
            // recipient list before sending.
            List<TextField> fields = all(frame, TextField.class);
            fields.get(0).setText("Plans");
            all(frame, TextArea.class).get(0).setText("Let us plan");
            fields.get(1).setText(BOB);
            click(find(frame, Button.class, "Add"));
            click(find(frame, Button.class, "Send invitation"));
        });
        waitUntil("frame closed", () -> !frame.isShowing());
        waitUntil("listed", () -> list().getItems().stream().anyMatch(d -> d.getName().equals("Plans")));
        // The id is chosen by the program, so it is read back from the list entry named Plans.
        int id = onFx(() -> list().getItems().stream().filter(d -> d.getName().equals("Plans")).findFirst().get().getId());
        mail invitation = sentTo(BOB, Constants.createCommand, id);
        assertEquals("Plans", invitation.getThemeName());
        // The invitation body is the recipient list, then "##", then the first message.
        assertEquals(ALICE + ";" + BOB + "##Let us plan", invitation.getBody());
        // Alice is sent her own copy of the create command as well.
        assertNotNull(sentTo(ALICE, Constants.createCommand, id));
    }

    @Test
    @Order(3)
    public void receivedCommandsChangeListTreeAndCounters() {
        receive(protocols.getCreateCommand(222, "Topic", 2221, BOB + ";" + ALICE, "Root text"));
        discussClass topic = discussion(222);
        // A new discussion counts its unread root, so the counter is 1, and the folder label gains
        // "[new]".
        waitUntil("counted", () -> topic.counter.get() == 1);
        assertEquals("Discussions [new]", folderLabel(main, ALICE, "Discussions"));

        receive(protocols.getMessageCommand(222, 2221, 2222, "Reply text", Constants.attach_file_none));
        waitUntil("message", () -> topic.getModel().isMessageExist(2222));
        // The unread reply 2222 raises the counter from 1 to 2.
        assertEquals(2, onFx(() -> topic.counter.get()));
        assertSame(topic.getModel().getRoot(), onFx(() -> topic.getModel().getMessageByID(2222).getParent()));

        receive(protocols.getUpdateCommand(222, BOB + ";carol@localhost"));
        // The update command replaces the recipient list with bob and carol.
        waitUntil("updated", () -> topic.getRecs().equals(List.of(BOB, "carol@localhost")));

        receive(protocols.getUsefulCommand(222, 2222, BOB));
        // Bob's useful mark on 2222 raises that message's useful counter from 0 to 1.
        waitUntil("useful", () -> topic.getModel().getMessageByID(2222).getValue().getUsefulCounter() == 1);

        // After "##", the create command carries one archived message, 3332 under root 3331, and
        // the discussion is built with it already in place.
        receive(protocols.getCreateCommand(333, "Archived", 3331, BOB + ";" + ALICE, "First")
                + "##3332#3331#" + BOB + "#5000#Archived reply");
        discussClass archived = discussion(333);
        assertEquals("Archived reply", onFx(() -> archived.getModel().getMessageByID(3332).getValue().getBody()));
    }

    @Test
    @Order(4)
    public void discussionWindowShowsMarksReadAnswersAndCountsUseful() throws Exception {
        discussClass topic = discussion(222);
        openFolder(main, ALICE, "Discussions");
        run(() -> {
            // Selecting discussion 222 and double-clicking it opens its window, titled "Topic |
            // alice@localhost".
            list().getSelectionModel().select(topic);
            clicks(list(), 2);
        });
        DiscussingFrame frame = (DiscussingFrame) stage("Topic | " + ALICE);
        @SuppressWarnings("unchecked")
        TreeView<TreeMessage> tree = onFx(() -> all(frame, TreeView.class).get(0));
        run(() -> {
            // Selecting 2222 in the tree and clicking it shows that message in the pane.
            tree.getSelectionModel().select(topic.getModel().getMessageByID(2222));
            click(tree);
        });
        // the selected message stays readable in the focused tree: its text is not in its background's colour
        run(tree::requestFocus);
        waitUntil("tree focused", () -> tree.isFocused());
        // CSS is applied now so that the focused-tree styles are in place before the colours are
        // compared.
        run(() -> frame.getScene().getRoot().applyCss());
        // For each cell of message 2222 that has a background, no label inside it may have a text
        // fill equal to any of that background's fills.
        assertTrue(onFx(() -> all(frame, messageLabel.class).stream()
                .filter(l -> l.getItem() != null && l.getItem().getMessID() == 2222 && l.getBackground() != null)
                .noneMatch(l -> l.lookupAll(".label").stream().anyMatch(t -> l.getBackground().getFills().stream()
                        .anyMatch(f -> f.getFill().equals(((Label) t).getTextFill()))))));
        List<TextArea> areas = onFx(() -> all(frame, TextArea.class));
        // A read-only area shows the reply, and the root's text is shown as well.
        assertEquals("Reply text", onFx(() -> areas.stream().filter(a -> !a.isEditable()).map(TextArea::getText)
                .filter(t -> t.equals("Reply text")).findFirst().orElse(null)));
        assertTrue(onFx(() -> areas.stream().anyMatch(a -> a.getText().equals("Root text"))));
        // Viewing 2222 marks it read asynchronously, so the counter falls from 2 to 1 and the
        // stored row's read flag is waited for.
        waitUntil("read", () -> topic.counter.get() == 1);
        waitUntil("stored read", () -> new DAOImpl().getDiscussionMessages(ALICE, HibernateUtil.getSession()).stream()
                .anyMatch(m -> ((mail) m).getLMessageCnt() == 2222 && ((mail) m).isMailRead()));

        // A two-byte file in the test home, to be sent as an attachment.
        File file = new File(System.getProperty("user.home"), "notes.bin");
        Files.write(file.toPath(), new byte[] { 5, 6 });
        run(() -> click(find(frame, Button.class, "Create Answer")));
        // Create Answer adds an editable text area and an attachment pane that starts empty.
        waitUntil("answer pane", () -> all(frame, TextArea.class).stream().anyMatch(TextArea::isEditable)
                && all(frame, FlowPane.class).stream().anyMatch(p -> p.getChildren().isEmpty()));
        // Enter on the tree while the answer is open keeps one message pane and one answer pane
        run(() -> Event.fireEvent(tree, new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.ENTER, false, false, false, false)));
        // The split pane still holds exactly two items after the Enter key.
        assertEquals(2, onFx(() -> all(frame, SplitPane.class).get(0).getItems().size()));
        run(() -> {
            FlowPane attachments = all(frame, FlowPane.class).stream().filter(p -> p.getChildren().isEmpty())
                    .findFirst().get();
            // SendAttachment is an inner class of the frame and takes the file's full path and its
            // shown name.
            attachments.getChildren().add(frame.new SendAttachment(file.getAbsolutePath(), file.getName()));
            all(frame, TextArea.class).stream().filter(TextArea::isEditable).findFirst().get().setText("My answer");
            click(find(frame, Button.class, "Send"));
        });
        // Since the update in test 3, carol is a recipient, so she gets the answer, with parent
        // 2222 and the file's name listed as its attachment.
        mail answer = sentTo("carol@localhost", Constants.messageCommand, 222);
        assertEquals("My answer", answer.getBody());
        assertEquals(2222, answer.getLReplyCnt());
        assertEquals("notes.bin", answer.getAttachments().get(0));
        assertNotNull(sentTo(BOB, Constants.messageCommand, 222));

        // a received answer with a file: shown with the message, downloaded on request
        byte[] data = { 7, 0, 7 };
        // Bob sends message 2223 with the three bytes as plan.bin, and the command names the same
        // file.
        GreenMailUtil.sendAttachmentEmail(ALICE, BOB, Constants.discussionSubject,
                protocols.getMessageCommand(222, 2222, 2223, "With file", "plan.bin"), data,
                "application/octet-stream", "plan.bin", "file", ServerSetupTest.SMTP);
        waitUntil("answer with file", () -> topic.getModel().isMessageExist(2223));
        TreeMessage withFile = onFx(() -> topic.getModel().getMessageByID(2223).getValue());
        run(() -> {
            tree.getSelectionModel().select(topic.getModel().getMessageByID(2223));
            click(tree);
        });
        // The link to plan.bin sits in a visible container once 2223 is shown.
        assertTrue(onFx(() -> find(frame, Hyperlink.class, "plan.bin").getParent().isVisible()));
        // a cell that showed the message with the file, reused for one without, shows no file icon
        assertFalse(onFx(() -> {
            // A fresh cell from the tree's factory is pointed first at 2223, which has a file, and
            // then at 2222, which has none, as cell reuse does.
            TreeCell<TreeMessage> cell = tree.getCellFactory().call(tree);
            cell.updateTreeView(tree);
            cell.updateIndex(tree.getRow(topic.getModel().getMessageByID(2223)));
            cell.updateIndex(tree.getRow(topic.getModel().getMessageByID(2222)));
            return cell.getGraphic().lookupAll(".label").stream()
                    .anyMatch(l -> ((Label) l).getGraphic() instanceof ImageView && l.isVisible());
        }));
        File saved = new File(System.getProperty("user.home"), "plan-saved.bin");
        // The download looks the file up by the mail uid that the tree message keeps, and writes
        // it to the given path.
        AccountsManage.getInstance().getMailCheckClass(ALICE).downloadAttachmentFile(withFile.getMailUid(), "plan.bin",
                saved.getPath());
        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
        // a text file is an attachment too: the message keeps its own text, and the file is saved
        GreenMailUtil.sendAttachmentEmail(ALICE, BOB, Constants.discussionSubject,
                protocols.getMessageCommand(222, 2222, 2225, "With notes", "notes.txt"), "my notes".getBytes(),
                "text/plain", "notes.txt", "file", ServerSetupTest.SMTP);
        waitUntil("answer with text file", () -> topic.getModel().isMessageExist(2225));
        TreeMessage withText = onFx(() -> topic.getModel().getMessageByID(2225).getValue());
        assertEquals("With notes", withText.getBody());
        // This download overwrites the earlier saved file with the text file's contents.
        AccountsManage.getInstance().getMailCheckClass(ALICE).downloadAttachmentFile(withText.getMailUid(), "notes.txt",
                saved.getPath());
        assertEquals("my notes", Files.readString(saved.toPath()));

        // The cell of the root message 2221, whose first hyperlink marks it useful.
        messageLabel root = onFx(() -> all(frame, messageLabel.class).stream()
                .filter(l -> l.getItem() != null && l.getItem().getMessID() == 2221).findFirst().get());
        // The first click sends an addUsefulCommand for discussion 222.
        run(() -> click(root.getChildren().stream().filter(n -> n instanceof Hyperlink).findFirst().get()));
        assertNotNull(sentTo(BOB, Constants.addUsefulCommand, 222));
        run(() -> click(root.getChildren().stream().filter(n -> n instanceof Hyperlink).findFirst().get()));
        // After a second click the root's useful counter is still 1, so repeated clicks count
        // once.
        assertEquals(1, onFx(() -> root.getItem().getUsefulCounter()));
    }

    @Test
    @Order(5)
    public void settingsRefreshSendsUpdateAndCreateWithArchive() throws Exception {
        discussClass topic = discussion(222);
        run(() -> list().getSelectionModel().select(topic));
        run(() -> listMenu("Discussion settings").fire());
        Stage info = stage("Discussion settings");
        @SuppressWarnings("unchecked")
        ListView<String> users = onFx(() -> all(info, ListView.class).get(0));
        run(() -> {
            // Text field 1 of the settings dialog takes the new address; dave is added and carol
            // removed.
            all(info, TextField.class).get(1).setText("dave@localhost");
            find(info, Button.class, "Add").fire();
            users.getSelectionModel().select("carol@localhost");
            find(info, Button.class, "Remove").fire();
        });
        assertEquals(List.of(BOB, "dave@localhost"), onFx(() -> List.copyOf(users.getItems())));
        // Refresh sends the changed recipients, checked below.
        run(() -> find(info, Button.class, "Refresh").fire());

        mail update = sentTo(BOB, Constants.updateCommand, 222);
        // The update to bob names dave and alice.
        assertEquals("dave@localhost;" + ALICE, update.getBody());
        mail create = sentTo("dave@localhost", Constants.createCommand, 222);
        // Dave is new, so he gets a full create command whose second "##" part is the root text.
        assertEquals("Root text", create.getBody().split("##")[1]);
        // Rebuilding the discussion as dave would, then parsing the archive into its model, shows
        // that reply 2222 travels inside the create command.
        discussClass copy = new discussClass("dave@localhost", 222, "Topic", 0, 2221, create.getBody(), new Date(), ALICE, "", true);
        mailUtils.parseArchive("dave@localhost", create.getArchiveMessages(), copy.getModel());
        assertEquals("Reply text", copy.getModel().getMessageByID(2222).getValue().getBody());
        // Carol was removed, so after sentTo's 20-second wait no create for her turns up.
        assertNull(sentTo("carol@localhost", Constants.createCommand, 222));
    }

    @Test
    @Order(6)
    public void markReadThenDeleteDiscussion() {
        discussClass archived = discussion(333);
        run(() -> list().getSelectionModel().select(archived));
        // Mark all as read zeroes the counter and flags both the tree message and every stored row
        // of discussion 333 as read.
        run(() -> listMenu("Mark all as read").fire());
        assertEquals(0, onFx(() -> archived.counter.get()));
        assertTrue(onFx(() -> archived.getModel().getMessageByID(3332).getValue().isHasRead()));
        assertTrue(new DAOImpl().getDiscussionMessages(ALICE, HibernateUtil.getSession()).stream()
                .filter(m -> ((mail) m).getLThemeCnt() == 333).allMatch(m -> ((mail) m).isMailRead()));

        // its stored message rows carry attachment rows, which go with them
        discussClass topic = discussion(222);
        run(() -> list().getSelectionModel().select(topic));
        MenuItem delete = listMenu("delete");
        // Delete opens a modal confirmation. Posting it with later avoids the 30-second wait that
        // onFx would hit while the dialog blocks, and answer then presses Yes.
        later(delete::fire);
        answer("Yes");
        waitUntil("gone from list", () -> !list().getItems().contains(topic));
        // No emptied list cell may still show the removed discussion.
        assertTrue(noGhostCells(list()));
        // Every stored row of discussion 222 is removed with it.
        assertTrue(new DAOImpl().getDiscussionMessages(ALICE, HibernateUtil.getSession()).stream()
                .noneMatch(m -> ((mail) m).getLThemeCnt() == 222));
    }
}
