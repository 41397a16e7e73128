/*
 * Keeps the trial and registration state as a singleton over one record file in a hidden folder
 * under the user home. The state is whether the file exists, its type flag par2 (0 is treated as
 * demo, 1 as registered) and its expiry time par4. Most checks call isFileExist first, which also
 * resets the field f, and then readFile reloads the shared someInfo from disk, so each answer
 * reflects the file at the moment of the call. In this class, createSomeFileForDemo is the one
 * method that writes the file, and it does so only when no file exists.
 */
package somepackage;

import java.io.File;

public enum someClass {
    INSTANCE;
    private File f;
    private String daysRemains;
    private someInfo info = new someInfo();
    
    public someInfo getInfo() {
        return info;
    }
    
    /**
     * Makes sure the folder exists, then returns false in every case.
     */
    public boolean isSome() {
    checkDirectory();
        return false;
    }
    
    protected void checkDirectory(){
       File ff = new File(System.getProperty("user.home")+"/.dfolder/");
       if (!ff.isDirectory()){
           ff.mkdir();
       }
    }

    protected void checkSomeFile(){
        if (isFileNotExist())
            continuedDemo();
    }
    
    public String getDaysRemain(){
        if (isFileExist()){
          // Whole days left, counted with integer division plus one: with 36 hours left, 129600000
          // / 86400000 gives 1, plus 1 gives 2. Negative results are clamped to 0.
          long t = (readFile().getPar4()-System.currentTimeMillis()) / (1000*60*60*24)+1;
          if (t<0)
              t = 0;
          return Long.toString(t);
        }
        else
            return "30";
    }
    
    protected void continuedDemo(){
        // A new demo record is wanted only when the current one is not a demo, and
        // createSomeFileForDemo still refuses to write over an existing file.
        if (!isDemoVersion()) createSomeFileForDemo();
    }
    
    public boolean isSomeVersion(){
         if (isFileExist()){
               return readFile().getPar2() == 1;
           }  
         else
             return false;
    }
    
    protected void checkState(){
        if (isNeedShowDialog()){
            if (isDemoExpired())
            {
            }
        }
        else {
            if (isSomeVersion()){
            }
        }
    }
    
    protected boolean isFileExist(){
         f = new File(System.getProperty("user.home")+"/.dfolder/dinfo.dat");
         return f.exists();
    }
    
    protected boolean isFileNotExist(){
        return !isFileExist();
    }
    
    protected boolean isDemoVersion(){
           if (isFileExist()){
               return  readFile().getPar2() == 0;
           }
           else
             return false;
    }
    
    public boolean isDemoExpired(){
          if (isFileExist())
              if (System.currentTimeMillis()>readFile().getPar4())
                    return true;
                else
              return false;
          else
              return false;
    }    
    
    protected  boolean isNeedShowDialog(){
          // True when there is no record yet or the record is a demo; a registered record (par2
          // equal to 1) means no dialog.
          return  isFileNotExist() || isDemoVersion();  
    }
    
    protected someInfo readFile(){
          // Reloads the shared object from disk on each call; if the file is gone by then, the
          // fields keep their earlier values.
          info.getInfo();
          return  info;
    }
    
    protected void createSomeFileForDemo(){
          if (isFileNotExist()){
                   info.setPar2(0);
                   // 30 days trial period
                   info.setPar4(System.currentTimeMillis()+30L*1000*60*60*24);
                   // Written in encrypted form through someInfo.saveInfo, at the same path that
                   // isFileExist checks.
                   info.saveInfo();
           }
    }
}
