package data;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * One SessionFactory, built from hibernate.cfg.xml. Every DAOImpl method closes the session it is
 * given, so each call gets a newly opened one.
 */
public class HibernateUtil {

	private static final SessionFactory sessionFactory = new Configuration().configure().buildSessionFactory();

	public static Session getSession() {
		return sessionFactory.openSession();
	}
}
