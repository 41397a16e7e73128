package logics;

import data.DAOImpl;
import data.HibernateUtil;

import java.util.HashMap;
import java.util.List;

import org.hibernate.Session;

/*
 * This class is a storage of messages UIDS, so we do not have to download the
 * full message and parse it to understand which mail it was.
 */
public class uidStore {

    private HashMap<String,String> store = new HashMap<>();
    
    private String accName = "";

    /**
     * @return the store
     */
    public HashMap<String,String> getStore() {
        return store;
    }

    /**
     * @param store the store to set
     */
    public void setStore(HashMap<String,String> store) {
        this.store = store;
    }

    public uidStore(String name) {
        accName = name;
        //ok, now we go to database

        DAOImpl dao = new DAOImpl();
        //session
        Session session = HibernateUtil.getSession();
        //load the stored UIDs of this account
        List allUids = dao.getAllUids(name, session);
        if (allUids != null && !allUids.isEmpty()) {
            for (Object object : allUids) {
                String obj = object.toString();
                store.put(obj,"1");
            }
        }
    }

    public void addUID(String uid, String id) {
        store.put(uid,id);
    }

    public boolean isUIDexist(String uid) {
        String res = store.get(uid);
        if(res==null||res.length()==0) return false;
        else return true;
        
    }
}
