/*
 * Shows one discussion as a message tree in its own window: selecting an item shows its text, the
 * message it replies to and any received attachment, and an unread item starts a read timer. The
 * user can answer the selected message, adding at most one file. A received attachment can be
 * downloaded on a background thread. The tree and unread counter come from the DiscussingModel
 * held by the discussClass, so read marks and sent answers update that shared model directly.
 * Selection handlers set currentMessId, which sendMessage then uses as the reply target;
 * sendMessage also takes the outgoing file from the attachm panel. Outgoing messages and useful
 * marks are queued, one mail per recipient, on the selected account's mail class.
 */
package discussions;

import d2e.AccountsManage;
import d2e.Constants;
import d2e.CustomStage;
import d2e.TreeMessage;
import d2e.mainFrameFX;
import d2e.timerTaskRead;

import data.DAOImpl;
import data.HibernateUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TitledPane;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Window;
import javafx.stage.WindowEvent;
import javafx.util.Callback;

import logics.protocols;

import mails.mail;

import org.hibernate.Session;

import transport.MailCheckSendClass;

public class DiscussingFrame extends CustomStage {

    /**
     * Keeps the absolute path of a chosen file while showing only its short name, so sendMessage
     * can attach the file by path and put the short name in the protocol body.
     */
    public class SendAttachment extends Hyperlink {
        private String attachPath = "";
        private String fileName = "";

        public SendAttachment(String name, String shortName) {
            super(shortName);
            this.fileName = shortName;
            this.attachPath = name;
        }

        public String getAttachPath() {
            return attachPath;
        }

        public String getFileName() {
            return fileName;
        }
    }

    /**
     * Task for receiving attachment of the received message
     */
    class mailTask extends Task<String> {

        /**
         * Set once by the constructor and read by call() on the worker thread.
         */
        private String accountName = "";
        private String uid = "";
        private String attach = "";
        private String path = "";

        /**
         * perform receive attachment of the received message
         */
        @Override
        protected String call() throws InterruptedException {
            // Uses the mail class of the account the message belongs to, not the selected account;
            // when no class is registered for that name nothing is downloaded, yet the task still
            // ends as SUCCEEDED.
            MailCheckSendClass c;
            c = AccountsManage.getInstance().getMailCheckClass(accountName);
            if (c != null) {
                c.downloadAttachmentFile(uid, attach, path);
            }

            // The returned value is ignored; only the state change reaches the listener.
            return "";
        }

        /**
         * constructor, set name of the account, UID of the message in IMAP folder and path
         * where to save this attachmen
         * @param accName name of the account
         * @param mUID message UID
         * @param attachName attachment shortname
         * @param savePath path to save attachment
         */
        public mailTask(String accName, String mUID, String attachName, String savePath) {
            this.accountName = accName;
            this.uid = mUID;
            this.attach = attachName;
            this.path = savePath;
            // Clears the global progress flag that setMessText raised just before starting the
            // thread; only the SUCCEEDED state resets it, and other final states leave it as it
            // is.
            this.stateProperty().addListener(new ChangeListener<Worker.State>() {
                public void changed(ObservableValue<? extends Worker.State> ov,
                  Worker.State t, Worker.State t1) {
                    if (t1 == Worker.State.SUCCEEDED) {
                        mainFrameFX.getProgressProp().setValue(false);
                    }
                }
            });
        }
    }
    /**
     * identification number of this discussion
     */
    private String discussNumber = "";

    public String getNumber() {
        return discussNumber;
    }

    public void setNumber(String number) {
        this.discussNumber = number;
    }

    public void setTitleName(String titleName) {
        setTitle(titleName);
    }

    /**
     * remove hyperlyink from the panel
     * @param name value of the hyperlyink
     */
    private void removeItemByName(String name) {
        // Finds the first hyperlink whose text matches ignoring case (for example "Report.PDF"
        // matches "report.pdf"), then clears the whole panel and re-enables the attach button.
        // Adding a file disables that button, so the panel never holds more than one link.
        for (Node o : attachm.getChildren()) {
            if (!(o instanceof Hyperlink)) {
                continue;
            }
            Hyperlink h = (Hyperlink) o;
            if (h.getText().compareToIgnoreCase(name) == 0) {
                attachm.getChildren().clear();
                attachButton.setDisable(false);
                break;
            }
        }
    }

