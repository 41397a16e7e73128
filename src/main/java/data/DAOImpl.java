/*
 * Runs Hibernate queries and writes on the mail entity, each one scoped to an account name. Each
 * method takes a session from the caller. Apart from the two Bulk methods, each closes that
 * session in finally, so a session serves exactly one call. Write methods open, commit and, on
 * HibernateException, roll back their own transaction. Read methods log such failures and return
 * null, 0 or false. The Bulk methods leave the transaction and session handling to the caller, so
 * several entities can go through one session.
 */
package data;

import java.util.List;

import mails.mail;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class DAOImpl
{   
     /**
      * Rollback happens only while the transaction is still active. Exceptions other than
      * HibernateException propagate after the session is closed.
      */
     public void saveMail (mail entity, Session session)
    {
	try
        {
            session.beginTransaction();
            session.saveOrUpdate (entity);
            session.getTransaction().commit();
        }
        catch (HibernateException e)
        {
	    System.err.println ("Hibernate error: " + e.getMessage());
	    Transaction tx = session.getTransaction();
	    if(tx.isActive ())
	    tx.rollback();
        }
	finally
	{
	    session.close ();
	}
    }

     // The caller manages the transaction and closes the session
     public void saveMailBulk (mail entity, Session session)
    {
	session.saveOrUpdate (entity);
    }

     public void deleteMail (mail entity, Session session)
    {
	try
        {
            session.beginTransaction();
            session.delete (entity);
            session.getTransaction().commit();
        }
        catch (HibernateException e)
        {
	    System.err.println ("Hibernate error: " + e.getMessage());
	    Transaction tx = session.getTransaction();
	    if(tx.isActive ())
	    tx.rollback();
        }
	finally
	{
	    session.close ();
	}
    }

     /**
      * Removes, in one bulk HQL delete, every row of the account whose lThemeCnt equals id; the
      * affected-row count is discarded.
      */
     public void deleteMailsByDiscussionID (String account, int id, Session session)
    {
	    try
	    {
            session.beginTransaction();
	    Query q = session.createQuery ("delete from mail where accountName = :name and lThemeCnt = :cnt");
            q.setString ("name", account);
            q.setInteger ("cnt", id);
            q.executeUpdate ();
            session.getTransaction().commit();
        }
        catch (HibernateException e)
	{
	    System.err.println ("Hibernate error: " + e.getMessage());
	    Transaction tx = session.getTransaction();
	    if(tx.isActive ())
	    tx.rollback();
        }
	finally
	{
	    session.close ();
	}
    }

    /**
     * Same transaction pattern as deleteMailsByDiscussionID, but removes every mail of the
     * account.
     */
    public void  deleteMailsFromAccount (String name, Session session)
    {
        try
        {
            session.beginTransaction();
            Query q = session.createQuery ("delete from mail where accountName = :name");
            q.setParameter ("name", name);
            q.executeUpdate ();
            session.getTransaction().commit();
        }
        catch (HibernateException e)
	{
	    System.err.println ("Hibernate error: " + e.getMessage());
	    Transaction tx = session.getTransaction();
	    if(tx.isActive ())
	    tx.rollback();
        }
	finally
	{
	    session.close ();
	}
    
    }
    
    /**
     * Counts by loading every mail row of the account and returning the list size, or 0 when the
     * query failed.
     */
    public long hasMessages (String name, Session session)
    {
        List messages = null;
        try
	{
            Query q = session.createQuery ("from mail where accountName = :name");
            q.setParameter ("name", name);
            messages = q.list ();
        }
	catch (HibernateException e)
	{
	    System.err.println ("Hibernate error: " + e.getMessage());
        }
	finally
	{
	    session.close ();
	}
	return messages == null ? 0 : messages.size ();
    }


    /**
     * Selects only the uid column; the result is null when the query failed and empty when the
     * account has no mail.
     */
    public List getAllUids (String name, Session session)
    {
        List messages = null;
        try
        {
            Query q = session.createQuery ("select uid from mail where accountName = :name");
            q.setParameter ("name", name);
            messages = q.list ();
        }
        catch (HibernateException e)
	{
	    System.err.println ("Hibernate error: " + e.getMessage());
        }
	finally
	{
	    session.close ();
	}
	return messages;
    }

    /**
     * True only when the query succeeded and matched at least one row, so a failed query reads as
     * false.
     */
    public boolean isUIDExist (String name, String uid, Session session)
    {
        List messages = null;
	boolean res = false;
        try
	{
            Query q = session.createQuery ("from mail where uid = :uid and accountName = :name");
            q.setParameter ("uid", uid);
	    q.setParameter ("name", name);
            messages = q.list ();
        }
	catch (HibernateException e)
	{
	    System.err.println ("Hibernate error: " + e.getMessage());
        }
	finally
	{
	    session.close ();
	}
	if (!(messages == null || messages.isEmpty ()))
	    res = true;
	return res;
    }

     /**
      * When several rows share the uid and account, the first in list order is returned; no match
      * or a failure both give null.
      */
     public mail getMailByMessUid (String name, String uid, Session session)
    {
        List messages = null;
	mail ret = null;
        try
	{
            Query q = session.createQuery ("from mail where uid = :uid and accountName = :name");
            q.setParameter ("uid", uid);
	    q.setParameter ("name", name);
            messages = q.list ();
        }
	catch (HibernateException e)
	{
	    System.err.println ("Hibernate error: " + e.getMessage());
        }
	finally
	{
	    session.close ();
	}
	if (messages != null)
	    ret = !messages.isEmpty () ? (mail)messages.get (0) : null;
        return ret;
    }

     // Leaves the session open for further use by the caller
     public mail getMailByMessUidBulk (String name, String uid, Session session)
    {
        List messages = null;
	mail ret = null;
      
            // With no catch here, a HibernateException reaches the caller, which then owns the
            // session's cleanup.
            Query q = session.createQuery ("from mail where uid = :uid and accountName = :name");
            q.setParameter ("uid", uid);
	    q.setParameter ("name", name);
            messages = q.list ();
      
	if (messages != null)
	    ret = !messages.isEmpty () ? (mail)messages.get (0) : null;
        return ret;
    }

    /**
     * Only simpleMail rows not flagged as deleted are returned; null on failure, an empty list
     * when nothing matches.
     */
    public List getIncomingMessages (String name, Session session)
    {
	List messages = null;
        try
        {
            Query q = session.createQuery ("from mail where mailType = :type and accountName = :name and isDeleted = false");
	    q.setParameter ("type", mail.simpleMail);
            q.setParameter ("name", name);
            messages = q.list ();
        }
        catch (HibernateException e)
        {
	    System.err.println ("Hibernate error: " + e.getMessage());
        }
	finally
        {
              session.close ();
	}
	return messages;
    }

    /**
     * Same filter as getIncomingMessages, but for sentMail rows.
     */
    public List getSentMessages (String name, Session session)
    {
        List messages = null;
        try
        {
            Query q = session.createQuery ("from mail where mailType = :type and accountName = :name and isDeleted = false");
            q.setParameter ("type", mail.sentMail);
            q.setParameter ("name", name);
            messages = q.list ();
        }
        catch (HibernateException e)
        {
            System.err.println ("Hibernate error: " + e.getMessage());
        }
        finally
	{
	    session.close ();
	}
	return messages;
    }

    /**
     * Unlike the incoming and sent queries, this one does not filter out rows flagged as deleted.
     */
    public List getDiscussionMessages (String name, Session session)
    {
        List messages = null;
        try
        {
            Query q = session.createQuery ("from mail where mailType = :type and accountName = :name");
	    q.setParameter ("type", mail.discussionMail);
            q.setParameter ("name", name);
            messages = q.list ();
        }
        catch (HibernateException e)
        {
	    System.err.println ("Hibernate error: " + e.getMessage());
        }
	finally
	{
	    session.close ();
	}
	return messages;
    }
}
