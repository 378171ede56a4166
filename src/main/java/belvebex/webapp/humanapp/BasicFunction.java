package belvebex.webapp.humanapp;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The connection to the HR server, whose stored procedures every screen and service calls.
 */
public class BasicFunction {

	/**
	 * The HR server's JDBC URL, user and password in one setting (system property hmapp.jdbc.url);
	 * by default the server on this machine.
	 */
	public static final String JDBC_URL = System.getProperty("hmapp.jdbc.url",
			"jdbc:mariadb://localhost:3306/hmapp?user=hmapp&password=hmapp");

	// One connection a thread: the driver's connection is not safe for calls from several threads
	// at once, and the services call beside the screens.
	static final ThreadLocal<Connection> conn = new ThreadLocal<Connection>();

	/**
	 * One connection is kept open and handed out again, since the services call their procedures
	 * back to back; it is opened anew once it is closed.
	 */
	public static Connection Conn8() throws SQLException {
		if (conn.get() == null || conn.get().isClosed()) {
			conn.set(DriverManager.getConnection(JDBC_URL));
		}
		return conn.get();
	}
}
