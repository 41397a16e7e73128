/*
 * A raw ListView built directly over the given list of discussions.
 */
package discussions;

import javafx.collections.ObservableList;
import javafx.scene.control.ListView;

public class discussesList extends ListView {

	public discussesList(ObservableList<discussClass> model) {
		super(model);
	}
		
}
