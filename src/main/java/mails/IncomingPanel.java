/*
 * Shows a list of incoming mails above a viewer for the selected one, and loads a mail's content
 * in the background when it is needed. The ListView shares its item list with incomingModel, so
 * mails added to the model appear here and deletions here remove them from the model. Selecting a
 * mail fills the header fields. If the body is already loaded it is shown at once and a read timer
 * starts; if not, a mailTask fetches it. When a task succeeds it renders the body, marks the mail
 * read, saves it through DAOImpl and rebuilds the attachment links. Reply, create-discussion and
 * delete are offered both as buttons and as list context-menu items, and both call the same
 * private action methods.
 */
package mails;

import d2e.AccountsManage;
import d2e.Browser;
import d2e.FXOptionPane;
import d2e.mainFrameFX;
import d2e.timerTaskRead;

import data.DAOImpl;
import data.HibernateUtil;

import discussions.newDiscussFrame;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.FileChooser;
import javafx.stage.Window;
import javafx.util.Callback;

import org.hibernate.Session;

import transport.MailCheckSendClass;

import utils.mailUtils;

/**
 * Panel of incoming messages. It consists of a message list and a message area
 */
public class IncomingPanel extends BorderPane
{
    /* List of incoming mails */
    @SuppressWarnings("rawtypes")
	private ListView<mail> il = null;
    /* This is the main model of Incoming list */
    private incomingModel nm = new incomingModel();
    /* Browser - for HTML messages render. */
    private Browser browser = new Browser();
    /* Text Area*/
    private TextArea textArea = new TextArea();
    /* My message panel*/
    private BorderPane mailPanel = null;
    private Label dateLabel = new Label("Date:");
    private Label date = new Label();
    private Label subjectLabel = new Label("Subject:");
    private Label toLabel = new Label("To:");
    private Label fromLabel = new Label("From:");
    private Label subject = new Label();
    private TextField toField = new TextField();
    private TextField fromField = new TextField();
    private Label attachLabel = new Label("Attachment:");
    private FlowPane attachPane = new FlowPane();
    /**
     * Holds the read timers started by the selection listener. Before a new timer starts, each one
     * here is cancelled and the list is cleared, so at most one timer from that path is pending.
     */
    @SuppressWarnings("rawtypes")
    private ArrayList<timerTaskRead> readTimer = new ArrayList<>();
    /**
     * Owner window for the save dialog, the confirmation pane and the reply and discussion frames
     * opened from this panel.
     */
    private Window root = null;
    private Font customFont = Font.font("Verdana", FontWeight.BOLD, 11);
    /**
     * Last body-loading task started by the selection listener, kept so that selecting another
     * unloaded mail can cancel it first. Attachment downloads start their own tasks and are not
     * stored here.
     */
    @SuppressWarnings("rawtypes")
	private Task task = null;

    public incomingModel getModel() {
        return nm;
    }
    
