package d2e;

import java.io.File;

/**
 * main class that hold many used programm properties (names, strings etc.)
 */
public class Constants {

	/**
	 * Global constants area 
	 */
	/**
	 * discussion subject
	 */
	public static String discussionSubject = "discusionus";
	/**
	 * default base config directory, can be changed
	 */
	public static String baseConfigDir = System.getProperty("user.home")
			+"/.dfolder/configs";
	/**
	 * user home directory
	 */
	public static String userHomeDir = System.getProperty("user.home");
	/**
	 * default config name if not exist
	 */
	private static String configName = "account.conf";
	/**
	 * folder name for account files
	 */
	private static String filesPathName = "files";
	/**
	 * Last selected account const key
	 */
	public static final String lastConst = "lastAccount";
	/**
	 * Last selected account tab const key
	 */
	public static final String lastTabConst = "lastAccountTab";
	/**
	 * The only tab values that storeLastSelectedAccTab writes to preferences.
	 */
	public static final String lastConstTabDiscussions = "Discussions";
	public static final String lastConstTabIncoming = "Incoming";
	public static final String lastConstTabSent = "Sent";
	/**
	 * Program URL
	 */

	public static String programURL = "This is a service message for Discusionus email client. Please visit http://www.mail-client.example to get more information";
	
	/**
	 * Header delimiter handles
	 */
	public static String headerDelimiter = " ### ";
	/**
	 * Program's stuff handles
	 */
	public static String headerString = "d2e";
	/**
	 * Program's stuff handles
	 */
	public static String delimeterSymbol = "#";
	/**
	 * Program's stuff handles
	 */
	public static String delimeterDouble = "##";
	/**
	 * commands related
	 */
	public static String createCommand = "create";
	/**
	 * Command names used in message headers.
	 */
	public static String updateCommand = "update";
	public static String messageCommand = "message";
	public static String replyCommand = "reply";
	public static String addUsefulCommand = "useful";
	public static String unknownCommand = "unknown";

	/**
	 * no attach const
	 */
	public static String attach_file_none = "none.file";
	
	
	/**
	 * method returns full config name
	 * @param accountName
	 * 
	 * @return path with a config name
	 */
	public static String getConfigPath(String accountName) {
		// For account "user" with "/" as separator: <baseConfigDir>/user/account.conf.
		return baseConfigDir+File.separator+accountName+File.separator+configName;
	}
	
	/**
	 * method returns folder path for files
	 * @param accountName
	 * @return
	 */
	public static String getCurrentAccountFilesPath(String accountName) {
		// Ends with a separator, so a file name can be appended directly:
		// <baseConfigDir>/user/files/.
		return baseConfigDir+File.separator+accountName+File.separator+filesPathName+File.separator;
	}
	
	/**
	 * method returns user dir
	 * @param accountName
	 * @return
	 */
	public static String getBaseUserDir(String accountName) {
		return baseConfigDir+File.separator+accountName;
	}
	
}
