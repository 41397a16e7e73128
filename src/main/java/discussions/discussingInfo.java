/*
 * Dialog that shows a discussion's name and participants and, for admins, lets them edit the
 * participant list and send the change out as mail. The constructor builds and shows the window;
 * setInfo then fills it and sets the discussion that the refresh handler works on. Refresh
 * rewrites the discussion's recipients from the list and queues an update command to every
 * participant, including the sender. It also queues a create command, with the message archive
 * where there is one, to each newly added address. Non-admins get the same window with the add,
 * remove and refresh controls hidden.
 */
package discussions;

import d2e.AccountsManage;
import d2e.Constants;
import d2e.CustomStage;
import d2e.TreeMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Window;

import logics.protocols;

import mails.mail;

import org.apache.commons.collections.CollectionUtils;

public class discussingInfo extends CustomStage {
	
	private TextField themeField = null;
	private TextField usersField = null;
	private ListView usersArea =  new ListView();
	private Button remButton = null;
	private Button addingButton = null;
	private Label newParticipant = null;
	private TextArea messArea = null; 
	/**
	 * Set only by setInfo; refresh reads it, so setInfo must run before the user can press
	 * refresh.
	 */
	private discussClass cl;
	private Button refreshButton;
	
	public void setInfo(discussClass d) {
		cl = d;
		themeField.setText(d.getName());
		
		// The owner is removed from the discussion's own recipient list, not from a copy, before
		// the rest are listed.
		usersArea.getItems().addAll(removeOwner(d.getRecs()));
	}
	
	private ArrayList<String> removeOwner(ArrayList<String> list) {

		for(int i = 0; i < list.size(); i++) {
			Object object = list.get(i);
			// Exact, case-sensitive match against the selected account; only the first match is
			// removed, then the loop stops.
			if(object.toString().compareTo(AccountsManage.getInstance().getSelectedAccount()) ==0) {
				list.remove(i);
				break;
			} 
		}

		return list;
	}

