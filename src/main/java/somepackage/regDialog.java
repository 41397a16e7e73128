/*
 * Shows a modal window saying the trial has run out, with a buy link and a Cancel button, and the
 * constructor blocks until the window is hidden. Afterwards the public result field tells the
 * caller what was chosen: true when the link was followed, false after Cancel.
 */
package somepackage;

import d2e.mainFrameFX;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

public class regDialog {
    private Button btnNo;
    /**
     * Read by the caller once the constructor returns; it stays false when the window is closed
     * another way, because neither handler then runs.
     */
    public boolean result;

    public regDialog(Window w, mainFrameFX stg) {
        final Stage stage = new Stage();
        btnNo = new Button();
        Hyperlink link = new Hyperlink();
        link.setText("Buy now!");
        link.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                stage.hide();
                result = true;
                stg.openBuyPage();
            }
        });

        stage.setResizable(false);
        // Application modality plus the showAndWait call at the end keep the caller waiting inside
        // the constructor until a handler hides the stage.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initOwner(w);
        stage.setTitle("Buy now!");
        Label capLabel = new Label("Trial period is expired");
        GridPane fieldsPanel = new GridPane();
        fieldsPanel.setHgap(15);
        fieldsPanel.setVgap(15);
        fieldsPanel.setPadding(new Insets(20, 20, 20, 20));
        final Scene scene = new Scene(fieldsPanel);
        scene.getStylesheets().add("stylesheet.css");
        fieldsPanel.add(capLabel, 0, 0, 2, 1);
        fieldsPanel.add(link, 0, 1);
        fieldsPanel.add(btnNo, 1, 1);
        btnNo.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // The hide is deferred to a later turn of the FX thread, so result becomes false
                // only when that runnable runs.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        stage.hide();
                        result = false;
                    }
                });
            }
        });
        btnNo.setText("Cancel");
        stage.setScene(scene);
        // Blocks the constructor here; like any showAndWait, it must be called on the JavaFX
        // application thread.
        stage.showAndWait();
    }
}
