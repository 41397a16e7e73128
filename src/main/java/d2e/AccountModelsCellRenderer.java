/*
 * Renders folder items in a tree and refreshes a cell's text whenever the shown folder's count
 * changes.
 */
package d2e;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TreeCell;

@SuppressWarnings("javadoc")
public class AccountModelsCellRenderer extends TreeCell<folderItem>{
	
	/**
	 * Attached to the folder's count, so the label refreshes whenever the count changes.
	 */
	private ChangeListener<Boolean> countChangeListener = new ChangeListener<Boolean>() {

	    @Override
	    public void changed(ObservableValue<? extends Boolean> value, Boolean old, Boolean current) {
	        setText(getItem().toString());
	    }
	};
	
	@Override
	protected void updateItem(folderItem item, boolean empty) {
		
		// The listener must come off the old item before super.updateItem replaces it; otherwise a
		// reused cell would keep rewriting its text when a folder it no longer shows changes.
		if (getItem() != null) {
	        getItem().count.removeListener(countChangeListener);
	    }
	    super.updateItem(item, empty);
	    if (item != null && !empty){   
	        // Bind to the folder's observable
	        item.count.addListener(countChangeListener);

	        setText(item.toString());
	    }else {
	        setText(null);
	        setGraphic(null);
	    }
	}
}
