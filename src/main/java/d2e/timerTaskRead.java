package d2e;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

/**
 * Marks a shown message as read: its task waits a short moment and succeeds. Cancelled before
 * that, onSucceeded never runs.
 */
public class timerTaskRead extends Service<Void> {

	private static long delay = 2000;

	@Override
	protected Task<Void> createTask() {
		return new Task<Void>() {
			@Override
			protected Void call() throws InterruptedException {
				Thread.sleep(delay);
				return null;
			}
		};
	}
}
