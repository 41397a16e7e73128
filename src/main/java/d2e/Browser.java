/*
 * A StackPane holding one WebView; setContent hands an HTML string to that view's engine to
 * render.
 */
package d2e;

import javafx.scene.layout.StackPane;
import javafx.scene.web.WebView;

/**
 * Shows HTML mail in a WebView.
 */
public class Browser extends StackPane {

	private WebView webView = new WebView();

	public Browser() {
		getChildren().add(webView);
	}

	public void setContent(String content) {
		webView.getEngine().loadContent(content);
	}
}
