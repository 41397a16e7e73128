package utils;

import javafx.animation.PauseTransition;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.util.Duration;

/**
 * Tells the user that new mail came: a small popup over the parent stage that hides itself after
 * a few seconds. Called on the FX thread.
 */
public enum NotifierClass {
	INSTANCE;

	private Stage parentStage = null;

	public void setParentStage(Stage stage) {
		parentStage = stage;
	}

	public void notifyMessage() {
		if (parentStage == null)
			return;
		Label text = new Label("You have new messages");
		text.setPadding(new Insets(15));
		text.setStyle("-fx-background-color: lightyellow; -fx-border-color: gray");
		final Popup popup = new Popup();
		popup.getContent().add(text);
		popup.show(parentStage, parentStage.getX() + parentStage.getWidth() - 220,
				parentStage.getY() + parentStage.getHeight() - 90);
		PauseTransition pause = new PauseTransition(Duration.seconds(4));
		pause.setOnFinished(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {
				popup.hide();
			}
		});
		pause.play();
	}
}
