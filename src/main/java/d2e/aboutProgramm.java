package d2e;

import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Window;

/**
 * Class show information about programm
 */
public class aboutProgramm extends CustomStage {
	
	private String COPYRIGHT="\u00A9";
	
	private boolean isPaid = false;
	
	/**
	 * Construcor
	 * @param Parent-a parent window
	 * @param fx 
	 */
	aboutProgramm(Window Parent, final mainFrameFX fx){
		
		// The title comes from the strings bundle, and about_s is the name CustomStage uses in the
		// preference keys for this window's size and position.
		super(Parent, ResourceBundle.getBundle("resources/strings").getString("about_about_the_programm"), "about_s", null);
		
		setResizability(false);
		// initModality must be called before the stage is first shown, which happens at the end of
		// this constructor.
		initModality(Modality.APPLICATION_MODAL);
		
		VBox mainPanel = new VBox(15);
		mainPanel.setPadding(new Insets(15,15,15,15));
		
		ClassLoader cl = this.getClass().getClassLoader();
		String iconURL=cl.getResource("resources/dis64.png").toExternalForm();
		Image icon = new Image(iconURL);
		Label imageLabel=new Label();
		imageLabel.setGraphic(new ImageView(icon));
		FlowPane ip=new FlowPane(Orientation.HORIZONTAL);
		ip.getChildren().add(imageLabel);
		ip.setAlignment(Pos.CENTER);
		FlowPane labelPanel=new FlowPane(Orientation.HORIZONTAL);
		labelPanel.setAlignment(Pos.CENTER);
		labelPanel.getChildren().add(new Label(ResourceBundle.getBundle("resources/strings").getString("about_version")));
		FlowPane licPanel=new FlowPane(Orientation.HORIZONTAL);
		licPanel.setAlignment(Pos.CENTER);
		licPanel.getChildren().add(new Label(COPYRIGHT+ResourceBundle.getBundle("resources/strings").getString("copyright")));
		FlowPane mailPanel=new FlowPane(Orientation.HORIZONTAL);
		mailPanel.setAlignment(Pos.CENTER);
		
		Hyperlink mailLink=new Hyperlink(ResourceBundle.getBundle("resources/strings").getString("email"));
		mailLink.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				// The link's text and the address handed to the email client come from the same
				// bundle key, so the two always match.
				fx.openEmailClient(ResourceBundle.getBundle("resources/strings").getString("email"));
			}
		});
		
		mailPanel.getChildren().add(mailLink);
		mainPanel.getChildren().addAll(ip,labelPanel,licPanel,mailPanel);
		
		Button buyNow=new Button("Donate!");
		// Donate reacts to mouse clicks rather than to button actions, so keyboard activation of
		// the button does not trigger it.
		buyNow.setOnMouseClicked(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				
				aboutProgramm.this.hide();
				fx.openBuyPage();
			}
		});
		
		HBox onPanel=new HBox(15);
		onPanel.setAlignment(Pos.CENTER);
		onPanel.getChildren().add(buyNow);
		mainPanel.getChildren().add(onPanel);
		
		Scene newScene=new Scene(mainPanel);
		newScene.getStylesheets().add("stylesheet.css");
		setScene(newScene);
		
		show();
	}
	
	/**
	 * method to show that is demo
	 * @return
	 */
	protected Pane getDemoPanel() {
		FlowPane panel=new FlowPane(Orientation.HORIZONTAL);
		panel.getChildren().add(new Label(ResourceBundle.getBundle("resources/strings").getString("about_demo")));
		return panel;
	}
	
	/**
	 * method to show that registered and user email
	 * @param i
	 * @return
	 */
	protected Pane getRegisteredPanel(String i) {
		FlowPane panel=new FlowPane(Orientation.HORIZONTAL);
		panel.getChildren().add(new Label(i));
		return panel;
	}
}
