/*
 * Static helper whose single method takes a paramInterface and does nothing.
 */
package transport;

public class transportUtils {
	
	public static void sendWithInterface(paramInterface params) {
		
	}
}
