/*
 * Compose window for a new mail from the account currently selected in AccountsManage, with To and
 * Subject fields, a body area and a row of attachment links. Add Attachment opens a file chooser
 * and adds a link named after the chosen file that carries its absolute path; clicking a link
 * offers a Delete menu. When the body has non-blank text, Send builds a sent-type mail from the
 * fields and links and hides the window. It then queues the mail with the account's mail class,
 * adds it to that account's sent model and saves it through DAOImpl.
 */
package mails;

import d2e.AccountModels;
import d2e.AccountsManage;
import d2e.CustomStage;

import data.DAOImpl;
import data.HibernateUtil;

import java.io.File;
import java.util.Date;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.hibernate.Session;

public class newMailFrame extends CustomStage {

	/**
	 * Shows a file name but carries the full path, which Send copies into the mail; plain
	 * Hyperlinks in the row are skipped.
	 */
	public class SendAttachment extends Hyperlink {

		private String attachPath;

		public SendAttachment(String attachPath, String text) {
			super(text);
			this.attachPath = attachPath;
		}

		public String getAttachPath() {
			return attachPath;
		}
	}

	private TextField fieldSubject = null;
	private TextField fieldTo = null;
	private TextArea ta = null;
	private Button addAttach = new Button("Add Attachment");
	private FlowPane attachm = null;
	private Window parent = null;

	public void setFieldSubjectText(String fieldSubject) {
		this.fieldSubject.setText(fieldSubject);
	}

	public void setFieldTo(String to) {
		fieldTo.setText(to);
	}

	/**
	 * Removes only the first link whose text equals name, ignoring case; the break is needed
	 * because the loop walks the same children list it changes, and iterating further would throw
	 * ConcurrentModificationException.
	 */
	public void removeItemByName(String name) {
		for (Node object : attachm.getChildren()) {
			if (object instanceof Hyperlink) {
				Hyperlink link = (Hyperlink) object;
				if (link.getText().compareToIgnoreCase(name) == 0) {
					attachm.getChildren().remove(object);
					break;
				}
			}
		}
	}

	public newMailFrame(Window p) {
		super(p, "New mail message | "
			+ AccountsManage.getInstance().getSelectedAccount(), "newmailframe", "g3016n.png");
		Scene newScene;
                BorderPane mainPane = new BorderPane();
		mainPane.setPadding(new Insets(10));
		// The window itself owns the file chooser; the field is read inside handlers, where this
		// would refer to the handler.
		parent = this;
		setOnCloseRequest(new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent me) {
				closingOperations();
			}
		});

		Label labelTo = new Label("To:");
		Label labelSubject = new Label("Subject:");
		fieldTo = new TextField();
		fieldTo.setPrefColumnCount(30);
		fieldSubject = new TextField();

		Button sendButton = new Button("Send");
		sendButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent me) {
				// A body of only whitespace sends nothing and leaves the window open; the subject
				// and recipient are not checked.
				if (!(ta.getText().trim().length() == 0)) {
					Platform.runLater(new Runnable() {
						@Override
						public void run() {
							mail m = new mail();
							m.setTo(fieldTo.getText());
							// Sender and account name are read from the selection at send time,
							// not from the name shown in the title.
							m.setAccountName(AccountsManage.getInstance().getSelectedAccount());
							m.setFrom(AccountsManage.getInstance().getSelectedAccount());
							m.setSubject(fieldSubject.getText());
							m.setBody(ta.getText());
							m.setMailType(mail.sentMail);
							m.setDate(new Date(System.currentTimeMillis()));
                                                        // Only SendAttachment nodes carry paths, so
                                                        // attachments keep the order in which they were
                                                        // added.
                                                        for(Node item : attachm.getChildren()){
                                                            if(item instanceof SendAttachment){
                                                                SendAttachment sendAtt = (SendAttachment)item;
                                                                m.addAttachment(sendAtt.getAttachPath());
                                                            }
                                                        }
							hide();
							// The mail is queued for sending, shown in the sent list, then
							// persisted, and all three steps share the same mail object.
							AccountsManage.getInstance().getSelectedMailClass().addMessToSend(m);
							AccountModels.getSentModel(AccountsManage.getInstance().getSelectedAccount()).addSent(m);
							DAOImpl dao = new DAOImpl();
							org.hibernate.Session session = HibernateUtil.getSession();
							dao.saveMail(m, session);
						}
					});

				}
			}
		});

		addAttach.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				FileChooser fileChooser = new FileChooser();
				fileChooser.setTitle("Open File");
				File file = fileChooser.showOpenDialog(parent);
				if (file != null) {
                                   
					ContextMenu menu = new ContextMenu();
					MenuItem menuItem = new MenuItem("Delete");
					menu.getItems().add(menuItem);
					// Final so that the menu action and the click handler can both refer to it.
					final SendAttachment link = new SendAttachment(file.getAbsolutePath(), file.getName());
					menuItem.setOnAction(new EventHandler<ActionEvent>() {
						@Override
						public void handle(ActionEvent e) {
							attachm.getChildren().remove(link);
						}
					});
					link.setOnMouseClicked(new EventHandler<MouseEvent>() {
						@Override
						public void handle(MouseEvent t) {
							// Any mouse click on the link, left or right, opens the menu at the
							// pointer.
							menu.show(link, t.getScreenX(), t.getScreenY());
						}
					});
					attachm.getChildren().add(link);
				}
			}
		});
		GridPane fieldsPanel;
		fieldsPanel = new GridPane();
		fieldsPanel.setHgap(5);
		fieldsPanel.setVgap(5);
		fieldsPanel.setPadding(new Insets(5, 5, 5, 5));
		fieldsPanel.add(labelTo, 0, 0);
		fieldsPanel.add(fieldTo, 1, 0);
		fieldsPanel.add(labelSubject, 0, 1);
		fieldsPanel.add(fieldSubject, 1, 1);
		fieldsPanel.add(addAttach, 2, 1);
		attachm = new FlowPane();
		attachm.setPadding(new Insets(3));

		FlowPane fp = new FlowPane();
		fp.setPadding(new Insets(5));
		fp.setAlignment(Pos.BASELINE_RIGHT);
		VBox vert = new VBox(fieldsPanel, attachm);
		mainPane.setTop(vert);
		ta = new TextArea();
		mainPane.setCenter(ta);

		fp.getChildren().add(sendButton);
		mainPane.setBottom(fp);

		newScene = new Scene(mainPane);
                newScene.getStylesheets().add("stylesheet.css");
                setScene(newScene);
		openedOperation();
		show();

		// Focus is requested in a later pulse, after show has put the stage on screen, so the
		// caret lands in the body.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				ta.requestFocus();
			}
		});
	}
}
