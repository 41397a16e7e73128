/*
 * Shows the discussions of a discussesListModel in a ListView and turns user actions on it into
 * operations. A double click opens a DiscussingFrame for the selected discussion. A context menu
 * offers three items: a details dialog, marking all messages read, and deletion. Every handler
 * first checks that something is selected and does nothing otherwise.
 */
package discussions;

import d2e.AccountsManage;
import d2e.FXOptionPane;
import d2e.mainFrameFX;

import data.DAOImpl;
import data.HibernateUtil;

import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;
import javafx.util.Callback;

import org.hibernate.Session;

public class DiscussingPanel {
		private discussesList list = null;
		private Window root = null;
		private discussesListModel model = null;
		private mainFrameFX mainRoot = null;
		
		public ListView getList() {
			return list;
		}

		public discussesListModel getModel() {
			return model;
		}

		public DiscussingPanel(final mainFrameFX mainFrame, final Window owner , discussesListModel dataModel) {
			root = owner;
			model  = dataModel;
			mainRoot = mainFrame;
			// The view wraps the same ObservableList the model holds, so model.add and
			// model.remove update it without extra calls.
			list = new discussesList(dataModel.getData());
			// Each cell shows the discussion text and redraws when the discussion's counter
			// changes.
			list.setCellFactory(new Callback<ListView<discussClass>,ListCell<discussClass>>() {
					
			@Override
			public ListCell<discussClass> call(ListView<discussClass> view) { return new customDiscussionsListCell();}	
			});
			
			list.setOnMouseClicked(new EventHandler<MouseEvent>(){

				@Override
				public void handle(MouseEvent me) {
					// Needs two or more clicks; a single click only changes the selection.
					if(me.getClickCount()>1 && !list.getSelectionModel().isEmpty()) {
					discussClass discussion = (discussClass) list.getSelectionModel().getSelectedItem();	
					new DiscussingFrame(mainRoot, root,discussion , discussion.getName());
					}
				}
			});
			ContextMenu contextMenu = new ContextMenu();
			
			MenuItem discInfoItem = new MenuItem(ResourceBundle.getBundle("resources/strings").getString("main_frame_disc_settings"));
			discInfoItem.setOnAction(new EventHandler<ActionEvent>(){

				@Override
				public void handle(ActionEvent e) {
					if(!list.getSelectionModel().isEmpty()){
					discussClass cl  = (discussClass) list.getSelectionModel().getSelectedItem();
					// Opened with the admin flag set, so the participant editing controls are
					// visible; the dialog shows itself in its constructor and setInfo fills it
					// afterwards.
					discussingInfo dis = new discussingInfo(owner, true);
					dis.setInfo(cl);
					}
						
				}
				
			});
			
			MenuItem markAsRead = new MenuItem(ResourceBundle.getBundle("resources/strings").getString("main_frame_select"));
			markAsRead.setOnAction(new EventHandler<ActionEvent>(){

				@Override
				public void handle(ActionEvent e) {
					if(!list.getSelectionModel().isEmpty()){
				discussClass cl  = (discussClass) list.getSelectionModel().getSelectedItem();
				cl.setHasRead(true);
				// Also marks the messages inside the discussion's own model read, not only the
				// discussion-level flag.
				cl.getModel().setAllRead();
					}
					
				}
			});	
			
			MenuItem deleteDiscussion = new MenuItem("delete");
			deleteDiscussion.setOnAction(new EventHandler<ActionEvent>(){

				@Override
				public void handle(ActionEvent e) {
					if(!list.getSelectionModel().isEmpty()){
						FXOptionPane confirm = new FXOptionPane(root, "Delete discussion?");
						// Nothing is deleted unless the confirmation's result is true.
						if(confirm.result) {
							discussClass cl  = (discussClass) list.getSelectionModel().getSelectedItem();
							DAOImpl dao = new DAOImpl();
							Session session = HibernateUtil.getSession();
							// Stored mails of this discussion are deleted for the currently
							// selected account before the entry leaves the list; model.remove then
							// re-sorts the remaining entries.
							dao.deleteMailsByDiscussionID(AccountsManage.getInstance().getSelectedAccount(), cl.getId(), session);
							model.remove(cl);
						}
					}
				}
			});
			contextMenu.getItems().addAll(discInfoItem, markAsRead, deleteDiscussion );
			list.setContextMenu(contextMenu);
		}
				
	}
