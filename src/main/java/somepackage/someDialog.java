/*
 * Registration window in which the user enters a name, an e-mail address and a code, and Register
 * checks the code against the lowercased "name;mail" string through utils.encrypt. On a match it
 * writes a registered record (type 1 plus the name) to the shared record file, asks the main frame
 * to refresh its title and closes. Otherwise an error text from the string bundle appears in the
 * status line. The constructor builds and shows the window itself, and the buy link hands off to
 * the main frame.
 */
package somepackage;

import d2e.CustomStage;
import d2e.mainFrameFX;

import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Window;

import utils.encrypt;

public class someDialog extends CustomStage {
    private Label lString;
    private TextArea regArea;
    private TextField nameField, emailField;
    private mainFrameFX mainf;

    /**
     * Builds the form grid (link at the top, then three labelled inputs), a right-aligned button
     * row and a status label below it. It then shows the stage without blocking, and registration
     * happens later in someApp when Register is clicked.
     */
    public someDialog(final Window Parent, mainFrameFX m) {
        // The title is looked up in the resources/strings bundle under a registration key.
        super(Parent, ResourceBundle.getBundle("resources/strings").getString("some_class_registration"), "some_dialog", null);
        mainf = m;
        setResizability(false);
        initModality(Modality.APPLICATION_MODAL);

        BorderPane mainPanel = new BorderPane();
        mainPanel.setPadding(new Insets(15));
        GridPane gridPanel = new GridPane();
        gridPanel.setHgap(10);
        gridPanel.setVgap(10);
        gridPanel.setPadding(new Insets(5, 5, 5, 5));

        Hyperlink link = new Hyperlink();
        link.setText("Buy now!");
        link.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                mainf.openBuyPage();
            }

        });
        Label namelabel = new Label("Name:");
        nameField = new TextField();
        Label emailLabel = new Label("E-mail:");
        emailField = new TextField();
        Label regCodeLabel = new Label ("Registration code:");
        regArea = new TextArea();
        Button regButton = new Button("Register");
        // Handled on mouse click rather than on action, so pressing the button from the keyboard
        // does not trigger registration.
        regButton.setOnMouseClicked(new EventHandler<MouseEvent>(){

            @Override
            public void handle(MouseEvent t) {
                someApp();
            }
        });
        Button exitButton = new Button("Exit");
        // Exit also reacts to mouse clicks only and closes the window without saving anything.
        exitButton.setOnMouseClicked(new EventHandler<MouseEvent>(){

            @Override
            public void handle(MouseEvent t) {
                close();
            }
        });
        gridPanel.add(link, 1, 0);
        gridPanel.add(namelabel, 0, 1);
        gridPanel.add(nameField, 1, 1);
        gridPanel.add(emailLabel, 0, 2);
        gridPanel.add(emailField, 1, 2);
        gridPanel.add(regCodeLabel, 0, 3);
        gridPanel.add(regArea, 1, 3);
        mainPanel.setCenter(gridPanel);

        VBox statusPane = new VBox();
        FlowPane status = new FlowPane(15,0);
        status.setAlignment(Pos.BASELINE_RIGHT);
        // Buttons sit right-aligned with 15 pixels between them, and the status label gets its own
        // row beneath.
        status.getChildren().addAll(new Node[]{regButton, exitButton});
        FlowPane statusString = new FlowPane();
        lString = new Label();
        statusString.getChildren().add(lString);
        statusPane.getChildren().addAll(new Node[]{status, statusString});

        mainPanel.setBottom(statusPane);

        Scene newScene = new Scene(mainPanel);
        setScene(newScene);
        show();
    }

    protected void someApp() {
        // Clears the previous error first, so each attempt shows only its own outcome.
        lString.setText("");
        if (decryptCode(regArea.getText().trim(), nameField.getText().trim(), emailField.getText().trim()))
        {
          // A fresh someInfo is used, so par4 is saved as 0 and any demo expiry in the file is
          // replaced; someClass.isSomeVersion then reads the record as registered.
          someInfo s = new someInfo();
          s.setPar2(1);
          s.setPar3(nameField.getText().trim());
          s.saveInfo();
          // Title refresh happens after the save, so the main frame can read the new record.
          mainf.changeTitle();
          this.close();
        }
        else
            lString.setText(ResourceBundle.getBundle("resources/strings").getString("some_dialog_incorrect"));
    }

    protected boolean decryptCode(String code, String name, String mail){
        // Name and mail arrive trimmed and are joined with a semicolon, then lowercased as a
        // whole, so "Name;Mail@X" and "name;mail@x" validate alike. Apart from trimming, the code
        // keeps its case.
        String comp = name+";"+mail;
        return encrypt.validateKey(comp.toLowerCase(), code);
    }

}
