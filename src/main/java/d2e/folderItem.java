/*
 * Holds one folder entry for a list display, whose shown text follows a counter of new items. A
 * listener on counter rebuilds the text whenever it changes and then flips count, which only
 * signals observers that toString now returns something new.
 */
package d2e;

import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public class folderItem {
    private String name;
    private String showString;
    /**
     * Its value carries no meaning of its own; only its changes matter, since each counter change
     * inverts it.
     */
    public BooleanProperty count = new SimpleBooleanProperty(false);
    public IntegerProperty counter = new SimpleIntegerProperty(0);
    
    public folderItem(String name) {
        this.name = name;
        this.showString = name;
        bindCount();
    }
    
    public IntegerProperty getNewCounter() {
        return counter;
    }
    
    /**
     * Called once by the constructor; each call adds one more listener to counter.
     */
    public void bindCount() {
        counter.addListener(new ChangeListener(){
            @Override
            public void changed(ObservableValue o, Object oldVal, Object newVal) {
                // The folder whose name equals the localized discussions label shows a marker
                // instead of a number: a counter of 3 gives "<name> [new]" there and "<name> [3]"
                // for any other folder; 0 shows the bare name.
                if(name.compareTo(ResourceBundle.getBundle("resources/strings").getString("account_folder_DISCUSSIONS")) == 0) {
                    if(((Integer)o.getValue()) == 0 ) {
                        showString = name;
                    } else {
                        showString = name +" [new]";
                    }
                } else {
                    if(((Integer)o.getValue()) == 0 ) {
                        showString = name;
                    } else {
                        showString = name +" ["+o.getValue()+"]";
                    }
                }
                // Inverting the value guarantees a change event even when the new label text
                // equals the old one.
                count.setValue(!count.getValue());
            }
        });
    }
    
    public BooleanProperty getCountProperty() {
        return count;
    }
    
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return showString;
    }
}
