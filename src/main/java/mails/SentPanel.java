/*
 * Shows a list of sent mails above a detail pane, with the two stacked in a vertical split. The
 * list view wraps the panel's own sentModel list, so adding to or removing from that list updates
 * the view. Selecting a mail copies its subject, sender and recipient into the header fields. In a
 * later UI pulse it also puts a text area holding the body in the pane's centre. The Delete button
 * asks for confirmation, flags the selected mail as deleted, saves it through DAOImpl and removes
 * it from the list.
 */
package mails;

import d2e.Browser;
import d2e.FXOptionPane;

import data.DAOImpl;
import data.HibernateUtil;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.Window;

import org.hibernate.Session;

public class SentPanel extends BorderPane{
	/**
	 * Built in the constructor from model.getData(), so it shows that exact list; a list set later
	 * through sentModel.setData is not seen by this view.
	 */
	private ListView<mail> list = null;
	private sentModel model = new sentModel();
	public sentModel getModel(){
		return model;
	}
	
	private Browser browser = new Browser();
	private TextArea textArea = new TextArea();
	private BorderPane mailPanel = null;
	private Label subjectLabel = new Label("Subject:");
	private Label toLabel = new Label("To:");
	private Label fromLabel = new Label("From:");
	private Label subject = new Label();
	private TextField toField = new TextField();
	private TextField fromField = new TextField();
	/**
	 * Owner window for the confirmation dialog of the Delete button.
	 */
	private Window root = null;
	private Font customFont = Font.font("Verdana",FontWeight.BOLD, 11);
	
	public SentPanel(Window r){
		root = r;
		toField.setEditable(false);
		fromField.setEditable(false);
		
		fromField.setPrefColumnCount(30);
		subjectLabel.getStyleClass().add("label-text-date");
		subjectLabel.setFont(customFont);

		toLabel.getStyleClass().add("label-text-date");
		toLabel.setFont(customFont);
		
		fromLabel.getStyleClass().add("label-text-date");
		fromLabel.setFont(customFont);
		
		GridPane fieldsPanel = new GridPane();
	    fieldsPanel.setStyle("-fx-border-width: 2px; -fx-border-color: white white lightgray white");
		ColumnConstraints column1 = new ColumnConstraints();
        column1.setHalignment(HPos.RIGHT);
        fieldsPanel.getColumnConstraints().add(column1);
        ColumnConstraints column2 = new ColumnConstraints();
        column2.setHalignment(HPos.LEFT);
        fieldsPanel.getColumnConstraints().add(column2);
		fieldsPanel.setHgap(5);
		fieldsPanel.setVgap(5);
		fieldsPanel.setPadding(new Insets(5,5,5,5));
		
		fieldsPanel.add(subjectLabel, 0, 0);
		fieldsPanel.add(subject, 1, 0);

		fieldsPanel.add(toLabel, 0, 1);
		fieldsPanel.add(toField, 1, 1);
		
		fieldsPanel.add(fromLabel, 0, 2);
		fieldsPanel.add(fromField, 1, 2);
		
		// The view uses the model's own list as its items, not a copy, so the remove in the delete
		// handler also drops the mail from the model.
		list = new ListView<>(model.getData());
		list.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<mail>() {

			@Override
			public void changed(ObservableValue<? extends mail> observable,
					mail oldValue, mail newValue) {
				// When the selection is cleared this is null and the header keeps the previous
				// mail's text.
				mail m = list.getSelectionModel().getSelectedItem();
				if(m!=null){
					// Null values are shown as empty text instead of the string "null".
					subject.setText((m.getSubject()==null ? "" : m.getSubject()));
					fromField.setText((m.getFrom()==null ? "" : m.getFrom()));
					toField.setText((m.getTo()==null ? "" : m.getTo()));
					setMailText(m);
				}
			}
		});
		mailPanel = new BorderPane();
		mailPanel.setTop(fieldsPanel);
		mailPanel.setCenter(browser);
		
		BorderPane addPane = new BorderPane();
		FlowPane flow = new FlowPane(10,0);
		flow.setPadding(new Insets(10));
		Button deleteButton = new Button("Delete");
		flow.getChildren().add(deleteButton);
		
		deleteButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent me) {
                                FXOptionPane fo = new FXOptionPane(root, "Delete ?");
				if(fo.result){
					// Index -1 means nothing is selected, and confirming then does nothing.
					if(list.getSelectionModel().getSelectedIndex()!=-1){
						// The mail is only flagged: it is saved with isDeleted true and keeps its
						// stored row, while the on-screen list loses it.
						list.getSelectionModel().getSelectedItem().setIsDeleted(true);
						DAOImpl dao = new DAOImpl();
						org.hibernate.Session session = HibernateUtil.getSession();
						dao.saveMail(list.getSelectionModel().getSelectedItem(), session);
						// Removal comes after the save, because once the item leaves the list the
						// selection no longer points at it.
						list.getItems().remove(list.getSelectionModel().getSelectedIndex());
					}
				}
				
            }
        });
		
		addPane.setTop(flow);
		addPane.setCenter(list);
		
		SplitPane splitVert = new SplitPane();
		splitVert.setOrientation(Orientation.VERTICAL);
		splitVert.getItems().addAll(addPane, mailPanel);
		
		setCenter(splitVert);
	}
	
	/**
	 * Posts the body swap to the FX thread's queue; the first call replaces the Browser in the
	 * centre with the text area, and later calls just set new text in that same area.
	 */
	private void setMailText(final mail m){
		Platform.runLater(new Runnable() {
			
			@Override
			public void run() {
				mailPanel.setCenter(textArea);
				textArea.setText(m.getBody());
			}
		});
		
	}

}
