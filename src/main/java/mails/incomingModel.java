/*
 * Keeps the observable list of incoming mails, newest first, with a count of unread ones held in
 * an IntegerProperty that UI code can bind to. addIncoming adds a mail and counts it if it is
 * unread. setAllRead marks every listed mail read, stores them all in one Hibernate transaction
 * and zeroes the counter.
 */
package mails;

import data.DAOImpl;
import data.HibernateUtil;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class incomingModel {
	
	private ObservableList<mail> data =  FXCollections.observableArrayList();
	private IntegerProperty unreadCounter = new SimpleIntegerProperty(0);
	public IntegerProperty getUnreadCounterProperty(){
		return unreadCounter;
	}
	public void incrementCounter(){
		unreadCounter.set(unreadCounter.getValue() + 1);
	}
	public void decrementCounter(){
		unreadCounter.set(unreadCounter.getValue() - 1);
	}
	public void resetCounter(){
		unreadCounter.setValue(0);
	}

	public ObservableList<mail> getData() {
		return data;
	}
	public void setData(ObservableList<mail> data) {
		this.data = data;
	}
	
	public synchronized void addIncoming(mail m){
		if(!m.isMailRead()){
			incrementCounter();
		}
		// Copies the persisted mailRead flag into the transient isRead property, which starts
		// false, so list cells style the mail correctly.
		m.isRead.setValue(m.isMailRead());
		data.add(m);
		// Re-sorts the whole list on every add, newest first per mail.compareTo.
		FXCollections.sort(data);
	}

	public int getSize(){
		return data.size();
	}
	
	public Object getElementAt(int index) {
		return data.get(index);
	}
	
	public boolean isMessExist(String key){
		for(int i=0; i<data.size();i++){
			if((data.get(i)).getUid().compareTo(key)==0){return true;}
		}
		return false;
	}
	
	public void setAllRead() {
        DAOImpl dao = new DAOImpl();
        org.hibernate.Session session = HibernateUtil.getSession();
	    try{
	    session.beginTransaction();
		for(int i=0; i<data.size();i++){
			data.get(i).setMailRead(true);
			
			dao.saveMailBulk(data.get(i), session);
		}
			resetCounter();
		// Commit happens once after all saves; a HibernateException rolls back the whole batch,
		// and the session is closed either way.
		session.getTransaction().commit();
	    }catch (HibernateException e) {
            System.err.println("Hibernate error: " + e.getMessage());
            Transaction tx = session.getTransaction();
            if (tx.isActive()) {
                tx.rollback();
            }
        } finally {
            session.close();
        }
	}
}
