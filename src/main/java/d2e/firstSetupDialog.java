/*
 * Collects an email address and password in a modal dialog and turns them into a new, running mail
 * account. The constructor builds and shows the window at once; pressing Continue, or Enter in the
 * password field, calls goNext, which checks the input and writes a localized hint into the status
 * label when a check fails. Valid input defers closeDialog and then StartApp to the FX thread.
 * StartApp builds and saves the account's parameters through AccountsManage, registers and starts
 * a MailCheckSendClass for it, and has the main frame create and select the account.
 */
package d2e;

import java.io.File;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

import transport.MailCheckSendClass;
import transport.paramInterface;

public class firstSetupDialog extends Stage{
    private TextField addresField = null;
    /**
     * Returns the address exactly as typed, untrimmed; only StartApp trims it.
     */
    public String getAddress(){return addresField.getText();}
    private PasswordField passField = null;
    /**
     * Returns the password as typed, with no trimming, so surrounding spaces are kept and saved.
     */
    public String getPass(){return passField.getText();}

    private BorderPane winPanel = null;
    private FlowPane emptyPanel = new FlowPane();
    private boolean unwraped = false;
    private Label statusText = null;
    /**
     * Main window set by the constructor; StartApp asks it to create the new account, so it must
     * not be null when StartApp runs.
     */
    private mainFrameFX rootFrame = null;
    
    /**
     * Protected wrapper around close(), called from the deferred runnable in goNext.
     */
    protected void closeDialog() {
        this.close();
    }
    
    /**
     * Builds the whole UI and calls show() at the end, so constructing the object opens the
     * dialog; stg becomes the owner stage.
     */
    public firstSetupDialog(Stage stg, Window p, mainFrameFX root) {
        //get icons
        ClassLoader cl = this.getClass().getClassLoader();
        // If either icon is missing from the classpath, getResource returns null and
        // toExternalForm throws, so construction fails.
        String iconURL = cl.getResource("resources/dis64.png").toExternalForm();
        Image icon = new Image(iconURL);
        String iconURL32 = cl.getResource("resources/dis32.png").toExternalForm();
        Image icon32 = new Image(iconURL32);
        this.getIcons().addAll(new Image[] {icon,icon32});
  
        //Initialize modality and always stay on top of the main stage.
        this.initModality(Modality.APPLICATION_MODAL);
        // JavaFX requires initModality and initOwner before the stage is first shown, which is why
        // they come before show() at the end of the constructor.
        this.initOwner(stg);

        this.setResizable(false);
        
        this.setTitle(ResourceBundle.getBundle("resources/strings").getString("first_setup_email"));
        rootFrame = root;

        winPanel = new BorderPane();
        winPanel.setPadding(new Insets(10));
        GridPane authPanel = new GridPane();
        authPanel.setHgap(5);
        authPanel.setVgap(5);
        authPanel.setPadding(new Insets(5,5,5,5));
        winPanel.setCenter(authPanel);
        
        Label labelAddress = new Label(ResourceBundle.getBundle("resources/strings").getString("first_setup_address"));
        addresField = new TextField();
        addresField.setPrefColumnCount(25);
        Label labelPass = new Label(ResourceBundle.getBundle("resources/strings").getString("first_setup_password"));
        passField = new PasswordField();
        
        authPanel.add(labelAddress, 0, 0);
        authPanel.add(addresField, 1, 0);
        authPanel.add(labelPass, 0, 1);
        authPanel.add(passField, 1, 1);

        FlowPane status = new FlowPane();
        status.setPadding(new Insets(5));
        status.setAlignment(Pos.BASELINE_RIGHT);
        Button closeButton = new Button(ResourceBundle.getBundle("resources/strings").getString("first_setup_continue"));
        status.getChildren().add(closeButton);
        
        closeButton.setOnAction(new EventHandler<ActionEvent>(){
            @Override
            public void handle(ActionEvent me) {
                goNext();
            }
        });
        
        // Only the password field reacts to Enter; consuming the event keeps it from reaching
        // other handlers after goNext has run.
        passField.setOnKeyPressed(new EventHandler<KeyEvent>(){
            @Override
            public void handle(KeyEvent t) {
                if(t.getCode() == KeyCode.ENTER) {
                    t.consume();
                    goNext();
                }
            }
        });
        
        FlowPane status2 = new FlowPane();
        status2.setAlignment(Pos.BASELINE_LEFT);
        statusText = new Label("");
        status2.getChildren().add(statusText);

        VBox mainStatus = new VBox();
        mainStatus.getChildren().addAll(status, status2);
        winPanel.setBottom(mainStatus);
        Scene newScene = new Scene(winPanel);
        // A stylesheet string without a scheme is looked up as a classpath resource.
        newScene.getStylesheets().add("stylesheet.css");
        this.setScene(newScene);
        // show() does not block, so the constructor returns while the dialog is still open; all
        // later work runs from the event handlers.
        this.show();
    }
    
    private void goNext() {
        // Only checks for a non-empty address that contains '@', on the untrimmed text: "user" is
        // rejected, while "@" or " a@b " pass, and the latter is trimmed later in StartApp.
        if((addresField.getText().length() == 0)||(!addresField.getText().contains("@"))){
            statusText.setText(ResourceBundle.getBundle("resources/strings").getString("first_setup_your_address"));
        }else {
            // Any non-empty password passes, including one made only of spaces.
            if(getPass().length() == 0) {
                statusText.setText(ResourceBundle.getBundle("resources/strings").getString("first_setup_pass_enter"));
            } else {
                // Closing and account creation are deferred until the current key or button event
                // has finished; the field contents stay readable after close, so StartApp can
                // still use them.
                Platform.runLater(new Runnable(){
                    @Override
                    public void run() {
                        closeDialog();
                        StartApp();
                    }
                });
            }
        }
    }
    
    protected void moveFocusToPass() {
        File f1 = new File(System.getProperty("user.home")+"/discusionus/logininfo_s.xml");
        if(f1.exists()) {
        }
    }
    
    private void StartApp() {
        String addressSt = addresField.getText().trim();
        // The trimmed address is the key used for the interface, the main-frame account and the
        // selection, so all three match.
        paramInterface  interf =  AccountsManage.getInstance().createInterface(addressSt);
        interf.setPassword(getPass());
        // The parameters are set and saved before the transport object is built from them.
        interf.setNewEmailParams();
        interf.saveToFile();
        MailCheckSendClass mailCheck = new MailCheckSendClass(interf);
        AccountsManage.getInstance().addMailCheckClass(mailCheck);
        rootFrame.createAccount(addressSt, true);
        AccountsManage.getInstance().setSelectedAccount(addressSt);
        // Only the new account's transport starts; the others run already.
        mailCheck.start();
    }
}
