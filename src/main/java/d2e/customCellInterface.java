package d2e;

import javafx.scene.paint.Color;

/**
 * interface implements some methods for customTreeCell
 */
public interface customCellInterface {
	/**
	 * @return string for paint
	 */
	public String getValueEx();
    /**
     * @return color of text element
     */
    public Color getColor();
    /**
     * @return flag if bold
     */
    public boolean isRead();
    
}