    /**
     * tree that is used to create model of the discussion
     */
    private TreeView tree = null;
    /**
     * root panel
     */
    private BorderPane rootpane = new BorderPane();
    /**
     * contacts and text
     */
    private discussClass discClass = null;
    /**
     * text of the selected item
     */
    private TextArea messArea = new TextArea();
    /**
     * text of the answer
     */
    private TextArea ansArea = new TextArea();
    /**
     * text of the message the selected one replies to
     */
    private TextArea prevMess = null;
    /**
     * name of the message recipient
     */
    private String currentTo = "";
    /**
     * contains currently selected message ID
     */
    private int currentMessId = 0;
    /**
     * timer for marking messages as read. Is canceled and
     * reset every time an unread Item is selected
     */
    private ArrayList<timerTaskRead> readTimer =
      new ArrayList<timerTaskRead>();
    /**
     * current window
     */
    private Window root = null;
    /**
     * Holds the previous-message pane on top and the tree with the message/answer area in the
     * centre.
     */
    private BorderPane mainPane = null;
    private Label prevInfoLabelPrev = new Label();
    private Label prevInfoLabel = new Label();
    /**
     * "sender - date" text of the selected message, shown above its body.
     */
    private String contactInfo = "";
    private mainFrameFX mainRoot = null;
    /**
     * Filled with the message and answer panes only while an answer is being written; emptied on
     * cancel and after sending.
     */
    private SplitPane splitPane;
    private BorderPane messagePane;
    private BorderPane answerPane;
    private BorderPane mainBorderPane;
    /**
     * Button bar whose contents switch between Create Answer alone and Send, Cancel and Add
     * Attachment.
     */
    private FlowPane cFlow;
    private Button cancelAnswer;
    private Button sendButton;
    private Button createAnswer;
    /**
     * Alias of this frame for the anonymous handlers, which use it as the owner of the file dialog
     * and pass it to each tree cell.
     */
    private DiscussingFrame parent;
    private Button attachButton;
    /**
     * Outgoing attachment panel; sendMessage reads only its first child.
     */
    private FlowPane attachm = new FlowPane();
    /**
     * One link reused for every selected message that has an attachment; its text is the file name
     * passed to the download task.
     */
    private Hyperlink attachLink = new Hyperlink("Hello File");
    /**
     * Row shown only while the selected message has an attachment.
     */
    private HBox recievedFile = new HBox();

    /**
     * create new discussion window
     * @param mainR main application root window
     */
    public DiscussingFrame(final mainFrameFX mainR, Window owner, discussClass discussion, String name) {
        // The window title joins the discussion name and the selected account, e.g. name "Plans"
        // and account "work" give "Plans | work".
        super(owner, name + " | " + AccountsManage.getInstance().getSelectedAccount(), "discframe", "g3016n.png");
        root = owner;
        // initOwner has to be called before the stage is shown, which is why show() comes only at
        // the end of the constructor.
        initOwner(root);
        mainRoot = mainR;
        discClass = discussion;
        parent = this;
        messArea.setEditable(false);
        messArea.setWrapText(true);
        messArea.setPrefRowCount(5);
        ansArea.setEditable(true);
        ansArea.setWrapText(true);
        ansArea.setPrefRowCount(5);

        // The view shares the model's root item, so items added later through addMessage appear
        // without rebuilding the tree.
        tree = new TreeView(discClass.getModel().getRoot());
        // Every cell is a diskCellRenderer that receives this frame.
        tree.setCellFactory(new Callback<TreeView<TreeMessage>, TreeCell<TreeMessage>>() {
            public TreeCell<TreeMessage> call(TreeView<TreeMessage> tree) {
                return new diskCellRenderer(parent);
            }
        });
        // Both clicks and key releases refresh the display, so moving with the arrow keys also
        // updates the text areas and restarts the read timer.
        tree.setOnMouseClicked(new EventHandler<MouseEvent>() { // mouse click handler
            public void handle(MouseEvent me) {
                onTreeAction();
            }
        });
        tree.setOnKeyReleased(new EventHandler<KeyEvent>() { // key released handler
            public void handle(KeyEvent me) {
                // Enter opens the answer panel for the message already shown and does not refresh
                // the selection.
                if (me.getCode() == KeyCode.ENTER) {
                    createAnswer();
                } else {
                    onTreeAction();
                }
            }
        });

        tree.selectionModelProperty().addListener(new ChangeListener() {
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
            }
        });
        mainPane = new BorderPane();

