/*
 * Renders a discussion as its toString text and redraws it whenever the discussion's counter
 * property changes. When a cell is reused, the counter listener moves from the old item to the new
 * one.
 */
package discussions;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.ListCell;

class customDiscussionsListCell extends ListCell<discussClass> {
	
	 private ChangeListener<Number> isCountChangeListener =new  ChangeListener<Number>(){
		   @Override public void changed(ObservableValue<? extends Number> value,
				   Number old, Number current)  {
			   
			   setText(getItem().toString());

		   }
		  };
	 
		  
	public customDiscussionsListCell(){ }

	@Override
		
	protected void updateItem(discussClass item, boolean empty) {
	     //remove listener from old item
	     if (getItem() != null) {
	    	// Done before super.updateItem, while getItem still returns the old item.
	    	getItem().counter.removeListener(isCountChangeListener);   
	       }
		super.updateItem(item, empty);
		
			if (item!= null) {
				setText(item.toString());
				item.counter.addListener(isCountChangeListener);   
				
			} else {
				setText(null);
				setGraphic(null);
			}
				
		}

	}