	public discussingInfo(Window owner, boolean isAdmin) {
		super(owner, ResourceBundle.getBundle("resources/strings").getString("discussing_info_info"),
				"aboutdiscuss", "g3016n.png");
		
		setResizable(false);	
		BorderPane winPanel = new BorderPane();
		GridPane fieldsPanel = new GridPane();
		fieldsPanel.setHgap(5);
		fieldsPanel.setVgap(5);
		fieldsPanel.setPadding(new Insets(5, 5, 5, 5));
		winPanel.setCenter(fieldsPanel);
		  
		Label themeLabel = new Label(ResourceBundle.getBundle("resources/strings").getString("discussing_info_theme"));
		themeField = new TextField();
		themeField.setEditable(false);
		
		Label partisLabel = new Label(ResourceBundle.getBundle("resources/strings").getString("discussing_info_participants"));
		newParticipant= new Label("New participant:");
		usersField = new TextField();
		addingButton = new Button("Add");	
		addingButton.setOnAction(new EventHandler<ActionEvent>(){ 
 			@Override
			public void handle(ActionEvent arg0) {
				addNewItem();
			}
			
		});
		refreshButton = new Button(ResourceBundle.getBundle("resources/strings").getString("discussing_info_refresh"));
		remButton  = new Button(ResourceBundle.getBundle("resources/strings").getString("discussing_info_remove"));
		remButton.setOnAction(new EventHandler<ActionEvent>(){

			@Override
			public void handle(ActionEvent e) {
				// Nothing is removed when no row is selected, where the index is -1.
				if (usersArea.getSelectionModel().getSelectedIndex() != -1 && !remButton.isDisable()) {
					usersArea.getItems().remove(usersArea.getSelectionModel().getSelectedIndex());
				}
				
				if(!compareLists()) {
					}
				
			}
			
		});
		

		
		fieldsPanel.add(themeLabel,0,0);
		fieldsPanel.add(themeField,1,0);
		
		fieldsPanel.add(newParticipant,0,1);
		fieldsPanel.add(usersField,1,1);
		fieldsPanel.add(addingButton,2,1);
		fieldsPanel.add(partisLabel,0,2);
		fieldsPanel.add(usersArea,1,2);
		fieldsPanel.add(remButton,2,2);
		fieldsPanel.add(refreshButton,1,3);
		
		refreshButton.setOnAction(new EventHandler<ActionEvent>(){
			@Override
			public void handle(ActionEvent me) {
               UpdateRecs();
			}
		});
		// Hidden controls keep their grid cells, so the layout does not shift between admin and
		// non-admin views.
		if(!isAdmin){
			newParticipant.setVisible(false);
			usersField.setVisible(false);
			addingButton.setVisible(false);
			remButton.setVisible(false);
			refreshButton.setVisible(false);
		}
		
		Button cancelButton = new Button(ResourceBundle.getBundle("resources/strings").getString("discussing_info_cancel"));
		cancelButton.setOnAction(new EventHandler<ActionEvent>(){
			@Override
			public void handle(ActionEvent me) {
				closeWindow();
			}
		});
		
		fieldsPanel.add(cancelButton,2,3);
		// openedOperation runs before the scene is set and shown; closeWindow pairs it with
		// closingOperations.
		openedOperation();
		Scene newScene = new Scene(winPanel);
		newScene.getStylesheets().add("stylesheet.css");
		setScene(newScene);
		show();
		
	}
	private void UpdateRecs() {
		// The old recipients are copied before the list is cleared, since the comparison below
		// needs both lists.
		ArrayList<String> oldList = new ArrayList<String>(cl.getRecs());
		cl.getRecs().clear();
			for(int i = 0; i<usersArea.getItems().size(); i++) {
				cl.getRecs().add(usersArea.getItems().get(i).toString());
			}
		ArrayList<String> temp = new ArrayList<String>(cl.getRecs());
		// disjunction gives addresses found in only one list, whether removed or added;
		// intersecting with the new list keeps just the added ones. Example: old [a, b] and new
		// [b, c] give {a, c}, then {c}.
		ArrayList<String> newList = new ArrayList<String>(CollectionUtils.disjunction(oldList, temp));
        ArrayList<String> intersectionList = new ArrayList<>(CollectionUtils.intersection(newList, temp));
		// The sender is appended after the sets are computed, so it receives the update and is
		// counted by getAllRecipients but is never treated as newly added. In the example above,
		// three update mails go to b, c and the sender.
		temp.add(AccountsManage.getInstance().getSelectedAccount());
			for(int i = 0; i < temp.size(); i++) {
				mail m = new mail();
				m.setFrom(AccountsManage.getInstance().getSelectedAccount());
				m.setTo(temp.get(i));
				m.setSubject(Constants.discussionSubject);
				// The recipient list in each body is built from temp and the current address.
				m.setBody(protocols.getUpdateCommand(cl.getId(), protocols.getRecipients(temp,temp.get(i))));
				AccountsManage.getInstance().getSelectedMailClass().addMessToSend(m);
			}
		
		// Create mails go to the added addresses only.
		if(intersectionList.size()!=0) {
					Iterator<String> it = intersectionList.iterator();
						while(it.hasNext()){
							String string = it.next(); // Add a new user to discussion
								mail m = new mail();
								m.setFrom(AccountsManage.getInstance().getSelectedAccount());
								m.setTo(string);
								m.setSubject(Constants.discussionSubject);
									// When the discussion has more than the root message, the
									// other messages follow the command as its archive, with
									// their delimiters kept.
									if(!isHaveMessages(cl))
											m.setBody(protocols.getCreateCommand(cl.getId(), themeField.getText(),
													cl.getModel().getRoot().getValue().getMessID(),
														protocols.getAllRecipients(temp), 
														cl.getModel().getRoot().getValue().getBody()));
								else 
									m.setBody(protocols.getCreateCommand(cl.getId(), themeField.getText(),
											cl.getModel().getRoot().getValue().getMessID(),
												protocols.getAllRecipients(temp), 
												cl.getModel().getRoot().getValue().getBody())+
											(getAllMessages(cl))
												);
								// Queued on the selected account's mail class rather than sent
								// here.
								AccountsManage.getInstance().getSelectedMailClass().addMessToSend(m);
						}
		}
		
		// The dialog closes once all mails are queued.
		closeWindow();
		}
		
	
	private boolean isHaveMessages(discussClass dd) {
		// More than one entry means the map holds messages besides the root.
		return dd.getModel().getMess_set().values().size()>1;
	}
	private String getAllMessages(discussClass dd) {
		ArrayList<TreeMessage> sortedArray = new ArrayList<TreeMessage>();
		// Only values that are TreeItems count; the root is skipped by matching its message id.
		Collection coll = dd.getModel().getMess_set().values();
		Iterator it = coll.iterator();
		while (it.hasNext()) {
		        Object object = it.next();
		        if (object instanceof TreeItem){
		        	TreeItem item = (TreeItem) object;
		        	TreeMessage treeMess = (TreeMessage) item.getValue();
		        	if(treeMess.getMessID()!=dd.getModel().getRoot().getValue().getMessID())
		        		sortedArray.add(treeMess);
		        }
		    }
		// Sorted by TreeMessage's natural order before joining, so the archive order does not
		// depend on map iteration order.
		Collections.sort(sortedArray);
		String ret ="";
		for(int i = 0; i < sortedArray.size(); i++){
			TreeMessage object = sortedArray.get(i);
			  // Each message starts with delimeterDouble, and its fields (id, reply id, sender,
			  // time and body) are joined by delimeterSymbol; the result is empty when only the
			  // root exists.
			  ret += Constants.delimeterDouble+ object.getMessID() + Constants.delimeterSymbol + object.getReplyID() + Constants.delimeterSymbol + 
						 object.getFrom() + Constants.delimeterSymbol +
					object.getTime() + Constants.delimeterSymbol + object.getBody();
		}
	
	return ret;
	}
	
	private void closeWindow(){
		closingOperations();
		close();
	}
	
	private void addNewItem(){
		boolean res = false;
		// An empty field adds nothing.
		if(usersField.getText().length()!=0)	{
			// The selected account is the sender and is never listed here.
			if(usersField.getText().compareToIgnoreCase(AccountsManage.getInstance().getSelectedAccount())==0){
				res = true;
			}
			for(int i = 0; i<usersArea.getItems().size();i++){
				// Duplicates are found case-insensitively, so an address that differs only in case
				// is rejected.
				if(((String) usersArea.getItems().get(i)).compareToIgnoreCase(usersField.getText())==0){
					res = true;
				}
			}
			if(!res) {
				usersArea.getItems().add(usersField.getText());	
				if(usersField.getText().contains("@")) {
				}
				if(usersArea.getItems().size()!=0) {
				}
					}
				}
	}
	
	private boolean compareLists(){
		boolean res = true;
		// Lists of different sizes differ at once; otherwise each listed address must appear among
		// the recipients.
		if(cl.getRecs().size()!=usersArea.getItems().size()) return false;
		HashMap<String, String> hash = new HashMap<>();
		for(String object : cl.getRecs()){
			hash.put(object, "true");
		}
		for(int i = 0; i < usersArea.getItems().size(); i++) {
		
			if(!hash.containsKey(usersArea.getItems().get(i).toString())) {
				res &=false;
			}
		}
		return res;
	}
}
