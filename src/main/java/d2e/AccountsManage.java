package d2e;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.Preferences;

import transport.MailCheckSendClass;
import transport.paramInterface;

/**
 * class used to hold information about available accounts
 * accounts is stored in a ~/.dfolder/configs folder
 * every new file form that folder is an account
 */
public class AccountsManage {

	private static AccountsManage instance = new AccountsManage();

	/**
	 * @return instance of main manager
	 */
	public static AccountsManage getInstance() {
		return instance;
	}

	/**
	 * Copy-on-write list: loops iterate over a snapshot, so removing inside the loop in
	 * removeMailCheckClass does not throw.
	 */
	private CopyOnWriteArrayList<MailCheckSendClass> interfs = new CopyOnWriteArrayList<MailCheckSendClass>();

	private Preferences prefs = Preferences.userRoot();

	/**
	 * Filled by checkConfigs. It stays empty on the first run, when checkConfigs only creates the
	 * config folder.
	 */
	private ArrayList<String> accountsList = new ArrayList<String>();

	private String selectedAccount = null;

	private String lastUsedAccount = null;
	private String lastUsedAccountTab = null;

	/**
	 * @param mailCheck
	 */
	public void addMailCheckClass(MailCheckSendClass mailCheck) {
		interfs.add(mailCheck);
	}

	/**
	 * @param name
	 * @return MailCheckClass object instance
	 */
	public MailCheckSendClass getMailCheckClass(String name) {
		// Account addresses are matched case-insensitively here and in every lookup below.
		for (MailCheckSendClass m : interfs) {
			paramInterface item = m.getInterf();
			if (item.getEmailValue().compareToIgnoreCase(name) == 0)
				return m;
		}
		return null;
	}

	/**
	 * @param name
	 */
	public void removeMailCheckClass(String name) {
		for (MailCheckSendClass m : interfs) {
			paramInterface item = m.getInterf();
			if (item.getEmailValue().compareToIgnoreCase(name) == 0)
				interfs.remove(m);
		}
	}

	/**
	 * @return
	 */
	public String getLastUsedAccount() {
		return lastUsedAccount;
	}

	/**
	 * @param lastUsedAccount
	 */
	public void setLastUsedAccount(String lastUsedAccount) {
		this.lastUsedAccount = lastUsedAccount;
	}

	/**
	 * @return
	 */
	public String getSelectedAccount() {
		return selectedAccount;
	}

	/**
	 * @return last selected tab for the last account
	 */
	public String getLastUsedAccountTab() {
		return lastUsedAccountTab;
	}

	/**
	 * @param lastUsedAccount
	 */
	public void setLastUsedAccountTab(String lastUsedAccount) {
		this.lastUsedAccountTab = lastUsedAccount;
	}

	/**
	 * method
	 * store currently selected account
	 * @param selectedAccount
	 */
	public synchronized void setSelectedAccount(String selectedAccount) {

		this.selectedAccount = selectedAccount;
	}

	/**
	 * @param name
	 */
	public void removeAccount(String name) {

		if (name != null)
			accountsList.remove(name);

	}

	/**
	 * method set first account as selected
	 */
	public void setFirstAccount() {

		if (!accountsList.isEmpty()) {
			selectedAccount = accountsList.get(0);
		}
	}

	/**
	 * @return interface for current account
	 */
	public paramInterface getSelectedInterface() {

		// selectedAccount must be non-null before this and getSelectedMailClass are called, since
		// it is passed to compareToIgnoreCase.
		for (MailCheckSendClass m : interfs) {
			paramInterface item = m.getInterf();
			if (item.getEmailValue().compareToIgnoreCase(selectedAccount) == 0)
				return item;
		}
		return null;
	}

	/**
	 * @return current interface for main thread
	 */
	public MailCheckSendClass getSelectedMailClass() {

		for (MailCheckSendClass m : interfs) {
			paramInterface item = m.getInterf();
			if (item.getEmailValue().compareToIgnoreCase(selectedAccount) == 0)
				return m;
		}
		return null;
	}

	/**
	 * method returns the list of available accounts
	 * @return
	 */
	public ArrayList<String> getAccountsList() {

		return accountsList;
	}

	/**
	 * method tests config folder also create it if it does not exist
	 * fill accounts object names
	 * @return true if config folder exists and is not empty
	 */
	public boolean checkConfigs() {

		File f = new File(Constants.baseConfigDir);
		if (f.exists()) {//test base directory

			// Every entry in the config folder counts as an account, usually one per account
			// subfolder. Only names ending in .conf, .conf~ or .mod are skipped.
			FilenameFilter filter = new FilenameFilter() {
				//TODO add better filter, this will fail if user add a file with a ~ char in the end
				@Override
				public boolean accept(File dir, String name) {

					if (name.endsWith(".conf") || name.endsWith(".conf~")
							|| name.endsWith(".mod"))
						return false;
					return true;
				}
			};

			accountsList = new ArrayList<String>();

			accountsList.addAll(Arrays.asList(f.list(filter)));

			if (accountsList == null || accountsList.size() == 0) {
				return false;
			}

		} else {//create folder
			// The folder is created on first run, with its parents, and that run reports no accounts.
			f.mkdirs();
			return false;
		}
		return true;
	}

