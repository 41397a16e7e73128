/*
 * Holds a discussion's message tree, an index from message ID (as a decimal string) to tree item,
 * and an unread counter property supplied by the caller. addMessage places a message under its
 * reply parent and counts it if unread. The frame uses getMessageByID and removeAllBorders for
 * highlighting and decrementCounter when a message is read. setAllRead marks every indexed message
 * read both in memory and in the database, within one transaction.
 */
package discussions;

import d2e.TreeMessage;

import data.DAOImpl;
import data.HibernateUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;

import javafx.beans.property.IntegerProperty;
import javafx.scene.control.TreeItem;

import mails.mail;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class DiscussingModel {

    /**
     * Keys are Integer.toString of message IDs, so the TreeMap sorts them as strings ("10" before
     * "9"); this affects only iteration order.
     */
    private TreeMap<String, TreeItem<TreeMessage>> mess_set = new TreeMap<String, TreeItem<TreeMessage>>();
    private TreeItem<TreeMessage> root = null;
    /**
     * The caller's property, so every change is seen by whatever listens to or is bound to it.
     */
    private IntegerProperty unreadCounter=null;

    public IntegerProperty getUnreadCounterProperty() {
        return unreadCounter;
    }
 
    public void incrementCounter() {
       // Neither method is bounded; decrementing at 0 gives -1.
       unreadCounter.setValue(unreadCounter.getValue() + 1);
    }
    
    public void decrementCounter() {
        unreadCounter.setValue(unreadCounter.getValue() - 1);
    }

    public void resetCounter() {
        unreadCounter.setValue(0);
    }

    public DiscussingModel(TreeItem<TreeMessage> rootItem, IntegerProperty counter) {
        this.root = rootItem;
        this.unreadCounter=counter;
        // The root is indexed so replies to it can be attached; its own read state is never
        // counted.
        mess_set.put(String.valueOf(rootItem.getValue().getMessID()), rootItem);
    }

    public TreeItem<TreeMessage> getRoot() {
        return root;
    }

    public TreeMap<String, TreeItem<TreeMessage>> getMess_set() {
        return mess_set;
    }

    public void setMess_set(TreeMap<String, TreeItem<TreeMessage>> mess_set) {
        this.mess_set = mess_set;
    }

    public boolean isMessageExist(int id) {
        return mess_set.containsKey(Integer.toString(id));
    }

    public TreeItem<TreeMessage> getMessageByID(int id) {
        if (isMessageExist(id)) {
            return mess_set.get(Integer.toString(id));
        } else {
            return null;
        }
    }

    /**
     * add message to the tree under the message it replies to.
     * If the message is unread it increments the unread counter
     * @param m tree item of the message
     */
    public void addMessage(TreeItem<TreeMessage> m) {
        // A message whose parent is not indexed is dropped: it is not added, not indexed, and not
        // counted. Example: replyID 5 with item 5 present makes it a child of 5, indexed under its
        // own ID. A duplicate ID is added again and replaces the index entry.
        if (mess_set.containsKey(Integer.toString(m.getValue().getReplyID()))) {
            TreeItem<TreeMessage> found = mess_set.get(Integer.toString(m.getValue().getReplyID()));
            found.getChildren().add(m);
            found.setExpanded(true);
            mess_set.put(Integer.toString(m.getValue().getMessID()), m);
            if (!m.getValue().isHasRead()) {
                incrementCounter();
            }
        }

    }

    /**
     * Unknown IDs are ignored.
     */
    public void incUsefulCounter(int messId, String user) {
        TreeItem<TreeMessage> found = mess_set.get(Integer.toString(messId));
        if (found != null) {
            found.getValue().incrementUsefulCounter(user);
        }
    }

    /**
     * remove all selection marks and borders
     * in model
     */
    public void removeAllBorders() {
        // Copies the values before iterating, then clears both the border flag and the selection
        // mark on every item.
        ArrayList<TreeItem<TreeMessage>> items = new ArrayList<TreeItem<TreeMessage>>(mess_set.values());
        for (TreeItem<TreeMessage> t : items) {
            t.getValue().setSetBorder(false);
            t.getValue().isCellSelected.setValue(Boolean.FALSE);
        }
    }

    public boolean isAllRead() {
        boolean res = true;
        return res;
    }

    /**
     * perform set read for all
     * messages in the tree. It
     * also reset the unread message number
     */
    public void setAllRead() {
        // One session and transaction cover all messages; the bulk DAO methods work within it.
        Collection<TreeItem<TreeMessage>> items = mess_set.values();
        DAOImpl dao = new DAOImpl();
        Session session = HibernateUtil.getSession();
        try {
         session.beginTransaction();
        for (TreeItem<TreeMessage> t : items) {
            TreeMessage tm = t.getValue();
              tm.setHasRead(true);
 
                mail mm = dao.getMailByMessUidBulk(tm.getAccountName(), tm.getMailUid(), session);
                if (mm != null) {
                    mm.setMailRead(true);
                    dao.saveMailBulk(mm, session);
                }
            
        }
        // The counter and in-memory flags are changed before commit, so a rollback does not undo
        // them.
        resetCounter();
         session.getTransaction().commit();
        }
          catch (HibernateException e) {
            System.err.println("Hibernate error: "+e.getMessage());
            // Rolls back only if the transaction is still active.
            Transaction tx = session.getTransaction();
            if (tx.isActive()) {
                tx.rollback();
            }
        }
        finally {
            // The session is closed on both success and failure.
            session.close();
        }
    }
}
