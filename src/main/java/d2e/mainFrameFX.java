/*
 * Builds and runs the main window of a JavaFX mail and discussion client. A preloader image
 * appears first. guiInit then lays out the menu bar, an account tree on the left, a swappable
 * center panel and a status bar, loads each stored account with its messages from the database,
 * and starts transport. Clicking a tree folder sets the selected account in AccountsManage and
 * puts that account's discussions, incoming or sent panel in the center. The static status text
 * and progress flag let other code update the status bar through the FX thread, and window
 * geometry is saved to user Preferences on close and reapplied when the window opens.
 */
package d2e;

import data.DAOImpl;
import data.HibernateUtil;

import discussions.newDiscussFrame;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import javafx.stage.WindowEvent;
import javafx.util.Callback;

import logics.dispatcher;

import mails.incomingModel;
import mails.mail;
import mails.newMailFrame;
import mails.sentModel;

import org.hibernate.Session;

import somepackage.someClass;

import transport.MailCheckSendClass;
import transport.paramInterface;

import utils.NotifierClass;
import utils.mailUtils;

/**
 *
 * This class is the first screen in the application, where we define menus,
 * trees and so on. Main container, properties and other is defined here.
 */
public class mainFrameFX extends Application {
    
    private Scene newScene = null;
    /**
     * Static so setStatusText can reach it without an instance; guiInit adds this same Text node
     * to the status bar, so text set earlier is shown once the bar is laid out.
     */
    private static Text statusText = new Text("");
    private ProgressBar progress = new ProgressBar();
    /**
     * Set to true at the end of the deferred guiInit; the listener attached in start reacts by
     * swapping the preloader for the main stage.
     */
    private BooleanProperty ready = new SimpleBooleanProperty(false);
    /**
     * Undecorated stage holding the preloader image; closing it ends the whole program through
     * closeFunction, just as closing the main stage does.
     */
    private Stage pstage;
    private Stage mainStage;
    /**
     * Holds createAccountTabs' result, which is true when at least one stored account was loaded;
     * start opens firstSetupDialog only when it is false.
     */
    private boolean isNoAccounts = false;
    // Toggles visibility of the progress bar in the status bar
    private static BooleanProperty progressProp = new SimpleBooleanProperty(false);

    /**
     * Setting this to true shows the progress bar and false hides it; the listener registered in
     * guiInit does the toggling.
     */
    public static BooleanProperty getProgressProp() {
        return progressProp;
    }

    /* Preloader scene
    
    */
    private Scene createPreloaderScene() {
        // Fixed 450 by 120 scene with the image centered; a null fill leaves the scene background
        // unpainted around it.
        BorderPane pane = new BorderPane();
        Image image = new Image("resources/discusionus.png");
        ImageView iv = new ImageView(image);
        pane.setCenter(iv);
        Scene preloaderScene = new Scene(pane, 450, 120);
        preloaderScene.setFill(null);
        return preloaderScene;
    }

    /**
     * Can be called from any thread because the update is posted with Platform.runLater, so the
     * shared Text changes only on the FX application thread; the parameter shadows the static
     * field, hence the qualified name inside run.
     */
    public static void setStatusText(final String statusText) {
        Platform.runLater(new Runnable() {


            public void run() {
                mainFrameFX.statusText.setText(statusText);
            }
        });
    }
    private TreeView accountTree = null;
    /**
     * The main stage, passed as owner to each dialog and frame opened from the menus.
     */
    private Window root = null;
    /**
     * This instance, kept in a field so the anonymous handlers can hand it to firstSetupDialog and
     * aboutProgramm.
     */
    private mainFrameFX rootFrame = null;
    //Preferences
    private Preferences prefs = null;
    private final String frameFile = "mainFrameFX";
    //MainSplit
    private SplitPane mainSplit;
    /**
     * Center of the split pane; each folder click replaces its center node, and deleting an
     * account clears it to null.
     */
    private BorderPane mainContainer;

    /*
    Function that runs on application close
    and do some operations
    */
    private void closeFunction(Stage stage) {
        // Geometry is read before the stage closes. Account and tab choices are stored before
        // transport stops. System.exit ends the JVM with status 0, so nothing after this call
        // runs.
        closingOperations(stage);
        stage.close();
        // Store last used account and selected tab, then stop transport
        AccountsManage.getInstance().storeLastSelectedAcc();
        AccountsManage.getInstance().storeLastSelectedAccTab();
        AccountsManage.getInstance().stopTransport();
        System.exit(0);
    }