	/**
	 * method saves last selected account
	 */
	public void storeLastSelectedAcc() {
		prefs.put("/discusionus/" + Constants.lastConst, getSelectedAccount());
	}

	/**
	 * method saves last selected account tab
	 */
	public void storeLastSelectedAccTab() {
		// Only the three known tab names are persisted; any other value is ignored. The tab must
		// be non-null; after construction restoreLastAccTab leaves at least "".
		String lastUsedAccount = getLastUsedAccountTab();
		if (lastUsedAccount.compareToIgnoreCase(Constants.lastConstTabDiscussions) == 0 ||
				lastUsedAccount.compareToIgnoreCase(Constants.lastConstTabIncoming) == 0 ||
				lastUsedAccount.compareToIgnoreCase(Constants.lastConstTabSent) == 0) {
			prefs.put("/discusionus/" + Constants.lastTabConst, lastUsedAccount);
		}
	}

	/**
	 * method restore last selected account
	 */
	public void restoreLastAcc() {
		// restore last used account if possible
		String lastAccount = prefs.get("/discusionus/" + Constants.lastConst,
				"");
		// An empty stored value means nothing was saved, so the last used account stays null.
		if (lastAccount != null && lastAccount.length() != 0) {
			setLastUsedAccount(lastAccount);
		}
	}
	/**
	 * method restore last selected account tab
	 */
	public void restoreLastAccTab() {
		lastUsedAccountTab = prefs.get("/discusionus/" + Constants.lastTabConst,
				"");
	}

	/**
	 * Runs once, when the class loads, so the account list and the saved account and tab are read
	 * before first use.
	 */
	private AccountsManage() {
		// restore some values what was stored previously
		if (checkConfigs()) {
		}
		restoreLastAcc();
		restoreLastAccTab();
	}

	/**
	 * starts transport for all accounts
	 */
	public void startTransport() {
		for (MailCheckSendClass inter : interfs) {
			inter.start();
		}
	}

	/**
	 * method stops all transport for all accounts
	 */
	public void stopTransport() {
		for (MailCheckSendClass inter : interfs) {
			inter.stop();
		}
	}

	/**
	 * @return paramInterface by given address
	 */
	public paramInterface getInterface(String address) {
		for (MailCheckSendClass inter : interfs) {
			paramInterface i = inter.getInterf();
			if (i.getEmailValue().compareToIgnoreCase(address) == 0)
				return i;
		}
		return null;
	}
	
	/**
	 * method creates interface class for given address, with provider defaults
	 * if no config exists for it yet
	 * @param address
	 * @return new parameter class
	 */
	public paramInterface createInterface(String address) {
		// Provider defaults apply only when no config file exists yet for the address; otherwise
		// every setting keeps its paramInterface default. Matching is by substring.
		paramInterface pi=new paramInterface(address);
		if(address.contains("gmail.com") || address.contains("googlemail.com")){
			File f=new File(Constants.getConfigPath(pi.getEmailValue()));
			if(!f.exists()){
				pi.setIsUsingSSL(true);
				pi.setSmtpPort("465");
				pi.setImapPort("993");
				pi.setIsUsingSmtpSSL(true);
			}
		}else if(address.contains("aol.com") || address.contains("mail.com")){
			File f=new File(Constants.getConfigPath(pi.getEmailValue()));
			if(!f.exists()){
				pi.setIsUsingSSL(true);
				pi.setImapPort("993");
				pi.setSmtpPort("587");
				pi.setIsUsingSmtpSSL(true);
			}
			
		}else if(address.contains("outlook.com")){
			File f=new File(Constants.getConfigPath(pi.getEmailValue()));
			if(!f.exists()){
				pi.setIsUsingSSL(true);
				pi.setSmtpPort("587");
				pi.setImapPort("993");
				pi.setIsUsingStartTLS(true);
				pi.setLogin(address);
				pi.setIncomingServer("imap-mail.outlook.com");
				pi.setSendServer("smtp-mail.outlook.com");
			}
			
		}else if(address.contains("yahoo.com")){
			File f=new File(Constants.getConfigPath(pi.getEmailValue()));
			if(!f.exists()){
				pi.setIsUsingSSL(true);
				pi.setSmtpPort("465");
				pi.setImapPort("993");
				pi.setIsUsingStartTLS(true);
				pi.setLogin(address);
				pi.setIncomingServer("imap.mail.yahoo.com");
				pi.setSendServer("smtp.mail.yahoo.com");
			}
		}
		return pi;
	}

}
