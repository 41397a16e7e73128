/*
 * Shows a window-modal, non-resizable settings dialog for the account selected in AccountsManage.
 * Its only tab is a paramsPanel filled from that account's interface when the dialog opens. Save
 * copies the panel back into the interface, persists it and resets the mail connection. Cancel
 * discards the edits.
 */
package d2e;

import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.stage.Modality;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import transport.paramInterface;

public class settings extends CustomStage
{
    private paramsPanel pp = null;

    public settings (Window owner)
    {
	// The title joins the localized settings caption with the currently selected account.
	super (owner,	ResourceBundle.getBundle ("resources/strings")
		    .getString ("main_settings_main") + " | " + AccountsManage.getInstance().getSelectedAccount (), "settingsdialog", "g3016n.png");
	setResizable (false);
	initModality (Modality.WINDOW_MODAL);
	setOnCloseRequest (
	    new EventHandler<WindowEvent>()
	    {
		@Override
		public void handle (WindowEvent me)
		{
		    closingOperations ();
		}
	    }
	);

	//***********************Main Panel*********************************
	BorderPane mainPanel = new BorderPane();

	//***********************Tab Panel*********************************
	TabPane tabPanel = new TabPane();
	mainPanel.setCenter (tabPanel);

	//*********************** Mail settings tab **********************************
	pp = new paramsPanel ();
	// A null selected interface leaves the panel at its constructor defaults.
	pp.fillFields (AccountsManage.getInstance().getSelectedInterface());
	Tab tab = new Tab ();
	tab.setClosable (false);
	tab.setText (ResourceBundle.getBundle ("resources/strings")
		    .getString ("main_settings_mail"));
	tab.setContent (pp);
	tabPanel.getTabs().add (tab);
	

	//***********************Status Panel***********************************
	FlowPane status = new FlowPane (15, 0);
	status.setPadding (new Insets (10));
	status.setAlignment (Pos.BASELINE_RIGHT);
	Button closeButton = new Button (ResourceBundle.getBundle ("resources/strings")
	    .getString ("main_settings_save"));
	Button cancelButton = new Button (ResourceBundle.getBundle ("resources/strings")
	    .getString ("main_settings_cancel"));
	status.getChildren().addAll (new Node[] {closeButton, cancelButton});
	closeButton.setOnAction(
	    new EventHandler<ActionEvent>()
	    {
		@Override
		public void handle(ActionEvent me)
		{
		    // The save is queued on the FX thread, and close() below runs before it, so it
		    // completes after the window is gone.
		    Platform.runLater (
			new Runnable ()
			{
			    @Override
			    public void run()
			    {
				paramInterface param = AccountsManage.getInstance().getSelectedInterface ();
				// With no selected interface nothing is saved, but the dialog still closes.
				if (param == null)
				    return;
				pp.fillInterface(param);
				// The edited values are written to file and read back before the connection is
				// reset with them.
				param.saveToFile ();
				param.restoreFromFile ();
				try
				{
				    // If disconnect throws, setNewEmailParams is skipped and only the stack trace
				    // is printed.
				    param.disconnect ();
				    param.setNewEmailParams ();
				}
				catch (Exception ex)
				{
				    ex.printStackTrace();
				}
			    }
			}
		    );
		    close ();
		}
	    }
	);
	cancelButton.setOnAction(
	    new EventHandler<ActionEvent>()
	    {
		@Override
		public void handle (ActionEvent me)
		{
		    // Calling close() does not raise a close request in JavaFX, so closingOperations is
		    // called here explicitly.
		    closingOperations();
		    close();
		}
	    }
	);
	mainPanel.setBottom (status);
	
	Scene newScene = new Scene (mainPanel);
	newScene.getStylesheets().add("stylesheet.css");
	setScene (newScene);
	openedOperation ();
	
	show ();
    }

}