        BorderPane mainSplit = new BorderPane();
        splitPane = new SplitPane();
        messagePane = new BorderPane();
        answerPane = new BorderPane();
        splitPane.setOrientation(Orientation.VERTICAL);
        mainBorderPane = new BorderPane();
        createAnswer = new Button("Create Answer");
        cancelAnswer = new Button("Cancel");
        attachButton = new Button("Add Attachment");

        // handler responsible for attach new attachment
        attachButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
            public void handle(MouseEvent me) {
                FileChooser fileChooser = new FileChooser();

                //Show open file dialog
                fileChooser.setTitle("Open File");
                File file = fileChooser.showOpenDialog(parent);

                if (file != null) {
                    final ContextMenu menu = new ContextMenu();
                    final MenuItem menuItem = new MenuItem("Delete");
                    menu.getItems().add(menuItem);
                    final SendAttachment link = new SendAttachment(file.getAbsolutePath(), file.getName());
                    menuItem.setOnAction(new EventHandler<ActionEvent>() {
                        public void handle(ActionEvent e) {
                            // Delete matches by the link's short name, and removeItemByName then
                            // clears the entire panel.
                            removeItemByName(link.getText());
                        }
                    });
                    link.setOnMouseClicked(new EventHandler<MouseEvent>() {
                        @Override
                        public void handle(MouseEvent t) {

                            menu.show(link, t.getScreenX(), t.getScreenY());
                        }
                    });
                    attachm.getChildren().add(link);
                    attachButton.setDisable(true);
                }
            }
        });

        // Label comes from the resources/strings bundle; a missing bundle or key throws
        // MissingResourceException here, inside the constructor.
        sendButton = new Button(ResourceBundle.getBundle("resources/strings").getString("disc_frame_send"));
        cFlow = new FlowPane(25, 0);

        cFlow.setPadding(new Insets(10, 10, 10, 10));
        cFlow.setAlignment(Pos.BASELINE_LEFT);
        cFlow.getChildren().add(createAnswer);

        mainBorderPane.setBottom(cFlow);

        createAnswer.setOnMouseClicked(new EventHandler<MouseEvent>() {
            public void handle(MouseEvent me) {
                createAnswer();
            }
        });

        sendButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
            public void handle(MouseEvent me) {

                sendTextMessage();
            }
        });

        // Emptying the split pane first frees messagePane, because a node can have only one
        // parent, before it is put back as the centre. The typed answer and any attachment link
        // are kept for the next Create Answer.
        cancelAnswer.setOnMouseClicked(new EventHandler<MouseEvent>() {
            public void handle(MouseEvent me) {

                splitPane.getItems().clear();
                mainBorderPane.setCenter(messagePane);
                cFlow.getChildren().clear();
                cFlow.getChildren().add(createAnswer);
            }
        });

        // Starts hidden; setMessText shows it only for messages with an attachment.
        recievedFile.getChildren().addAll(new Label("Attachment: "), attachLink);
        recievedFile.setPadding(new Insets(0, 0, 0, 30));
        recievedFile.setVisible(false);
        recievedFile.setAlignment(Pos.CENTER);

        FlowPane fFlow = new FlowPane();
        fFlow.setPadding(new Insets(5, 5, 5, 5));
        prevInfoLabel.setStyle("-fx-opacity: 0.9");
        fFlow.getChildren().addAll(prevInfoLabel, recievedFile);

        //messArea
        messagePane.setCenter(messArea);


        FlowPane fFlow2 = new FlowPane();
        fFlow2.setStyle("-fx-background-color: linear-gradient(#dedede, #ababab)");
        fFlow2.setPadding(new Insets(5, 5, 5, 5));
        Label messLabel = new Label("Message text:");
        fFlow2.getChildren().add(messLabel);
        VBox messBox = new VBox();
        messBox.getChildren().addAll(fFlow2, fFlow);
        messagePane.setTop(messBox);

        // answerPane
        answerPane.setCenter(ansArea);
        FlowPane ansPane = new FlowPane();
        ansPane.setPadding(new Insets(5, 5, 5, 5));
        ansPane.setStyle("-fx-background-color: linear-gradient(#dedede, #ababab)");
        ansPane.getChildren().add(new Label("Answer text:"));


        answerPane.setTop(ansPane);

        answerPane.setBottom(attachm);


        ansArea.setOnKeyReleased(new EventHandler<KeyEvent>() {
            public void handle(KeyEvent me) {

                if (me.getCode() == KeyCode.ENTER) {
                }

            }
        });

        // The window opens in read-only layout, with the answer pane not yet attached.
        mainBorderPane.setCenter(messagePane);


        mainSplit.setCenter(tree);
        mainSplit.setBottom(mainBorderPane);

        mainPane.setCenter(mainSplit);
        /* 
         * display the message that the selected one replies to
         */
        BorderPane prevPanel = new BorderPane();
        FlowPane prevFlow = new FlowPane();
        prevFlow.setPadding(new Insets(3, 3, 3, 3));
        prevFlow.getChildren().add(prevInfoLabelPrev);
        prevPanel.setTop(prevFlow);
        prevMess = new TextArea();
        prevMess.setPrefRowCount(5);
        prevMess.setEditable(false);
        prevMess.setWrapText(true);
        prevInfoLabelPrev.setStyle("-fx-opacity: 0.9");
        prevMess.setStyle("-fx-opacity: 0.7");
        prevPanel.setCenter(prevMess);

        // Top pane showing the message that the selected one replies to, filled by setMessText.
        TitledPane tp2 = new TitledPane("Previous message", prevPanel);
        mainPane.setTop(tp2);

        rootpane.setCenter(mainPane);

        Scene mainScene = new Scene(rootpane);

        mainScene.getStylesheets().add("stylesheet.css");
        setScene(mainScene);
        openedOperation(); // call function from parent class 

        show();
        // Focus is requested after show() via runLater so the tree receives Enter and arrow keys
        // right away.
        Platform.runLater(new Runnable() {
            public void run() {
                tree.requestFocus();
            }
        });
        setOnCloseRequest(new EventHandler<WindowEvent>() {
            public void handle(WindowEvent me) {

                closingOperations();
            }
        });

    }

    /**
     * send text message to the interlocutor
     * and reset all text fields and attachment
     */
    private void sendTextMessage() {
        // Whitespace-only text changes nothing. Otherwise the text is passed to sendMessage, which
        // ignores it when currentMessId is still 0; the field is then cleared and the read-only
        // layout restored.
        if (ansArea.getText().trim().length() != 0) {
            sendMessage(ansArea.getText());
            ansArea.setText("");
            splitPane.getItems().clear();
            mainBorderPane.setCenter(messagePane);
            cFlow.getChildren().clear();
            cFlow.getChildren().add(createAnswer);
        }
    }

    /**
     * create message text panel with the answer and attachment
     * it contains three button - send, cancel and attach
     */
    private void createAnswer() {
        // Opens only when a message body is displayed, i.e. after a non-empty message has been
        // selected. setAll replaces the split items, so pressing Enter repeatedly adds no
        // duplicates.
        if (messArea.getText().trim().length() != 0) {
            splitPane.getItems().setAll(messagePane, answerPane);
            mainBorderPane.setCenter(splitPane);
            cFlow.getChildren().clear();
            cFlow.getChildren().addAll(sendButton, cancelAnswer, attachButton);
            // Focus is deferred until after the layout change has been applied.
            Platform.runLater(new Runnable() {
                public void run() {
                    ansArea.requestFocus();
                }
            });
        }
    }

    /**
     * handler for interaction with tree
     * retrieve text or protocol body and
     * activates counter of the new messages for
     * this item
     */
    private void onTreeAction() {
        // setMessText runs first from the same selection; currentMessId then becomes the parent ID
        // of the next answer sent.
        setMessText();
        Object sel = tree.getSelectionModel().getSelectedItem();

        // instanceof already rejects null, so the null test is redundant but harmless.
        if (sel != null && (sel instanceof TreeItem)) {
            TreeItem t = (TreeItem) sel;
            Object val = t.getValue();
            if (val != null && (val instanceof TreeMessage)) {
                currentMessId = ((TreeMessage) val).getMessID();
                currentTo = ((TreeMessage) val).getFrom();
            }
        }

    }

    /**
     * put text of the message to the textArea and
     * make  message read if it has not read before
     */
    private void setMessText() {
        // Store the selected item in a variable
        TreeItem m = (TreeItem) tree.getSelectionModel().getSelectedItem();
        // With no selection nothing changes and the previous text stays visible.
        if (m != null) { // If an item was selected

            if (m.getValue() instanceof TreeMessage) {
                final TreeMessage messa = ((TreeMessage) m.getValue());
                messArea.setText(messa.getBody());
                contactInfo = messa.getFrom() + " - " + messa.getDataString();
                prevInfoLabel.setText(contactInfo);

                // Each selection with an attachment builds a new menu and replaces the click
                // handler on the shared link, so Download always refers to the message captured as
                // messa in this call.
                if (messa.isAttachExist()) {
                    recievedFile.setVisible(true);
                    attachLink.setText(messa.getAttachFile());

                    final ContextMenu menu = new ContextMenu();
                    final MenuItem menuItem = new MenuItem("Download");
                    menu.getItems().add(menuItem);
                    menuItem.setOnAction(new EventHandler<ActionEvent>() {
                        public void handle(ActionEvent e) {

                            FileChooser fileChooser = new FileChooser();
                            fileChooser.setTitle("Save attachment");
                            // The save dialog suggests the attachment's own name.
                            fileChooser.setInitialFileName(attachLink.getText());
                            File file = fileChooser.showSaveDialog(root);

                            if (file != null) {
                                String path = "";
                                // If the canonical path cannot be resolved, path stays "" and the
                                // download is still started with that empty path.
                                try {
                                    path = file.getCanonicalPath();
                                } catch (IOException ex) {
                                    System.err.println((ex.getMessage()));
                                }
                                // Raised before the thread starts; mailTask clears it on success.
                                mainFrameFX.getProgressProp().setValue(true);

                                mailTask t = new mailTask(messa.getAccountName(), messa.getMailUid(), attachLink.getText(), path);
                                // A plain new thread keeps the download off the FX thread.
                                new Thread(t).start();
                            }
                        }
                    });
                    attachLink.setOnMouseClicked(new EventHandler<MouseEvent>() {
                        @Override
                        public void handle(MouseEvent t) {
                            menu.show(attachLink, t.getScreenX(), t.getScreenY());
                        }
                    });

                } else {
                    recievedFile.setVisible(false);
                }

                // removeAllBorders clears the highlight on every item, and then only the
                // replied-to item is set again, so at most one item stays marked. The root, or a
                // message whose parent is missing, leaves the previous-message pane empty.
                TreeItem<TreeMessage> rep = discClass.getModel().getMessageByID(((TreeMessage) m.getValue()).getReplyID());
                discClass.getModel().removeAllBorders();

                if (rep != null) {
                    rep.getValue().isCellSelected.setValue(true);
                    prevMess.setText(rep.getValue().getBody());
                    prevInfoLabelPrev.setText(rep.getValue().getFrom() + " - " + rep.getValue().getDataString());

                } else {
                    prevMess.setText("");
                    prevInfoLabelPrev.setText("");
                }
                // Only unread messages start a timer. Earlier timers are cancelled first, so only
                // the latest unread selection can become read; moving on quickly leaves earlier
                // ones unread.
                if (((TreeMessage) m.getValue()).isHasRead() == false) {
                    for (timerTaskRead t : readTimer) {
                        t.cancel();
                    }
                    readTimer.clear();
                    timerTaskRead timer = new timerTaskRead();
                    timer.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                        public void handle(WorkerStateEvent t) {
                            // mark the message the timer was started for
                            messa.setHasRead(true);
                            // Lowers the shared unread counter shown for this discussion.
                            discClass.getModel().decrementCounter();

                            // The stored mail is looked up by account name and mail UID; when no
                            // row is found only the in-memory flag and the counter change.
                            DAOImpl dao = new DAOImpl();
                            Session session = HibernateUtil.getSession();
                            mail mm = dao.getMailByMessUid(messa.getAccountName(), messa.getMailUid(), session);
                            if (mm != null) {
                                mm.setMailRead(true);
                                Session session2 = HibernateUtil.getSession();
                                dao.saveMail(mm, session2);
                            }

                        }
                    });
                    timer.start();
                    // Kept so the next unread selection can cancel it.
                    readTimer.add(timer);
                }
            }
        }
    }

    /**
     * send discussion message param - text of the message
     */
    private void sendMessage(String text) {


        // Needs non-blank text and a selected reply target; otherwise nothing is sent and the
        // attachment panel is left untouched.
        if (text.trim().length() > 0 && currentMessId != 0) {
            Random r = new Random();

            // Random ID for the new message, made non-negative; Math.abs keeps Integer.MIN_VALUE
            // negative.
            int num = Math.abs(r.nextInt());

            String attachName = null;
            // The first link's text becomes the attachment name stored with the local copy, and
            // the attach button is enabled again.
            if (!(attachm.getChildren().isEmpty())) {
                if (attachm.getChildren().get(0) instanceof Hyperlink) {
                    Hyperlink link = (Hyperlink) attachm.getChildren().get(0);
                    attachName = link.getText();
                    attachButton.setDisable(false);
                }
            }


            TreeMessage message = new TreeMessage(AccountsManage.getInstance().getSelectedAccount(), num, currentMessId, System.currentTimeMillis(), AccountsManage.getInstance().getSelectedAccount(), text, true, null,attachName);
            // Created already read so that addMessage below does not raise the unread counter.
            message.setHasRead(true);

            TreeItem<TreeMessage> item = new TreeItem<TreeMessage>(message);
            // Inserted under the item with ID currentMessId; if the model has no such item,
            // addMessage drops it, but the mails below are still queued.
            discClass.getModel().addMessage(item);

            String sendAttPath = "";
            // Stays attach_file_none unless the first child is a SendAttachment, in which case its
            // short name is used.
            String res = Constants.attach_file_none;

            if (attachm.getChildren().size() != 0) {
                Node n = attachm.getChildren().get(0);
                if (n instanceof SendAttachment) {
                    SendAttachment sendAtt = (SendAttachment) n;
                    sendAttPath = sendAtt.getAttachPath();
                    res = sendAtt.getFileName();
                }
                // Cleared after reading, so the file goes out with this message only.
                attachm.getChildren().clear();
            }
            // Every recipient gets a mail with the same new ID num and parent currentMessId, so
            // each side can place it under the same parent. The file is attached only when res
            // differs (ignoring case) from attach_file_none, and the mails are only queued here.
            for (int i = 0; i < discClass.getRecs().size(); i++) {
                mail m = new mail();
                m.setTo(discClass.getRecs().get(i));
                m.setFrom(AccountsManage.getInstance().getSelectedAccount());
                m.setSubject(Constants.discussionSubject);
                if (res.compareToIgnoreCase(Constants.attach_file_none) != 0) {
                    m.addAttachment(sendAttPath);
                }
                m.setBody(protocols.getMessageCommand(discClass.getId(), currentMessId, num, text, res));
                AccountsManage.getInstance().getSelectedMailClass().addMessToSend(m);
            }

        }

    }

    /**
     * send to all interlocutors the message
     * with the command ID that this message
     * is useful
     * @param messId
     */
    public void sendUseful(int messId) {
        // One mail per recipient carries the useful command for messId together with the current
        // account name; the local useful counter is not changed here.
        for (int i = 0; i < discClass.getRecs().size(); i++) {
            mail m = new mail();
            m.setTo(discClass.getRecs().get(i));
            m.setFrom(AccountsManage.getInstance().getSelectedAccount());
            m.setSubject(Constants.discussionSubject);
            m.setBody(protocols.getUsefulCommand(discClass.getId(), messId, AccountsManage.getInstance().getSelectedAccount()));
            AccountsManage.getInstance().getSelectedMailClass().addMessToSend(m);
        }

    }
}
