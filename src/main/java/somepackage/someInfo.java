/*
 * Holds the three values of the record file (a type flag, a name and an expiry time in epoch
 * milliseconds) and moves them to and from disk. saveInfo joins them as "par2#par3#par4", encrypts
 * that string with utils.encrypt and writes the bytes. getInfo reads the whole file, decrypts it,
 * splits it on "#" and parses the fields back in the same order.
 */
package somepackage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import utils.encrypt;

public class someInfo {
   private int par2;
   private String par3 = "";
   private long par4 = 0;
   /**
    * Same location that someClass checks for existence.
    */
   private String    path = System.getProperty("user.home")+"/.dfolder/dinfo.dat";
   
    public int getPar2() {
        return par2;
    }

    public void setPar2(int par2) {
        this.par2 = par2;
    }

    public String getPar3() {
        return par3;
    }

    public void setPar3(String par3) {
        this.par3 = par3;
    }

    public long getPar4() {
        return par4;
    }

    public void setPar4(long par4) {
        this.par4 = par4;
    }
    
    public void getInfo(){
           String toParse = null;
           File f;
           f = new File(path);
           byte[] t;
           FileInputStream is;
           
           // When the file is missing, nothing is read and the current field values stay as they
           // are.
           if (f.exists()){
                // Buffer sized to the full file length.
                t = new byte[(int) f.length()];
              try {
                   is = new FileInputStream(f);
                   is.read(t);
                   is.close();
                   toParse = new String(t);
                  
              } catch (IOException ex) {
              }
              String res;
              res = new encrypt("three_discus").decryptStringEx(toParse);
              // Field order must match saveInfo; the name must not contain "#", or the expiry
              // would be parsed from the wrong piece.
              String[] pp = res.split("#");
              if (pp[0] != null)
                  par2 = Integer.parseInt(pp[0]);
              if (pp[1] != null)
                  par3 = pp[1];
              if (pp[2] != null)
                  par4 = Long.parseLong(pp[2]);
           }
    }
    
    public void saveInfo(){
         File f = new File(path);
         // Any existing record is deleted before the new one is written.
         if (f.exists())
             f.delete();
         
        String s;
        // For example, type 0, an empty name and expiry 1000 give "0##1000" before encryption.
        s =  Integer.toString(par2)+"#"+par3+"#"+Long.toString(par4);
        String ost = new encrypt("three_discus").cryptStringEx(s);
        FileOutputStream os = null;
         try { 
             os = new FileOutputStream(path);
             os.write(ost.getBytes());
             os.close();
         } catch (Exception e) {             
         }
     }   
}
