/*
 * Keeps discussions in an ObservableList and re-sorts it after every add or remove, so views bound
 * to it stay ordered newest first by discussClass.compareTo.
 */
package discussions;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class discussesListModel {
	private ObservableList <discussClass> data = FXCollections.observableArrayList();

	public ObservableList <discussClass> getData() {
		return data;
	}

	public void setData(ObservableList <discussClass> data) {
		this.data = data;
	}
	
	public void add(discussClass m)
	{
		data.add(m);
		FXCollections.sort(data);
	}
	
	public void remove(discussClass m)
	{
		data.remove(m);
		FXCollections.sort(data);
	}

	public int getSize() {
		return data.size();
	}

	public Object getElementAt(int index) {
		return data.get(index);
	}
}
