/*
 * Holds the observable list of sent mails that list views display; addSent appends a mail and
 * re-sorts, and isMessExist scans for a matching uid.
 */
package mails;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class sentModel {

    private ObservableList<mail> data = FXCollections.observableArrayList();

    public ObservableList<mail> getData() {
        return data;
    }

    public void setData(ObservableList<mail> data) {
        this.data = data;
    }

    public void addSent(mail m) {
        data.add(m);
        // Sorting after each add keeps the newest first through mail.compareTo.
        FXCollections.sort(data);
    }

    public int getSize() {
        return data.size();
    }

    public Object getElementAt(int index) {
        return data.get(index);
    }

    public boolean isMessExist(String key) {
        for (int i = 0; i < data.size(); i++) {
            if ((data.get(i)).getUid().compareTo(key) == 0) {
                return true;
            }
        }
        return false;
    }
}
