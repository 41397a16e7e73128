/*
 * Collects a theme, a first message and a list of recipients, then starts a discussion for the
 * selected account. Recipient names are added one at a time from a text field. The remove button
 * is enabled only while a list row is selected. The invite button is disabled when a removal
 * empties the list and enabled again when a name is added. StartDisc queues a create-command mail
 * for every participant, adds a discussClass to the account's discussion model and rebinds the
 * Discussions folder's new counter. Closing the window and a successful start both run
 * closingOperations.
 */
package discussions;

import d2e.AccountModels;
import d2e.AccountsManage;
import d2e.Constants;
import d2e.CustomStage;
import d2e.folderItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import logics.protocols;

import mails.mail;

import utils.mailUtils;

public class newDiscussFrame extends CustomStage 
{
	private TextField themeField = null;
    private TextField usersField = null;
    private ListView usersList  = null;
    private Button remButton = null;
    private Button addingButton = null;
    private Button clButton = null;
    private TextArea messArea = null;
    private Label statuslabel = null;
    
    public ListView getUsersList() {
		return usersList;
	}

	public newDiscussFrame(Window owner)
    {
        // The title is the localized "new" text followed by the selected account's name.
        super(owner, ResourceBundle.getBundle("resources/strings").getString("new_discuss_frame_new")+" | "+AccountsManage.getInstance().getSelectedAccount(), "newdiscuss", "g3016n.png");
        
        setResizable(false);
        // Closing from the window frame runs the same cleanup that closeWindow runs before
        // close().
        setOnCloseRequest(new EventHandler<WindowEvent>() {

			@Override
			public void handle(WindowEvent me) {
				closingOperations();
			}
        });


        BorderPane winPanel = new BorderPane();
        winPanel.setPadding(new Insets(10));
        
        GridPane fieldsPanel = new GridPane();
        fieldsPanel.setHgap(10);
        fieldsPanel.setVgap(10);
        fieldsPanel.setPadding(new Insets(5,5,5,5));
        winPanel.setCenter(fieldsPanel);

        ColumnConstraints column1 = new ColumnConstraints();
        column1.setHalignment(HPos.RIGHT);
        fieldsPanel.getColumnConstraints().add(column1);
        ColumnConstraints column2 = new ColumnConstraints();
        column2.setHalignment(HPos.LEFT);
        fieldsPanel.getColumnConstraints().add(column2);
        
        Label labelTheme = new Label(ResourceBundle.getBundle("resources/strings").getString("new_discuss_frame_theme"));
        themeField = new TextField(""); 
        Label labelMessage= new Label(ResourceBundle.getBundle("resources/strings").getString("new_discuss_frame_message"));
        messArea = new TextArea();
        Label labelRecipients= new Label(ResourceBundle.getBundle("resources/strings").getString("new_discuss_frame_recipients"));
        usersField = new TextField();
        usersField.setEditable(true);
        
        BorderPane bp = new BorderPane();
        bp.setCenter(usersField);
        
        clButton = new Button(ResourceBundle.getBundle("resources/strings").getString("new_discuss_frame_invitation"));
        usersList = new ListView(); 
        usersList.setPrefHeight(160);
        addingButton = new Button(ResourceBundle.getBundle("resources/strings").getString("new_discuss_frame_add"));
        remButton = new Button(ResourceBundle.getBundle("resources/strings").getString("new_discuss_frame_remove"));
        // This stays disabled until the selection listener sees a selected row.
        remButton.setDisable(true);
        
        remButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
   		 @Override
            public void handle(MouseEvent me)
   		    {
   			 // An index of -1 means no row is selected. Once the last name is removed, invite is
   			 // disabled.
   			 if (usersList.getSelectionModel().getSelectedIndex()!=-1 && !remButton.isDisabled())
   			  usersList.getItems().remove(usersList.getSelectionModel().getSelectedIndex());
   		     if (usersList.getItems().size()==0)
   		    	 clButton.setDisable(true);
   		    }
    	});
        addingButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
    		 @Override
    		 public void handle(MouseEvent me)
    		 {
    			addNewItem();
    		 }
            });
        
        usersList.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener(){
        	 @Override
		    public void changed(ObservableValue o,Object oldVal, Object newVal) {
        		 // This runs on every change of the selected index, including the change caused by
        		 // a removal, so the button follows the current state.
        		 if (usersList.getItems().size()==0 || (usersList.getSelectionModel().isEmpty()))
		    		 remButton.setDisable(true);
		    	 else
		    		 remButton.setDisable(false);
        	 }
         });
        
        fieldsPanel.add(labelTheme, 0, 0);
        labelTheme.setAlignment(Pos.BASELINE_RIGHT);
        // The theme and message span columns 1 and 2 so they line up with the recipients field and
        // the add button below.
        fieldsPanel.add(themeField, 1, 0,2,1);
        fieldsPanel.add(labelMessage, 0, 1);
        labelMessage.setAlignment(Pos.BASELINE_RIGHT);
        fieldsPanel.add(messArea, 1, 1,2,1);
        
        fieldsPanel.add(labelRecipients, 0, 2);
        labelRecipients.setAlignment(Pos.BASELINE_RIGHT);
        fieldsPanel.add(bp, 1, 2);
        fieldsPanel.add(addingButton, 2, 2);
        
        // The list sits under the recipients field, with the remove button beside it.
        fieldsPanel.add(usersList, 1, 3);
        fieldsPanel.add(remButton, 2, 3);
        
        clButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
  		 @Override
           public void handle(MouseEvent e)
  		    {
  		    	// StartDisc closes the window only when it started the discussion. With an empty
  		    	// theme or message it sends nothing and shows its status text.
  		    	if (!clButton.isDisable())
  		    	{
  		    		StartDisc();
  		    	}
  		    }
   		});
        
        // The invite button is right-aligned, and the status label under it shows the validation
        // message from StartDisc.
        FlowPane status = new FlowPane();
        status.setAlignment(Pos.BASELINE_RIGHT);
        status.setPadding(new Insets(5));
        status.getChildren().add(clButton);
        statuslabel = new Label("");
        FlowPane statusText = new FlowPane();
        statusText.setAlignment(Pos.BASELINE_LEFT);
        statusText.getChildren().add(statuslabel);
        winPanel.setBottom(new VBox(status, statusText));
        
        openedOperation();
        
        Scene newScene = new Scene(winPanel);
        newScene.getStylesheets().add("stylesheet.css");
        setScene(newScene);
        show();
    }
    
    private void addNewItem()
	{
		  boolean res = false;
		  // An empty field is ignored. A name that matches an existing entry, ignoring case, is
		  // not added, nor is the selected account's name: the sender is always a participant.
		  if (usersField.getText().length()!=0)
		  {
		  if (usersField.getText().compareToIgnoreCase(AccountsManage.getInstance().getSelectedAccount()) ==0){
			  res = true;
		  }
		  // This is a linear scan over the list. The cast holds because addNewItem only adds
		  // Strings.
		  for (int i=0;i<usersList.getItems().size(); i++){
			  if (((String)usersList.getItems().get(i)).compareToIgnoreCase(usersField.getText()) ==0){
			  res = true;
			  }
			  }
		  if (!res) {
			  usersList.getItems().add(usersField.getText());
			  if (usersField.getText().contains("@")){
			  }
			  	  // After the add the list holds at least one name, so invite is enabled here.
			  	  if (usersList.getItems().size()!=0){
			         clButton.setDisable(false);
			      	  }
		  }
		  }
	}

    private void StartDisc()
    {
    	// Both theme and message must be non-empty. The recipients list may be empty, and then
    	// only the sender is a participant.
    	if (themeField.getText().length()!=0 && messArea.getText().length()!=0){
    	// Two random ints are drawn. The same num and fmessID go into the local discussClass and
    	// into every create command, so the local and mailed copies agree.
    	Random r = new Random();
    	int num = Math.abs(r.nextInt());
    	int fmessID = Math.abs(r.nextInt());
    	
		// The participant list starts with the sender, followed by each recipient in list order.
		ArrayList list = new ArrayList();
		list.add(AccountsManage.getInstance().getSelectedAccount());
		
    	for (int i=0;i<usersList.getItems().size(); i++){
    		list.add(usersList.getItems().get(i).toString());
    	}
		
    	// For the local copy, delimiter symbols in the theme and message are replaced with spaces.
    	// The stored body is the joined recipients, then delimeterDouble, then the message.
    	discussClass dis = new discussClass(AccountsManage.getInstance().getSelectedAccount(), num, themeField.getText().replace(Constants.delimeterSymbol, " "), fmessID, fmessID, protocols.getAllRecipients(list)+Constants.delimeterDouble+messArea.getText().replace(Constants.delimeterSymbol, " "), new Date(System.currentTimeMillis()), 
		AccountsManage.getInstance().getSelectedAccount(), "", true);
    	
    	// Every participant, including the sender, gets the create command
    	for (int i=0;i<list.size();i++){
			mail m = new mail();
			m.setFrom(AccountsManage.getInstance().getSelectedAccount());
			m.setTo(list.get(i).toString());
			m.setSubject(Constants.discussionSubject);
			m.setBody(protocols.getCreateCommand(num,themeField.getText()
			, fmessID, protocols.getAllRecipients(list),messArea.getText()));
			
		    // Each mail is handed to the selected account's mail class through addMessToSend
		    // rather than sent from this window.
		    AccountsManage.getInstance().getSelectedMailClass().addMessToSend(m);
		}
    	
    	discussesListModel disModel = AccountModels.getDiscListModel(AccountsManage.getInstance().getSelectedAccount());
    	// With no discussion model for the account, nothing is added locally, but the mails stay
    	// queued and the window still closes.
    	if (disModel!=null){
    		disModel.add(dis);    	
	    	AccountModels am = AccountModels.getModels(AccountsManage.getInstance().getSelectedAccount());
    		folderItem fi = am.getFolder(ResourceBundle.getBundle("resources/strings").getString("account_folder_DISCUSSIONS"));
    		if (fi != null){
    			// After the new discussion is added, the folder's new counter is unbound and then
    			// bound again through mailUtils.bindModel.
    			fi.getNewCounter().unbind();
    			mailUtils.bindModel(AccountsManage.getInstance().getSelectedAccount(), fi);	
    		}    		
    	}

    	closeWindow();
   } else{
	   // With a missing theme or message, the window stays open and only the status text changes.
	   statuslabel.setText(ResourceBundle.getBundle("resources/strings").getString("new_discuss_frame_enter_theme"));
    }
    }
    
      
    private void closeWindow()
    {
    	// Stage.close() does not fire the close-request handler, so closingOperations is called
    	// here explicitly and runs once on this path too.
    	closingOperations();
    	close();
	}
}
