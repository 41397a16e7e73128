/*
 * Displays one discussion message as a two-row grid with a "useful" counter. The top row holds the
 * sender, the date and a hidden attachment icon, with the counter on the right. The bottom row
 * holds the shortened message text and a "+Useful" link. The setters store each string and update
 * the label that shows it. The TreeMessage must be set with setItem before setUsefulText runs or
 * the link is clicked, because both read it. A click records the current account's mark on the
 * item and asks the owning DiscussingFrame to send it by message id.
 */
package discussions;

import d2e.TreeMessage;

import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class messageLabel extends GridPane{
	  private String from;
	  private String data;
      private String message;
      private Label dLabel;
      private Label mLabel;
      private Label fromLabel;
      private Hyperlink favoriteButton = new Hyperlink("+Useful");
      /**
       * A Button used only to show the count, such as "+3", in the top-right cell.
       */
      private Button favoriteLabel = new Button();
	  private TreeMessage item;	
	private DiscussingFrame parent;
	private Label imageLabel = new Label();    
	  
	public void setUsefulText(){
		// A counter of 3 shows "+3". Zero or less hides the button, but a hidden node still keeps
		// its grid cell, so the layout does not shift.
		if (item.getUsefulCounter()>0){
			favoriteLabel.setText("+"+item.getUsefulCounter());
			favoriteLabel.setVisible(true);
		}else{
			favoriteLabel.setVisible(false);
		}
	}
	
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
		fromLabel.setText(from);
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
		dLabel.setText(data);
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
		setLabelText(message);
	}
   
   
   public messageLabel(final DiscussingFrame parent,String from, String data,String message){
	   this.parent = parent;
	   
	   setHgap(20);
	   setPadding(new Insets(2));
	   // Column 0 grows to take all spare width, so the counter and link in column 1 stay at the
	   // right edge.
	   ColumnConstraints c1 = new ColumnConstraints();
	   c1.setHgrow(Priority.ALWAYS);
	   ColumnConstraints c2 = new ColumnConstraints();
	   c2.setHalignment(HPos.RIGHT);
	   this.getColumnConstraints().addAll(c1,c2);
	   this.setStyle("-fx-border-color: lightgrey; -fx-border-radius: 3;");
	   this.getStyleClass().add("discussion");
	   this.setMaxWidth(650);

	    // The attachment icon is loaded from the classpath and starts hidden until
	    // setIconVisible(true).
	    ClassLoader cl = this.getClass().getClassLoader();
	    String iconURL = cl.getResource("resources/attmts.png").toExternalForm();
	    Image icon = new Image(iconURL);
	    imageLabel.setGraphic(new ImageView(icon));
		imageLabel.setVisible(false);
	   
	   // The " - " prefix makes the date read as a suffix after the sender's name.
	   dLabel = new Label(" - "+data);
	   dLabel.setStyle("-fx-opacity: 0.5");
	   
	   mLabel = new Label();
	   // mLabel is created before this call because setLabelText writes into it.
	   setLabelText(message);
	   
	   fromLabel = new Label(from);
	   fromLabel.setStyle("-fx-opacity: 0.7");
	   HBox hbox = new HBox();
	   hbox.setAlignment(Pos.BASELINE_LEFT);
	   hbox.getChildren().addAll(fromLabel,dLabel,imageLabel);
	   
	   favoriteButton.getStyleClass().add("favoriteButton");
	   favoriteButton.setPadding(new Insets(3));
	   favoriteLabel.getStyleClass().add("favoriteLabel");
	   favoriteLabel.setPadding(new Insets(3));
	   favoriteLabel.setVisible(false);
	   
	   // Layout is hbox (0,0), counter (1,0), message (0,1) and link (1,1).
	   this.add(hbox  ,0,0);
	   this.add(favoriteLabel  ,1,0);
	   this.add(mLabel,0,1);
	   this.add(favoriteButton  ,1,1);

	   favoriteButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				// An account that has already marked the item is skipped, so repeated clicks
				// neither count twice nor send again.
				if (!item.isAccInUseful(item.getAccountName())){
				  item.incrementUsefulCounter(item.getAccountName());
				  parent.sendUseful(item.getMessID());
				}
			}
	   });

	   
   }

   
    // Shows at most 78 characters of the message, followed by ".."
    private void setLabelText(String text){
    	String partString = "";
		// A text of 80 characters is shown unchanged, while one of 81 becomes its first 78
		// characters plus "..", 80 in all.
		if (text.length()>80){
			partString = text.substring(0, 78)+"..";
		}else{
		    partString = text;	
		}
		mLabel.setText(partString);
    }
    
	public void setIconVisible(boolean flag){
		imageLabel.setVisible(flag);
	}

public void setItem(TreeMessage item) {
	this.item = item;
	
}

public TreeMessage getItem(){
	return this.item;
}

}
