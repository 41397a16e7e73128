/*
 * Keeps the per-account view objects, plus a static registry that maps each account name to them.
 * Each instance builds its incoming and sent panels, a discussion list model, and a discussion
 * panel that shares that model. It also holds folder items by name. The static helpers look the
 * name up in the registry and then call into the instance, so addAccount must run for a name
 * before those helpers are used with it.
 */
package d2e;

import discussions.DiscussingPanel;
import discussions.discussClass;
import discussions.discussesListModel;

import java.util.HashMap;

import javafx.stage.Window;

import mails.IncomingPanel;
import mails.SentPanel;
import mails.sentModel;

public class AccountModels {

	private boolean isAccountJustCreated = false;
	
	public boolean isIsAccountJustCreated() {
		return isAccountJustCreated;
	}

	public void setIsAccountJustCreated(boolean isAccountJustCreated) {
		this.isAccountJustCreated = isAccountJustCreated;
	}
	
	/**
	 * for account routines
	 */
	private static HashMap<String, AccountModels> accounts=new HashMap<String,AccountModels>();

	public static AccountModels getModels(String name) {
		return accounts.get(name);
	}

	public static discussesListModel getDiscListModel(String name) {
		return accounts.get(name).getDm();
	}

	public static sentModel getSentModel(String name) {
		return accounts.get(name).getSent().getModel();
	}

	/**
	 * A second call with the same name replaces the models stored earlier.
	 */
	public static void addAccount(String name, AccountModels models) {
		accounts.put(name, models);
	}

	/**
	 * Scans the account's discussion list in order and returns the first element whose id matches,
	 * or null when none does; each call costs one pass over the list.
	 */
	public static discussClass getDiscussByID(String name, int id) {//TODO better to use hashMap
		discussesListModel disModel = accounts.get(name).getDm();
		for (int index = 0; index < disModel.getSize();index++) {
			discussClass d=(discussClass) disModel.getElementAt(index);
			if (d.getId() == id)
				return d;
		}
		return null;
	}
	
	private DiscussingPanel discuss = null;

	private discussesListModel dm = null;

	private IncomingPanel incoming = null;

	private SentPanel sent = null;

	private String accountName = "";
	
	private HashMap<String, folderItem> folderList = new HashMap<String, folderItem>(); 
	
	public void addFolder(String folder, folderItem item) {
		folderList.put(folder, item);
	}
	
	public folderItem getFolder(String folderName) {
		return folderList.get(folderName);
	}
	
	public discussesListModel getDm() {
		return dm;
	}
	
	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public DiscussingPanel getDiscuss() {
		return discuss;
	}

	public IncomingPanel getIncoming() {
		return incoming;
	}

	public SentPanel getSent() {
		return sent;
	}

	private Window root = null;
	
	private folderItem incItem = null;
	
	private mainFrameFX mainRoot = null;
	
	public AccountModels(mainFrameFX mainFrame, Window parent) {
		root = parent;
		mainRoot = mainFrame;
		incoming = new IncomingPanel(root);
		sent = new SentPanel(root);
		// The model is created before the discussion panel so that the panel and getDm share one
		// instance.
		dm = new discussesListModel();
		discuss = new DiscussingPanel(mainRoot, root, dm);
	}

}
