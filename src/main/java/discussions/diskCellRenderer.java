/*
 * Draws each message of a discussion tree with one reused messageLabel per cell and keeps it in
 * step with the message's properties. updateItem moves four listeners from the old message to the
 * new one. The read flag switches the font between normal and bold, and the useful property
 * refreshes the label's useful text.
 */
package discussions;

import d2e.TreeMessage;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TreeCell;

public class diskCellRenderer extends TreeCell<TreeMessage> {
	private messageLabel mLabel;
	private DiscussingFrame parent;
	public  diskCellRenderer(DiscussingFrame parent) {
		this.parent = parent;
		// One label per cell, refilled on each updateItem instead of being recreated.
		mLabel = new messageLabel(parent,"","","");
	}

	private ChangeListener<Boolean> isReadChangeListener =new  ChangeListener<Boolean>(){
		@Override public void changed(ObservableValue<? extends Boolean> value,
				Boolean old, Boolean current)  {

			setStyle(current);

		}
	};
	private ChangeListener<Boolean> isCellSelectedListener =new  ChangeListener<Boolean>(){
		@Override public void changed(ObservableValue<? extends Boolean> value,
				Boolean old, Boolean current)  
		{
		}
	};
	private ChangeListener<Number> usefulListener = new ChangeListener<Number>(){
		@Override public void changed(ObservableValue<? extends Number> value,
				Number old, Number current)  
		{
			mLabel.setUsefulText();
		}
	};
	private ChangeListener<Boolean> isHasAttachListener = new ChangeListener<Boolean>(){
		@Override public void changed(ObservableValue<? extends Boolean> value,
				Boolean old, Boolean current)  
		{

		}
	};

	@Override

	protected void updateItem(TreeMessage item, boolean empty) {
		//remove listener from old item
		if (getItem() != null) {
			// Detached before super.updateItem, while getItem still returns the old message, so a
			// recycled cell stops reacting to it.
			getItem().isRead.removeListener(isReadChangeListener); 
			getItem().isCellSelected.removeListener(isCellSelectedListener); 
			getItem().usefulProperty.removeListener(usefulListener);
			getItem().isAttachment.removeListener(isHasAttachListener);
		}

		super.updateItem(item, empty);

		if (item != null && !empty) {
			mLabel.setFrom(item.getFrom());
			mLabel.setData(item.getDataString());
			mLabel.setMessage(item.getMessageString(true));
			mLabel.setItem(item);
			mLabel.setUsefulText();
			mLabel.setIconVisible(item.isAttachExist());
			setGraphic(mLabel);
			//add listener to new one
			item.isRead.addListener(isReadChangeListener);
			item.isCellSelected.addListener(isCellSelectedListener);
			item.usefulProperty.addListener(usefulListener);
			item.isAttachment.addListener(isHasAttachListener);
			// Applies the current read state, since the listener fires only on later changes.
			setStyle(item.isRead.get());

		} else {
			// No text in label of cell 
			setText(null);
			setGraphic(null);
		}
	}
	private void setCellStyle(boolean isCell ) {
		if (isCell){
			setStyle("-fx-border-color: red");
		}
		else
			setStyle("-fx-border-color: white"); 
	}
	/**
	 * Each call replaces the whole inline style: read messages get normal weight, unread ones
	 * bold.
	 */
	private void setStyle(boolean isRead) {  
		if(isRead){
			setStyle("-fx-font-weight: normal");
		}
		else{
			setStyle("-fx-font-weight: bold");
		}
	}
}
