/*
 * Shows a scrollable help page built in code on top of CustomStage. The constructor stacks section
 * headings, wrapped paragraphs and classpath screenshots into one column inside a ScrollPane,
 * calls openedOperation and then shows the window. A close request calls the inherited
 * closingOperations. readFile reads a whole file into a string through a read-only memory mapping.
 */
package d2e;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ResourceBundle;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

public class helpWindow extends CustomStage{
    
    /**
     * Builds the full page and shows it; Parent, the localized title and the key "f1_position_c"
     * go to the CustomStage constructor.
     */
    public helpWindow(Window Parent) {
        //Init position
        super(Parent,ResourceBundle.getBundle("resources/strings").getString("help_help"),"f1_position_c",null);
        // Set before the scene is attached, so it is in place when the stage is later shown.
        setSetDefaultSize(true);
        // Every screenshot below is loaded through this class loader; if any image resource is
        // missing, getResource returns null and construction throws.
        ClassLoader cl = this.getClass().getClassLoader();
               
        Label addAccount = new Label("Adding and removing accounts");
        // Section headings use 16pt and body paragraphs 12pt; the sizes are set inline per label.
        addAccount.setStyle("-fx-font-size: 16pt");
        Label whatAccount = new Label("Account - it’s just an email address. To create a new account click ‘New account’ button and account creating window will appear.");
        whatAccount.setStyle("-fx-font-size: 12pt");
        // Wrapping lets long paragraphs break to the width the ScrollPane gives the column instead
        // of widening the window.
        whatAccount.setWrapText(true);
        Image icon2 = new Image(cl.getResource("resources/new_account.png").toExternalForm());
        Label imageLabel2 = new Label();
        imageLabel2.setGraphic(new ImageView(icon2));
        // The parts are joined into one paragraph, so each part needs its own leading or trailing
        // space to keep words apart.
        Label account2 = new Label("Enter your email address in the field ‘Email address’"
        		+ " (for example info@mail.example). "
        		+ "Enter password from your email account in the field “Password”"
        		+ " and click “Continue” button. "
        		+ "If you want to delete account select 'Delete account' item from 'File' menu."
        		+ " (Please, note: when you delete account all messages under this account will"
        		+ " be deleted also from your computer. If you want to restore these messages"
        		+ " you shouldn't delete letters with “discusionus” subject from your email server."
        		+ " In this case it’s possible to load all discussions again.)"
        		+ " To continue click “Continue” button in the 'Adding new account' window "
        		+ "and you’ll see the main window.");             
        account2.setWrapText(true);
        account2.setStyle("-fx-font-size: 12pt");
        Image icon3 = new Image(cl.getResource("resources/main2_s.png").toExternalForm());
        Label imageLabel3 = new Label();
        imageLabel3.setGraphic(new ImageView(icon3));
        
        //------------Setting up your account----------
        Label setAccount = new Label("Setting up your account");
        setAccount.setStyle("-fx-font-size: 16pt");
        // Same heading, paragraph and screenshot pattern as the first section, here for fixing
        // wrong account settings.
        Label setText = new Label("If messages ‘Connection lost’ or "
        					   + "‘Wrong password’ are appeared "
        					   + "then email settings have wrong value. "
        					   + "To repair it you should open ‘Settings’ window "
        					   + "and check email settings carefully "
        					   + "or contact your system administrator.");
        setText.setStyle("-fx-font-size: 12pt");
        setText.setWrapText(true);
        Image icon5 = new Image(cl.getResource("resources/settings.png").toExternalForm());
        Label imageLabel5 = new Label();
        imageLabel5.setGraphic(new ImageView(icon5));
        
        //-------------CREATE DISCUSSIONS--------------
        Label creDis = new Label("Creating discussions");
        creDis.setStyle("-fx-font-size: 16pt");
        Label disText = new Label("In order to create discussion it is necessary Discusionus software to be installed for all the participants. " +
                                  "You can remove participants from the discussion or add new ones. " +
                                  "To create a new discussion click “New discussion” button from 'File' menu. " +
                                  "In the field ‘Subject’ write discussion subject. " +
                                  "In the field ‘Message’ write text of the first message "+
        		                  "where you can depict problem that need to be discussed. "+ 
                                  "Then add email addresses of participants in the list ‘Participants’ " + 
        		                  "and push ‘Send invitation’. " +
                                  "All the discussion participants will get an invitation and will be able read their first message.");
        disText.setStyle("-fx-font-size: 12pt");
        disText.setWrapText(true);
        
        //New discussion
        Image icon6 = new Image(cl.getResource("resources/new_disc.png").toExternalForm());
        Label imageLabel6 = new Label();
        imageLabel6.setGraphic(new ImageView(icon6));
        
        
        //After that just see the win
        Label crText = new Label("After that discussion subject line will appear in the main window. \n"+
        		                 "You can see who take part in a discussion by clicking"+
        						 " right button of the mouse and choose ‘Discussion settings’.");
        // The embedded \n forces a line break inside a wrapped label.
        crText.setStyle("-fx-font-size: 12pt");
        crText.setWrapText(true);
        
        //New discussion menu
        Image icon7 = new Image(cl.getResource("resources/disc_popup.png").toExternalForm());
        Label imageLabel7 = new Label();
        imageLabel7.setGraphic(new ImageView(icon7));
        
        //-------------Discussion settings--------------
        Label disText2 = new Label("You can delete participants from the discussion or can add new ones." );
        disText2.setStyle("-fx-font-size: 12pt");
        disText2.setWrapText(true);
        
        //Discussions settings screenshot
        Image icon8 = new Image(cl.getResource("resources/disc_settings.png").toExternalForm());
        Label imageLabel8 = new Label();
        imageLabel8.setGraphic(new ImageView(icon8));
        //------------WORKING WITH DISUSSIONS----------
        Label workDisH = new Label("Working with discussions");
        workDisH.setStyle("-fx-font-size: 16pt");
        Label workDis = new Label("To open a discussion you need to double click on selected one."+
        		                  " Messages in a discussion are represented in a tree view.");
        workDis.setStyle("-fx-font-size: 12pt");
        workDis.setWrapText(true);
        //Discussion view
        Image icon9 = new Image(cl.getResource("resources/disc_window.png").toExternalForm());
        Label imageLabel9 = new Label();
        imageLabel9.setGraphic(new ImageView(icon9));
        
        // As above, \n starts the last sentence on a new line within the same label.
        Label workDis2 = new Label("To answer a message you need to click on 'Create Answer' button and"
        		+ " enter your answer in the ‘Answer’ text area. Then click “Send” button to"
        		+ " send message to all the recipients. \n"
        		+ "Now you can rate for message you like by pressing '+Useful' button.");
        workDis2.setStyle("-fx-font-size: 12pt");
        workDis2.setWrapText(true);
        //Discussion answer
        Image icon10 = new Image(cl.getResource("resources/disc_reply.png").toExternalForm());
        Label imageLabel10 = new Label();
        imageLabel10.setGraphic(new ImageView(icon10));
        
        Label workDis3 = new Label("Unread message are selected in bold."+
        		" In order to set all messages in the discussion as read"+
        		" right click and choose “Set all messages as read”. "+
        		"Using this menu you can also delete selected discussion.");
        workDis3.setStyle("-fx-font-size: 12pt");
        workDis3.setWrapText(true);
        
        // Padding and spacing put 10 pixels around the column and between each pair of stacked
        // items.
        VBox vertical = new VBox();
        vertical.setPadding(new Insets(10));
        vertical.setSpacing(10);
        // Items appear top to bottom in this argument order, so headings, text and screenshots
        // must stay interleaved here.
        vertical.getChildren().addAll( addAccount, 
        		                       whatAccount, 
        		                       imageLabel2,
        		                       account2, 
        							   imageLabel3, 
        							   setAccount,
        							   setText, 
        							   imageLabel5, 
        							   creDis, 
        	                           disText, 
        							   imageLabel6, 
        							   crText, 
        							   imageLabel7,                                                                      
        							   disText2, 
        	                           imageLabel8, 
        	                           workDisH, 
        	                           workDis, 
        	                           imageLabel9, 
        	                           workDis2,
        	                           imageLabel10, 
        	                           workDis3);
        
        ScrollPane scroll = new ScrollPane();
        scroll.setContent(vertical);
        // Fitting the column to the viewport width is what gives the wrapped labels a width to
        // wrap at; only vertical scrolling remains for the text.
        scroll.setFitToWidth(true);
        // The scene gets no stylesheet of its own, so the inline label styles are its only
        // styling.
        Scene newScene = new Scene(scroll);
        this.setScene(newScene);
        // Runs after the scene is set and before the window is shown.
        openedOperation();
        this.show();

        //Run closing operations on close request
        this.setOnCloseRequest(new EventHandler<WindowEvent>(){
            @Override
            public void handle(WindowEvent me) {
                // Calls the inherited closing work whenever the window is asked to close; the
                // handler is attached after show().
                closingOperations();
            }
        });
    }
    
    /**
     * Maps the whole file read-only and decodes it with the platform default charset, so the same
     * bytes can yield different text on systems with different defaults; an empty file gives an
     * empty string.
     */
    private static String readFile( String path ) throws IOException 
    {
      // A missing or unreadable file throws here, before the try, so there is nothing to close.
      FileInputStream stream = new FileInputStream( new File( path ) );
      try
      {
        FileChannel fc = stream.getChannel();
        // Mapping fails for files larger than Integer.MAX_VALUE bytes, since a single
        // MappedByteBuffer cannot hold them.
        MappedByteBuffer bb = fc.map( FileChannel.MapMode.READ_ONLY, 0, fc.size() );
        return Charset.defaultCharset().decode( bb ).toString();
      }
      finally
      {
        // The finally block closes the stream on success and on a decode failure alike; the string
        // has already been built by then.
        stream.close();
      }
    }
}
