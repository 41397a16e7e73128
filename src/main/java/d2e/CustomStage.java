package d2e;

import java.util.prefs.Preferences;

import javafx.geometry.Rectangle2D;
import javafx.scene.image.Image;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Every stage will be derived from a this class and it holds all common functions
 *
 */
public class CustomStage extends Stage {

	// basic stuff
	/**
	 * define default directory for stored files and program
	 */
	protected static String fileDirectory = System.getProperty("user.home")+"/discusionus/";
	/**
	 * file name for this window instance
	 */
	private String frameFile = "";
	/**
	 * properties
	 */
	Preferences prefs = null;
	/**
	 * result
	 */
	private boolean result = true;
	
	/**
	 * Applies only when no geometry has been saved for this frame name yet.
	 */
	private boolean setDefaultSize = false;
	
	/**
	 * @param setDefaultSize the setDefaultSize to set
	 */
	public void setSetDefaultSize(boolean setDefaultSize) {
		this.setDefaultSize = setDefaultSize;
	}

	/**
	 * Stage constructor
	 * @param Parent
	 * @param capture
	 * @param fileName
	 * @param pictureFileName unused
	 */
	public CustomStage(Window Parent, String capture, String fileName , String pictureFileName) {
		
		// The fileName passed in becomes the preference key prefix. Stages given the same fileName
		// share saved geometry.
		super();
		setTitle(capture);
		frameFile = fileName;
		
		prefs = Preferences.userRoot();
		
		ClassLoader cl = this.getClass().getClassLoader();
		// Both icons must be on the classpath; getResource returns null for a missing one, and the
		// constructor then fails.
		String iconURL=cl.getResource("resources/dis64.png").toExternalForm();
		Image icon = new Image(iconURL);
		String iconURL32=cl.getResource("resources/dis32.png").toExternalForm();
		Image icon32 = new Image(iconURL32);
		
		this.getIcons().addAll(icon, icon32);

	}
	
	/**
	 * sets whether the stage is resizable
	 * @param value to set
	 * @return
	 */
	public CustomStage setResizability(boolean value) {
		setResizable(value);
		return this;
	}
	
	/**
	 * does nothing, returns this stage
	 * @param value
	 * @return
	 */
	public CustomStage setExitAction(int value) {
		return this;
	}
	
	
	/**
	 * method activate window
	 */
	void activateFrame() {
		toFront();
	}
	
	
	public void closeFrame() {
		
	}

	
	/**
	 * method stores frame dimensions and coordinates
	 * to reopen it again in same place
	 * with same size
	 */
	public void closingOperations() {
		// Keys take the form "/discusionus/<frameFile>_width". Writing _first marks that a saved
		// geometry exists.
		prefs.putDouble("/discusionus/"+frameFile + "_width", getWidth());
		prefs.putDouble("/discusionus/"+frameFile + "_height", getHeight());
		prefs.putDouble("/discusionus/"+frameFile + "_x", getX());
		prefs.putDouble("/discusionus/"+frameFile + "_y", getY());
		prefs.putBoolean("/discusionus/"+frameFile + "_first", true);
	}
	
	/**
	 * method load frame dimensions stored for that name
	 * @return true if parameters was loaded from preferences
	 */
	public boolean openedOperation() {
		
		// The 0, 0, 800 and 600 defaults are used only if a single key is missing while _first is
		// set.
		if (prefs.getBoolean("/discusionus/"+frameFile+"_first", false) == true) {
			
			
			setX(prefs.getDouble("/discusionus/"+frameFile + "_x", 0));
			setY(prefs.getDouble("/discusionus/"+frameFile + "_y", 0));
			setWidth(prefs.getDouble("/discusionus/"+frameFile + "_width", 800));
			setHeight(prefs.getDouble("/discusionus/"+frameFile + "_height", 600));
			
		} else {
			if (setDefaultSize) {
				Screen screen = Screen.getPrimary();
				Rectangle2D rectangle2D = screen.getVisualBounds();

				double screenHeight = rectangle2D.getHeight();
				double screenWidth = rectangle2D.getWidth();

				// Half the width and two thirds of the height of the visible area. For example,
				// 1920x1040 gives 960x693.3 at position 30,30.
				setWidth(screenWidth/2);
				setHeight((screenHeight/3)*2);
				setX(30);
				setY(30);
			}
			// The method returns false both with and without default sizing.
			return false;
		}
		return true;
	}
	
	
}
