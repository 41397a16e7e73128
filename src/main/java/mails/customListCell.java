/*
 * Renders a mail in a list cell as its toString text with an attachment icon beside it, in bold
 * while the mail is unread. The cell listens to the shown mail's isRead and isHasAttachment
 * properties, so later changes to those flags restyle it without a new update. When the cell is
 * reused for another mail, it moves those listeners to that mail.
 */
package mails;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

public class customListCell extends ListCell<mail> {

	public class customMessageLabel extends HBox{
		
		private Label textLabel = new Label();
		private Label imageLabel = new Label();
		
		public void setText(String text){
			textLabel.setText(text);
		}
		
		public void setIconVisible(boolean v){
			imageLabel.setVisible(v);
		}
		
		public customMessageLabel(){
			setSpacing(12);
			setPadding( new Insets( 3 ) );
			ClassLoader cl = getClass().getClassLoader();
			// The icon is loaded from the class path once per label, that is once per cell.
			String iconURL = cl.getResource( "resources/attmts.png" ).toExternalForm();
			Image icon = new Image( iconURL );
			imageLabel.setGraphic(new ImageView(icon));
			getChildren().addAll(textLabel,imageLabel);
		}

	}
	
	private customMessageLabel label = new customMessageLabel();
	private ChangeListener<Boolean> isReadChangeListener = new ChangeListener<Boolean>(){
	    @Override
	    public void changed(ObservableValue<? extends Boolean> value, Boolean old, Boolean current){
	    	setStyle(current);
	    }
	};
	
	private ChangeListener<Boolean> isHasAttachListener = new ChangeListener<Boolean>(){
	    @Override
	    public void changed(ObservableValue<? extends Boolean> value, Boolean old, Boolean current){
	    	setIconVisible(current);
	    }
	};
	
	@Override
	protected void updateItem(mail item, boolean empty) {
		// Listeners must leave the old item before super.updateItem swaps it, or a mail scrolled
		// out of view would keep restyling this cell while it shows another mail.
		if(getItem()!=null){
			getItem().isRead.removeListener(isReadChangeListener);
			getItem().isHasAttachment.removeListener(isHasAttachListener);
		}
		super.updateItem(item, empty);
		if(item!=null){
			label.setText(item.toString());
			setIconVisible(item.isHasAttachments());
			setGraphic(label);
			item.isRead.addListener(isReadChangeListener);
			item.isHasAttachment.addListener(isHasAttachListener);
			// Applies the current read state at once, because the listener only fires on later
			// changes.
			setStyle(item.isRead.get());
		} else {
			setText(null);
			setGraphic(null);
		}
	}
	
	private void setIconVisible(boolean v){
		label.setIconVisible(v);
	}
	
	/**
	 * Boolean overload that maps read to normal weight and unread to bold through the inherited
	 * string setStyle.
	 */
	private void setStyle(boolean isRead){
		if(isRead){
			setStyle("-fx-font-weight: normal");
		} else {
			setStyle("-fx-font-weight: bold");
		}
	}
	

}
