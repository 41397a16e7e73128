/*
 * Builds and shows a modal yes/no dialog inside its constructor, which blocks until the dialog is
 * hidden; the caller then reads result.
 */
package d2e;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * modal yes/no dialog
 */
public class FXOptionPane {

	private Button btnYes = new Button();
	private Button btnNo = new Button();
	/**
	 * return result for a dialog choice(yes/no)
	 */
	public boolean result=false;
	
	/**
	 * default no
	 * @param stg
	 * @param capture
	 */
	public FXOptionPane(Window stg, String capture) {
		super();
		
		final Stage stage = new Stage();
		stage.setResizable(false);
	    // Application modality blocks input to every other window of the application while the
	    // dialog is open.
	    stage.initModality(Modality.APPLICATION_MODAL);
	    stage.initOwner(stg);
	    Label capLabel=new Label(capture);
		GridPane fieldsPanel=new GridPane();
		fieldsPanel.setHgap(15);
	    fieldsPanel.setVgap(15);
	    fieldsPanel.setPadding(new Insets(20, 20, 20, 20));
		Scene scene = new Scene(fieldsPanel);
		scene.getStylesheets().add("stylesheet.css");
		//controls to panel
		fieldsPanel.add(capLabel,0, 0, 2, 1);
		// The caption spans both columns of row 0, while Yes sits in column 0 and No in column 1
		// of row 1.
		fieldsPanel.add(btnYes, 0, 1);
		fieldsPanel.add(btnNo, 1, 1);
	    
		//actions related
		btnYes.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				// Hiding the stage ends showAndWait, and this handler finishes setting result
				// before the constructor returns.
				stage.hide();
				result=true;
			}
		});
		
		btnNo.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				stage.hide();
				result=false;
			}
		});
		
		//text button related
		
		btnYes.setText("Yes");
		btnNo.setText("No");
		
		stage.setScene(scene);
		// If the window is closed without pressing a button, result keeps its default false.
		stage.showAndWait();
	}
}