    /**
     * Builds one Hyperlink per name in m.getAttachments(); an empty list gives an empty result.
     * Clicking a link opens its own context menu at the click's screen position, and that menu has
     * a single Download item. Each handler captures its own link and menu, so the save dialog is
     * pre-filled with the clicked attachment's name.
     */
    private ArrayList<Hyperlink> getAttachList(final mail m) {
        ArrayList<Hyperlink> list = new ArrayList<>();
        for (String name : m.getAttachments()) {
            final ContextMenu menu = new ContextMenu();
            final Hyperlink link = new Hyperlink(name);
            MenuItem menuItem = new MenuItem("Download");
            menu.getItems().add(menuItem);
            
            menuItem.setOnAction(new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent e) {
                    FileChooser fileChooser = new FileChooser();
                    fileChooser.setTitle("Save attachment");

                    fileChooser.setInitialFileName(link.getText());

                    //Показываем диалог
                    File file = fileChooser.showSaveDialog(root);

                    if (file != null) {
                        String path = "";
                        try {
                            // If the canonical path cannot be resolved, the error is printed and
                            // path stays empty, and that empty path is what the task receives.
                            path = file.getCanonicalPath();
                        } catch (IOException ex) {
                            System.err.println(ex.getMessage());
                        }
                        // The progress flag is switched off again in the task's success listener
                        // and in setMailText.
                        mainFrameFX.getProgressProp().setValue(true);

                        //ok save the file
                        mailTask t = new mailTask(m, link.getText(), path);
                        // Runs on a plain thread so that fetching content does not block the FX
                        // thread. The task's state listener is registered in its constructor,
                        // before it starts, so no state change is missed.
                        new Thread(t).start();
                    } else {
                        mainFrameFX.getProgressProp().setValue(true);

                        mailTask t = new mailTask(m, link.getText(), null);
                        new Thread(t).start();
                    }
                }
            });
            link.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent t) {
                    menu.show(link, t.getScreenX(), t.getScreenY());
                }
            });
            list.add(link);
        }
        return list;
    }

    /**
     * Fetches a mail's content through the account's MailCheckSendClass on a background thread.
     * For a body load attach and path are null; for a download they name the attachment and its
     * target. JavaFX Task updates its state on the FX application thread, so the success listener
     * can touch the UI directly.
     */
    class mailTask extends Task<mail> {

        private mail m = null;
        private String attach, path;

        @Override
        protected mail call() throws InterruptedException {
            //get the mail check class of the account and load the content
            MailCheckSendClass c = AccountsManage.getInstance().getMailCheckClass(m.getAccountName());
            // With no check class for the account, the call still returns m and the task still
            // succeeds, so the listener below marks the mail read and saves it anyway.
            if (c != null) {
                c.getMailContent(m, attach, path);
            }
            return m;
        }

        public mailTask(final mail ma, String a, String p) {
            m = ma;
            attach = a;
            path = p;
            stateProperty().addListener(new ChangeListener<State>() {

                @Override
                public void changed(ObservableValue<? extends State> observableValue, State oldState, State newState) {
                    if (newState == State.SUCCEEDED) {
                        setMailText(m);
                        // This guard keeps the counter from being decremented twice when a mail
                        // that is already read succeeds again, for example after an attachment
                        // download.
                        if (!m.isMailRead()) {
                            m.setMailRead(true);
                            nm.decrementCounter();
                        }
                        DAOImpl dao = new DAOImpl();
                        Session session = HibernateUtil.getSession();
                        dao.saveMail(m, session);
                        mainFrameFX.getProgressProp().setValue(false);
                        // Attachments are only known after the content is loaded, so the links are
                        // rebuilt here, replacing those built from the earlier selection.
                        if (m.isHasAttachments()) {
                            m.isHasAttachment.setValue(Boolean.TRUE);
                            attachPane.getChildren().clear();
                            attachPane.getChildren().addAll(getAttachList(m));
                        }
                    }
                }
            });
        }
    }

    /**
     * Lays out the header grid and the viewer, the list with its buttons and context menu, and a
     * vertical split with the list on top and the viewer below.
     */
    @SuppressWarnings("rawtypes")
	public IncomingPanel(Window r) {
        super();
        root = r;
        toField.setEditable(false);
        toField.setPrefColumnCount(45);
        fromField.setEditable(false);
        fromField.setPrefColumnCount(45);
        dateLabel.getStyleClass().add("label-text-date");
        dateLabel.setFont(customFont);
        subjectLabel.setFont(customFont);
        subjectLabel.getStyleClass().add("label-text-date");
        toLabel.setFont(customFont);
        toLabel.getStyleClass().add("label-text-date");

        fromLabel.setFont(customFont);
        fromLabel.getStyleClass().add("label-text-date");
        attachLabel.setFont(customFont);
        attachLabel.getStyleClass().add("label-text-date");

        attachPane.setStyle("-fx-border-width: 2px; -fx-border-color: white white lightgray white");

        // Column 0 holds right-aligned captions and column 1 holds left-aligned values, in the
        // rows date, subject, to and from.
        GridPane fieldsPanel = new GridPane();
        ColumnConstraints column1 = new ColumnConstraints();
        column1.setHalignment(HPos.RIGHT);
        fieldsPanel.getColumnConstraints().add(column1);
        ColumnConstraints column2 = new ColumnConstraints();
        column2.setHalignment(HPos.LEFT);
        fieldsPanel.getColumnConstraints().add(column2);
        fieldsPanel.setHgap(5);
        fieldsPanel.setVgap(5);
        fieldsPanel.setPadding(new Insets(5, 5, 5, 5));
        fieldsPanel.add(dateLabel, 0, 0);
        fieldsPanel.add(date, 1, 0);
        fieldsPanel.add(subjectLabel, 0, 1);
        fieldsPanel.add(subject, 1, 1);
        fieldsPanel.add(toLabel, 0, 2);
        fieldsPanel.add(toField, 1, 2);
        fieldsPanel.add(fromLabel, 0, 3);
        fieldsPanel.add(fromField, 1, 3);
        textArea.setEditable(false);


        // Passing nm.getData() makes that observable list the view's items, so the model and the
        // view share a single list.
        il = new ListView<>(nm.getData());
        il.setCellFactory(new Callback<ListView<mail>, ListCell<mail>>() {
            public ListCell<mail> call(ListView<mail> list) {
                return new customListCell();
            }
        });

        //ok now we must set the listener of il selected item property to point it out
        il.getSelectionModel().selectedItemProperty().addListener(
            new ChangeListener<mail>()
            {

                /* On change method of our model*/
                @Override
                public void changed(ObservableValue<? extends mail> observable, mail oldValue, mail newValue)
                {
                    //первое и самое главное - установка надписей
                    final mail m = il.getSelectionModel().getSelectedItem();
                    // The selection is null when it is cleared, for example after the selected
                    // item is removed by deleteAction.
                    if (m != null)
                    {
                        // A null field is shown as an empty string, so a mail with no date or
                        // subject leaves those labels blank.
                        date.setText(m.getDate() == null ? "" : mailUtils.GetTimeRepresentation(m.getDate(), false));
                        subject.setText(m.getSubject() == null ? "" : m.getSubject());
                        fromField.setText(m.getFrom() == null ? "" : m.getFrom());
                        toField.setText(m.getTo() == null ? "" : m.getTo());
                        // The pane is cleared on every selection so that links from the previous
                        // mail do not remain.
                        attachPane.getChildren().clear();
                        if (m.isHasAttachments()) {
                            attachLabel.setVisible(true);
                            attachLabel.setMaxWidth(fromField.getPrefWidth());
                            attachPane.getChildren().addAll(getAttachList(m));
                        }
                        //is the body already loaded?

                        if (m.isBodyReaded())
                        {
                            setMailText(m);
                            // Only the loaded-and-unread path cancels timers. If the user moves to
                            // another loaded unread mail before the timer succeeds, the first mail
                            // stays unread, because the success handler of a cancelled timer never
                            // runs.
                            if (!m.isMailRead()) {
                                //надо запустить таймер
                                for (timerTaskRead timer : readTimer) {
                                    timer.cancel();
                                }
                                readTimer.clear();
                                timerTaskRead timer = new timerTaskRead();
                                timer.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

                                    @Override
                                    public void handle(WorkerStateEvent t) {
                                        m.setMailRead(true);
                                        nm.decrementCounter();
                                        DAOImpl dao = new DAOImpl();
                                        Session session = HibernateUtil.getSession();
                                        dao.saveMail(m, session);
                                    }
                                });
                                timer.start();
                                readTimer.add(timer);
                            }

                        } else
                        {
                            // The previous mail's body is blanked so it is not shown while the new
                            // body loads.
                            browser.setContent("");
                            textArea.setText("");
                            //тело письма ещё не прочитано
                            //надо запустить
                            mainFrameFX.getProgressProp().setValue(true);
                            // cancel(true) may interrupt the older fetch. Its listener acts only
                            // on SUCCEEDED, so a cancelled task never renders a stale body over
                            // the current one.
                            if (task != null) {
                                task.cancel(true);
                            }
                            task = new mailTask(m, null, null);
                            new Thread(task).start();
                        }
                    }
                }
            });

        // Wraps the mail panel in its own stack pane, which is what goes into the bottom half of
        // the split.
        StackPane progressPane = new StackPane();

        mailPanel = new BorderPane();

        //наверху - поля заголовка и панель вложений
        VBox attPane = new VBox();
        attPane.getChildren().addAll(fieldsPanel, attachPane);
        mailPanel.setTop(attPane);
        // The browser is the initial center, and setMailText swaps in the text area for plain
        // bodies.
        mailPanel.setCenter(browser);
        progressPane.getChildren().add(mailPanel);
        Button replyButton;
        BorderPane addPane = new BorderPane();
        FlowPane flow = new FlowPane(10, 0);
        flow.setPadding(new Insets(10));
        replyButton = new Button("Reply");
        replyButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                replyAction();
            }
        });
        flow.getChildren().add(replyButton);
        Button createButton = new Button("Create discussion");
        createButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                newDiscAction();
            }
        });
        flow.getChildren().add(createButton);

        Button deleteButton = new Button("Delete");
        flow.getChildren().add(deleteButton);
        deleteButton.setOnMouseClicked(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent me) {
                deleteAction();
            }
        });
        
        // Top half: the button row sits above the mail list.
        addPane.setTop(flow);
        addPane.setCenter(il);
                        //и контекстное меню тоже слегка надо пополнить
                ContextMenu contextMenu = new ContextMenu();
                MenuItem replyItem = new MenuItem("Reply");
                replyItem.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent e) {
                        replyAction();                        
                    }
                });
                contextMenu.getItems().add(replyItem);
                MenuItem createDiscItem = new MenuItem("Create discussion");
                createDiscItem.setOnAction(new EventHandler<ActionEvent>() {

                    @Override
                    public void handle(ActionEvent e) {
                        newDiscAction();                        
                    }
                });
                contextMenu.getItems().add(createDiscItem);
                MenuItem deleteItem = new MenuItem("Delete");
                deleteItem.setOnAction(new EventHandler<ActionEvent>() {

                    @Override
                    public void handle(ActionEvent e) {
                        deleteAction();
                    }
                });
                contextMenu.getItems().add(deleteItem);
                il.setContextMenu(contextMenu);                 
        
        SplitPane splitVert = new SplitPane();
        splitVert.setOrientation(Orientation.VERTICAL);
        splitVert.getItems().addAll(addPane, progressPane);
        setCenter(splitVert);
    }
    
    /**
     * Opens a new mail frame addressed to the sender, with the original subject copied unchanged;
     * no prefix is added and the body is not quoted.
     */
    private void replyAction()
    {        
        if (il.getSelectionModel().getSelectedIndex() != -1) {
            mail m = il.getSelectionModel().getSelectedItem();
            if (m != null) {
                newMailFrame mailFrame = new newMailFrame(root);
                mailFrame.setFieldTo(m.getFrom());
                mailFrame.setFieldSubjectText(m.getSubject());
            }
        }
    }
    
    /**
     * After a confirmation, the mail is flagged as deleted and saved, not erased from the
     * database, and then it is removed from the shared list.
     */
    private void deleteAction()
    {
        if (il.getSelectionModel().getSelectedIndex() != -1) {
            FXOptionPane fo = new FXOptionPane(root, "Delete ?");
            if (fo.result) {
                //помечаем письмо как удалённое
                il.getSelectionModel().getSelectedItem().setIsDeleted(true);
                //надо сохранить в базе
                DAOImpl dao = new DAOImpl();
                Session session = HibernateUtil.getSession();
                // The save must come before the removal. Once the item is removed the selection
                // changes, and getSelectedItem would then return a different mail or null.
                dao.saveMail(il.getSelectionModel().getSelectedItem(), session);

                il.getItems().remove(il.getSelectionModel().getSelectedIndex());
            }
        }
    }
    
    /**
     * Opens the new-discussion frame and pre-fills its user list with the addresses that mailUtils
     * parses from the selected mail's From field.
     */
    private void newDiscAction()
    {
        if (il.getSelectionModel().getSelectedIndex() != -1) {
            mail m = il.getSelectionModel().getSelectedItem();
            if (m != null) {
                newDiscussFrame newDisc = new newDiscussFrame(root);
                //ищем юзеров
                String[] listUsers = mailUtils.parseMailAdresses(m.getFrom());
                if (listUsers.length != 0) {
                    for (int i = 0; i < listUsers.length; i++) {
                        newDisc.getUsersList().getItems().add(listUsers[i]);
                    }
                }
            }
        }
    }    

    @SuppressWarnings("unused")
	private void clearMailArea() {
        mailPanel.setCenter(new Label(""));
    }

    /**
     * Runs on the FX thread because it is called from task listeners and touches controls. A mail
     * counts as HTML if its body type contains "HTML" or "html", or if its body contains "<html"
     * or "<HTML". For example, body type "text/plain" with a body starting "<HTML>" still goes to
     * the browser, while type "text/Html" with a plain body goes to the text area.
     */
    private void setMailText(final mail m) {
        Platform.runLater(new Runnable() {

            @Override
            public void run() {
                mainFrameFX.getProgressProp().setValue(false);

                if (m.getBodyType().contains("HTML") || m.getBodyType().contains("html") || m.getBody().contains("<html") || m.getBody().contains("<HTML")) {
                    //ok first, let's place the thing to center
                    mailPanel.setCenter(browser);
                    //ok now let's set content to the web engine!!!!!
                    browser.setContent(m.getBody());
                } else {
                    //простой текст - в текстовое поле
                    mailPanel.setCenter(textArea);
                    textArea.setText(m.getBody());
                }

            }
        });

    }

}