    /**
     * Overrides Application.init, which the launcher calls before start; no work is done here.
     */
    public void init() {
    }

    /**
     * Opens the donation page through the application's host services, which hand it to the system
     * browser.
     */
    public void openBuyPage() {
        getHostServices().showDocument("http://donate-page.example");
    }

    /**
     * Prefixes the given address with the mailto scheme so the system mail client opens with it as
     * recipient.
     */
    public void openEmailClient(String mailTo) {
        getHostServices().showDocument("mailto:" + mailTo);
    }

    /**
     * Resets the main stage title to the program name read from the strings bundle.
     */
    public void changeTitle() {
        mainStage.setTitle(ResourceBundle.getBundle("resources/strings").getString("program_name_DISCUSIONUS"));
    }

    /**
     * Runs on the FX application thread. The preloader is shown first, then guiInit is posted with
     * runLater so the preloader can paint before layout and database loading begin. The ready
     * listener below is attached before that posted task runs, since the task cannot start until
     * start returns.
     */
    public void start(final Stage stage) {
        mainStage = stage;
        ClassLoader cl = this.getClass().getClassLoader();
        // getResource returns null when the icon is missing, and toExternalForm would then throw
        // before any window appears.
        String iconURL = cl.getResource("resources/dis64.png").toExternalForm();
        Image icon = new Image(iconURL);
        pstage = new Stage();
        pstage.setScene(createPreloaderScene());
        pstage.initStyle(StageStyle.UNDECORATED);
        pstage.getIcons().addAll(icon);
        pstage.show();
        pstage.setOnCloseRequest(new EventHandler<WindowEvent>() {


            public void handle(WindowEvent t) {
                closeFunction(stage);
            }
        });
        root = stage;
        rootFrame = this;

        // User-level preference node; closingOperations writes the geometry keys under it and
        // openedOperation reads them back.
        prefs = Preferences.userRoot();
        Platform.runLater(new Runnable() {


            public void run() {
                guiInit(stage);
                ready.setValue(true);
            }
        });

        ready.addListener(new ChangeListener<Boolean>() {


            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Reacts only to the change to true; the work is posted again so it runs after the
                // current change notification finishes.
                if (Boolean.TRUE.equals(newValue)) {
                    Platform.runLater(new Runnable() {


                        public void run() {
                            // The main stage must be showing before openedOperation moves and
                            // sizes it, and the setup dialog opens over it last.
                            pstage.close();
                            stage.show();
                            openedOperation(stage);
                            // When no stored account was loaded, the setup dialog opens so the
                            // user can add one.
                            if (!isNoAccounts){
                            new firstSetupDialog(mainStage, root, rootFrame);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * A MenuItem shows in one menu only, so the tree's context menu gets its own item with the
     * same text, running the same handler.
     */
    private MenuItem treeMenuItem(MenuItem item) {
        MenuItem treeItem = new MenuItem(item.getText());
        treeItem.setOnAction(item.getOnAction());
        return treeItem;
    }

    private void guiInit(final Stage stage) {
        someClass s = someClass.INSTANCE;
        s.isSome();
        ClassLoader cl = this.getClass().getClassLoader();
        String iconURL = cl.getResource("resources/dis64.png").toExternalForm();
        Image icon = new Image(iconURL);
        stage.getIcons().addAll(icon);

        // The close button of the main stage, like the Exit item and the preloader, goes through
        // closeFunction, so geometry and account choices are stored before the JVM exits.
        stage.setOnCloseRequest(new EventHandler<WindowEvent>() {


            public void handle(WindowEvent me) {
                closeFunction(stage);
            }
        });

        // Placed only in the tree's context menu; marks every message in the selected account's
        // incoming model as read.
        MenuItem markAsRead = new MenuItem(ResourceBundle.getBundle("resources/strings").getString("main_frame_select"));
        markAsRead.setOnAction(new EventHandler<ActionEvent>() {
            
            public void handle(final ActionEvent e) {
                AccountModels m = AccountModels.getModels(AccountsManage.getInstance().getSelectedAccount());
                m.getIncoming().getModel().setAllRead();
            }
        });
        // file exit
        MenuItem exitMenu = new MenuItem("Exit");
        exitMenu.setOnAction(new EventHandler<ActionEvent>() {


            public void handle(ActionEvent event) {
                closeFunction(stage);
            }
        });
        //Add new discussion
        MenuItem discMenu = new MenuItem("New Discussion");
        discMenu.setOnAction(new EventHandler<ActionEvent>() {


            public void handle(ActionEvent event) {
                newDiscussFrame nd = new newDiscussFrame(root);
            }
        });
        //Add new mail
        MenuItem mailMenu = new MenuItem("New Mail");
        mailMenu.setOnAction(new EventHandler<ActionEvent>() {


            public void handle(ActionEvent event) {
                newMailFrame nd = new newMailFrame(root);
            }
        });
        //Add new Account
        MenuItem accountMenu = new MenuItem("New Account");
        accountMenu.setOnAction(new EventHandler<ActionEvent>() {


            public void handle(ActionEvent event) {
                new firstSetupDialog(mainStage, root, rootFrame);
            }
        });
        //Delete selected Account
        MenuItem delAccountMenu = new MenuItem("Delete Account");
        delAccountMenu.setOnAction(new EventHandler<ActionEvent>() {


            // Acts on the account selected in AccountsManage, not on the tree item under the
            // mouse. Nothing happens unless the user confirms; then the account file, its stored
            // mails, its mail checker, the center panel, the account entry and finally its tree
            // branch are removed in that order.
            public void handle(ActionEvent event) {
                String selAcc = AccountsManage.getInstance().getSelectedAccount();
                FXOptionPane fo = new FXOptionPane(root, "Delete " + selAcc + " ?");
                if (fo.result) {
                    paramInterface interf = AccountsManage.getInstance().getInterface(selAcc);
                    interf.deleteAccountFile();
                    DAOImpl dao = new DAOImpl();
                    Session session = HibernateUtil.getSession();
                    dao.deleteMailsFromAccount(selAcc, session);
                    AccountsManage.getInstance().removeMailCheckClass(selAcc);
                    mainContainer.setCenter(null);
                    AccountsManage.getInstance().removeAccount(selAcc);
                    try{
                    // If removing the tree branch throws ConcurrentModificationException, the
                    // message is printed and the deletion steps already done stay in effect.
                    removeTab(selAcc);
                    }catch(ConcurrentModificationException ex){
                        System.err.println("ERROR: "+ex.getMessage() );
                    }
                }
            }
        });
        /*
         * Adding file menu group
         */
        Menu fileGroup = new Menu("File");
        // Separators split the group into creation items, account creation, account deletion and
        // Exit.
        fileGroup.getItems().addAll(discMenu, mailMenu, new SeparatorMenuItem(), accountMenu, new SeparatorMenuItem(), delAccountMenu, new SeparatorMenuItem(), exitMenu);
//Options menu
        Menu optionsMenu = new Menu("Options");
//Account menu
        MenuItem accSettingsMenu = new MenuItem("Settings");
        accSettingsMenu.setOnAction(new EventHandler<ActionEvent>() {


            public void handle(ActionEvent event) {
                new settings(root);
            }
        });

        optionsMenu.getItems().addAll(accSettingsMenu);

// Create Help menu
        Menu helpMenu = new Menu("Help");
        MenuItem help = new MenuItem("Help Contents");
        help.setOnAction(new EventHandler<ActionEvent>() {


            public void handle(ActionEvent event) {
                new helpWindow(root);
            }
        });
        MenuItem code = new MenuItem("Donate!");
        code.setOnAction(new EventHandler<ActionEvent>() {


            public void handle(ActionEvent event) {
                openBuyPage();
            }
        });
        MenuItem about = new MenuItem("About");
        about.setOnAction(new EventHandler<ActionEvent>() {


            public void handle(ActionEvent event) {
                new aboutProgramm(root, rootFrame);
            }
        });
        helpMenu.getItems().addAll(help, code, about);

// Add menus to menu bar
        MenuBar menuBar = new MenuBar();
        menuBar.getMenus().addAll(fileGroup, optionsMenu, helpMenu);

        final Hyperlink link = new Hyperlink();
        link.setText("Donate!");
        link.setStyle("-fx-background-color: lightgrey");
        link.setOnAction(new EventHandler<ActionEvent>() {


            public void handle(final ActionEvent e) {
                openBuyPage();
            }
        });
        BorderPane borderPane = new BorderPane();
        HBox menuBox = new HBox();
        // The menu bar grows to fill the row, which pushes the donate link to the right edge.
        HBox.setHgrow(menuBar, Priority.ALWAYS);
        menuBox.getChildren().addAll(menuBar, link);
        borderPane.setTop(menuBox);

        //Center
        mainContainer = new BorderPane();
        mainSplit = new SplitPane();
        // The account tree starts at 30 percent of the split width and the center panel takes the
        // other 70.
        mainSplit.setDividerPositions(0.3);
        // Hidden root named "root"; account items hang under it and folder items under each
        // account, so a folder item's parent name is its account name.
        folderItem rootFolder = new folderItem("root");
        TreeItem<folderItem> rootItem = new TreeItem<>(rootFolder);
        rootItem.setExpanded(true);
        ContextMenu contextTree = new ContextMenu();
        //We create our tree
        accountTree = new TreeView<>(rootItem);
        accountTree.setShowRoot(false);
        accountTree.setContextMenu(contextTree);
        // Context items other than markAsRead are copies made by treeMenuItem, because each
        // original already sits in a menu bar menu; markAsRead is used directly since it appears
        // nowhere else.
        contextTree.getItems().addAll(markAsRead, new SeparatorMenuItem(), treeMenuItem(mailMenu), treeMenuItem(discMenu),
                new SeparatorMenuItem(), treeMenuItem(accSettingsMenu), new SeparatorMenuItem(), treeMenuItem(delAccountMenu));

        accountTree.setCellFactory(new Callback<TreeView<folderItem>, TreeCell<folderItem>>() {
            public TreeCell<folderItem> call(TreeView<folderItem> tree) {
                // Every cell in the tree is drawn by AccountModelsCellRenderer.
                return new AccountModelsCellRenderer();
            }
        });
        accountTree.setOnMouseClicked(new EventHandler<MouseEvent>() {


            public void handle(MouseEvent event) {
                // Reads the selection after the click; a folder name is stored as the last used
                // tab so selectTreeAccount can reselect it on a later start.
                Object o = accountTree.getSelectionModel().getSelectedItem();
                if ((o != null) && (o instanceof TreeItem)) {
                    TreeItem itm = (TreeItem) o;
                    if (itm.getValue() instanceof folderItem) {
                        folderItem fo = (folderItem) itm.getValue();
                        AccountsManage.getInstance().setLastUsedAccountTab(fo.getName());
                    }
                    // An account item's parent is "root", so the account is the item itself; a
                    // folder item takes its parent's name. Example: clicking Incoming under
                    // account acc1 selects acc1 and shows acc1's incoming panel.
                    if (itm.getParent() != null) {
                        String parent = itm.getParent().getValue().toString();
                        String toSelectedAccount = parent;
                        if (parent.compareToIgnoreCase("root") == 0) {
                            toSelectedAccount = itm.getValue().toString();
                        }
                        AccountsManage.getInstance().setSelectedAccount(toSelectedAccount);
                        // Models are looked up by the parent name, which is the account only for
                        // folder items. Folder text is matched by prefix against the localized
                        // folder names, and text matching none of them leaves the center
                        // unchanged.
                        AccountModels m = AccountModels.getModels(parent);
                        if (itm.getValue().toString().startsWith(ResourceBundle.getBundle("resources/strings").getString("account_folder_DISCUSSIONS"))) {
                            //at this point we should create, add and show some panel with discussions
                            mainContainer.setCenter(m.getDiscuss().getList());
                        } else if (itm.getValue().toString().startsWith(ResourceBundle.getBundle("resources/strings").getString("account_folder_INCOMING"))) {
                            mainContainer.setCenter(m.getIncoming());
                        } else if (itm.getValue().toString().startsWith(ResourceBundle.getBundle("resources/strings").getString("account_folder_SENT"))) {
                            mainContainer.setCenter(m.getSent());
                        }
                    }
                }
            }
        });
        mainSplit.getItems().addAll(accountTree, mainContainer);
        borderPane.setCenter(mainSplit);
        /* A statusBar with progress bar
         *
         */
        HBox statusBar = new HBox();
        statusBar.getChildren().add(statusText);
        // Mirrors progressProp into the progress bar's visibility; the bar starts hidden to match
        // the flag's initial false.
        progressProp.addListener(new ChangeListener() {


            public void changed(ObservableValue o, Object oldVal, Object newVal) {
                if (progressProp.getValue()) {
                    progress.setVisible(true);
                } else {
                    progress.setVisible(false);
                }
            }
        });
        progress.setMinHeight(15);
        progress.setVisible(false);
        StackPane prPane = new StackPane();
        prPane.setAlignment(Pos.CENTER_RIGHT);
        prPane.getChildren().add(progress);
        statusBar.getChildren().add(prPane);
        HBox.setHgrow(prPane, Priority.ALWAYS);
        // Margins of 5 on the right of the progress pane and on the left of the text keep both off
        // the window edges.
        HBox.setMargin(prPane, new Insets(0, 5, 0, 0));
        HBox.setMargin(statusText,  new Insets(0, 0, 0, 5));
        borderPane.setBottom(statusBar);

        Screen screen = Screen.getPrimary();
        Rectangle2D rectangle2D = screen.getVisualBounds();
        // The scene is made at four fifths of the usable screen area. Once the stage is shown,
        // openedOperation sets it to the geometry stored on the last exit, or to its own default.
        double screenHeight = rectangle2D.getHeight() * (4.0 / 5.0);
        // With visual bounds of 1920 by 1040 this gives a scene 1536 wide and 832 high.
        double screenWidth = rectangle2D.getWidth() * (4.0 / 5.0);

        Scene scene = new Scene(borderPane, screenWidth, screenHeight);

        String adding = "";
        String titleString = ResourceBundle.getBundle("resources/strings").getString("program_name_DISCUSIONUS") + adding;
        stage.setTitle(titleString);
        scene.getStylesheets().add("stylesheet.css");
        stage.setScene(scene);
        stage.sizeToScene();
        NotifierClass.INSTANCE.setParentStage(stage);
        
        // Every account's tree branch, models, transport interface and mail checker are created
        // before startTransport is called.
        isNoAccounts = createAccountTabs();
        AccountsManage.getInstance().startTransport();
    }

    /**
     * Puts the panel for one folder of an account in the center; an unregistered account or a tab
     * text matching none of the three folder names leaves the center as it was.
     */
    private void selectMessagePanel(String acc, String tab) {
        AccountModels m = AccountModels.getModels(acc);
        if (m != null) {
            if (tab.startsWith(ResourceBundle.getBundle("resources/strings").getString("account_folder_DISCUSSIONS"))) {
                //at this point we should create, add and show some panel with discussions
                mainContainer.setCenter(m.getDiscuss().getList());
            } else if (tab.startsWith(ResourceBundle.getBundle("resources/strings").getString("account_folder_INCOMING"))) {
                mainContainer.setCenter(m.getIncoming());
            } else if (tab.startsWith(ResourceBundle.getBundle("resources/strings").getString("account_folder_SENT"))) {
                mainContainer.setCenter(m.getSent());
            }
        }
    }
/**
 * Creates the account tree branch and models, and restores stored messages
 * @param accountName
 * @param isNewCreated 
 */
    public void createAccount(final String accountName, boolean isNewCreated) {
        /*Model creation here*/
        AccountModels acPanel = new AccountModels(rootFrame, root);
        /* At this point we create account tree branch with all folders
         * should:
         * 1. Add account to tree root
         * 2. Add folders
         * 3. Connect folders to corresponding panels
         * 4. Connect models
         */
        TreeItem<folderItem> accountItem = new TreeItem<>(new folderItem(accountName));
        // The account item goes under the hidden root, then Discussions, Incoming and Sent
        // children are added in that order, each named from the strings bundle.
        accountItem.setExpanded(true);
        accountTree.getRoot().getChildren().add(accountItem);
        //here we creating panels and connecting to models
        folderItem discItem = new folderItem(ResourceBundle.getBundle("resources/strings").getString("account_folder_DISCUSSIONS"));
        TreeItem<folderItem> dItem = new TreeItem<>(discItem);
        accountItem.getChildren().add(dItem);

        acPanel.addFolder(ResourceBundle.getBundle("resources/strings").getString("account_folder_DISCUSSIONS"), discItem);
        folderItem incItem = new folderItem(ResourceBundle.getBundle("resources/strings").getString("account_folder_INCOMING"));
        // From here on the Incoming folder's counter follows the incoming model's unread count,
        // including the messages restored below.
        incItem.getNewCounter().bind(acPanel.getIncoming().getModel().getUnreadCounterProperty());
        TreeItem<folderItem> iItem = new TreeItem<>(incItem);
        accountItem.getChildren().add(iItem);
        acPanel.addFolder(ResourceBundle.getBundle("resources/strings").getString("account_folder_INCOMING"), incItem);
        TreeItem<folderItem> sItem = new TreeItem<>(new folderItem(ResourceBundle.getBundle("resources/strings").getString("account_folder_SENT")));
        accountItem.getChildren().add(sItem);
        acPanel.setIsAccountJustCreated(isNewCreated);
        // Registered under the account name, the key that getModels uses in the tree click handler
        // and in selectMessagePanel.
        AccountModels.addAccount(accountName, acPanel);
        restoreIncModel(accountName, acPanel.getIncoming().getModel());
        restoreDiscModel(accountName);
        restoreSentModel(accountName, acPanel.getSent().getModel());
        // Binding of the Discussions folder is posted to run later on the FX thread, after the
        // restore calls above have finished.
        Platform.runLater(new Runnable() {


            public void run() {
                mailUtils.bindModel(accountName, discItem);
            }
        });
    }

    /**
     * Matches the account name without case and removes the first match; the break ends the loop
     * right after the list is changed.
     */
    private void removeTab(String accountName) {
        ObservableList<TreeItem<folderItem>> children = accountTree.getRoot().getChildren();
            for (TreeItem<folderItem> treeItem : children) {
                  if (treeItem.getValue().getName().compareToIgnoreCase(accountName) == 0) {
                      children.remove(treeItem);
                      break;
                  }
        }
    }

    /**
     * Finds the first account item whose name matches without case. If it has folders, the one
     * named like the last used tab is selected and its panel shown; an account with no folders has
     * the account item itself selected.
     */
    private void selectTreeAccount(String accountName) {
        ObservableList<TreeItem<folderItem>> children = accountTree.getRoot().getChildren();
        for (TreeItem<folderItem> treeItem : children) {
            if (treeItem.getValue().getName().compareToIgnoreCase(accountName) == 0) {
                if (treeItem.getChildren().size() != 0) {
                    ObservableList<TreeItem<folderItem>> items = treeItem.getChildren();
                    for (TreeItem<folderItem> item : items) {
                        if (item.getValue().getName().compareToIgnoreCase(AccountsManage.getInstance().getLastUsedAccountTab()) == 0) {
                            accountTree.getSelectionModel().select(item);
                            selectMessagePanel(accountName, AccountsManage.getInstance().getLastUsedAccountTab());
                        }
                    }
                } else {
                    accountTree.getSelectionModel().select(treeItem);
                }
                break;
            }
        }
    }

    /**
     * Function creates accounts and restores data from database.
     */
    private boolean createAccountTabs() {
        // Returns true when at least one account is stored; a null or empty list returns false and
        // creates nothing. Each account gets its tree branch and restored messages, then a
        // transport interface loaded with its email parameters and a mail checker registered with
        // AccountsManage.
        boolean res = false;
        ArrayList<String> accs = AccountsManage.getInstance().getAccountsList();
        if (!((accs == null) || (accs.size() == 0))) {
            res = true;
            for (String accountName : accs) {
                createAccount(accountName, false);
                paramInterface interf = AccountsManage.getInstance().createInterface(accountName);
                interf.setNewEmailParams();
                AccountsManage.getInstance().addMailCheckClass(new MailCheckSendClass(interf));
            }
            String lastAcount = AccountsManage.getInstance().getLastUsedAccount();
            // The stored last account is reused only if it is non-empty and still in the list,
            // compared without case; otherwise the first account becomes selected, with no tree
            // selection made.
            if ((lastAcount != null) && (lastAcount.length() != 0) && isAccountExist(lastAcount)) {
                AccountsManage.getInstance().setSelectedAccount(lastAcount);
                selectTreeAccount(lastAcount);
                   
            } else {
                AccountsManage.getInstance().setSelectedAccount(accs.get(0));
            }
        }
        return res;
    }

    /**
     * Case-insensitive membership test against the current accounts list from AccountsManage.
     */
    private boolean isAccountExist(String acc) {
        ArrayList<String> accs = AccountsManage.getInstance().getAccountsList();
        for (String accountName : accs) {
            if (accountName.compareToIgnoreCase(acc) == 0) {
                return true;
            }

        }
        return false;
    }

    private Tab findTabByAccName(String name) {
        Tab res = null;

        return res;
    }

    /**
     * Synchronized on this frame, so the three restore methods never run at the same time. The
     * hasMessages count skips the load for accounts without stored mail; a session is fetched
     * again before the query, and each row is cast to mail and added to the model.
     */
    private synchronized boolean restoreIncModel(String name, incomingModel nm) {
        boolean res = false;
        DAOImpl dao = new DAOImpl();
        Session session = HibernateUtil.getSession();
        //only load when the account has stored messages
        if (dao.hasMessages(name, session) > 0) {
            session = HibernateUtil.getSession();
            List inc = dao.getIncomingMessages(name, session);
            for (Object msg : inc) {
                nm.addIncoming((mail) msg);
            }
        }
        return res;
    }

    /**
     * Same steps as restoreIncModel, loading the account's sent messages into the sent model.
     */
    private synchronized boolean restoreSentModel(String name, sentModel nm) {
        boolean res = false;
        DAOImpl dao = new DAOImpl();
        Session session = HibernateUtil.getSession();
        //only load when the account has stored messages
        if (dao.hasMessages(name, session) > 0) {
            session = HibernateUtil.getSession();
            List inc = dao.getSentMessages(name, session);
            for (Object msg : inc) {
                nm.addSent((mail) msg);
            }
        }
        return res;
    }
    /**
     * Here we get discussions from database and fill them to discussion tree
     */

    private synchronized boolean restoreDiscModel(String name) {
        // Each stored discussion message is handed to the dispatcher with true as its last
        // argument, instead of going into a model here.
        boolean res = false;
        DAOImpl dao = new DAOImpl();
        Session session = HibernateUtil.getSession();
        //only load when the account has stored messages
        if (dao.hasMessages(name, session) > 0) {
            session = HibernateUtil.getSession();
            List inc = dao.getDiscussionMessages(name, session);
            for (Object msg : inc) {
                dispatcher.getInstance().processDiscussion(name, (mail) msg, true);
            }
        }
        return res;
    }

    /**
     * Saves the stage's current size and position and sets the flag that tells openedOperation
     * saved values exist; closeFunction calls it while the stage is still open.
     */
    public void closingOperations(Stage rootStage) {
        prefs.putDouble("/discusionus/mainFrameFX_width", rootStage.getWidth());
        prefs.putDouble("/discusionus/mainFrameFX_height", rootStage.getHeight());
        prefs.putDouble("/discusionus/mainFrameFX_x", rootStage.getX());
        prefs.putDouble("/discusionus/mainFrameFX_y", rootStage.getY());
        prefs.putBoolean("/discusionus/mainFrameFX_first", true);
    }

    public boolean openedOperation(Stage rootStage) {
        // Saved geometry is applied when the flag is set, with 0, 0, 800 and 600 used for any key
        // that is missing; the method then returns true.
        if (prefs.getBoolean("/discusionus/mainFrameFX_first", false)) {
            rootStage.setX(prefs.getDouble("/discusionus/mainFrameFX_x", 0));
            rootStage.setY(prefs.getDouble("/discusionus/mainFrameFX_y", 0));
            rootStage.setWidth(prefs.getDouble("/discusionus/mainFrameFX_width", 800));
            rootStage.setHeight(prefs.getDouble("/discusionus/mainFrameFX_height", 600));
            return true;
        }
        Screen screen = Screen.getPrimary();
        Rectangle2D rectangle2D = screen.getVisualBounds();

        double screenHeight = rectangle2D.getHeight();
        double screenWidth = rectangle2D.getWidth();

        // Without saved geometry the window takes half the usable width and two thirds of its
        // height at 30,30; with bounds of 1920 by 1040 that is 960 by about 693. Returns false.
        rootStage.setWidth(screenWidth / 2);
        rootStage.setHeight(2 * (screenHeight / 3));
        rootStage.setX(30);
        rootStage.setY(30);
        return false;
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // launch creates an instance of this class, then calls init and start, with start on the
        // FX application thread.
        Application.launch(args);
    }
}
