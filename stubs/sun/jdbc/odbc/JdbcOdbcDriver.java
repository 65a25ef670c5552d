package sun.jdbc.odbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the JDBC-ODBC bridge (sun.jdbc.odbc.JdbcOdbcDriver) with the Microsoft Access ODBC
 * driver, both gone since Java 8. Loading the class registers it with DriverManager. It takes a
 * URL such as "jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};DBQ=/music/injukDB.mdb;..." and
 * opens the file named by DBQ through UCanAccess ("jdbc:ucanaccess://"). The other URL settings are
 * ignored, READONLY=true among them: Injuk writes to the file, so it is opened read-write.
 * SQL sent through the connection and its statements is rewritten where Access SQL and UCanAccess
 * differ: column type SHORT becomes SMALLINT, and "CREATE INDEX i ON t(c)" gets a space before the
 * parenthesis. UCanAccess cannot drop columns or indexes; such statements still fail.
 */
public class JdbcOdbcDriver implements Driver {

	static {
		try {
			DriverManager.registerDriver(new JdbcOdbcDriver());
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/** The DBQ file of a "jdbc:odbc:" URL, or null. */
	private static String file(String url) {
		if (url == null || !url.startsWith("jdbc:odbc:")) return null;
		for (String part : url.substring("jdbc:odbc:".length()).split(";")) {
			if (part.regionMatches(true, 0, "DBQ=", 0, 4)) return part.substring(4).trim();
		}
		return null;
	}

	/** Access SQL as UCanAccess takes it: SHORT columns as SMALLINT, "ON t(c)" as "ON t (c)". */
	private static String accessSql(String sql) {
		if (sql.matches("(?is)\\s*(ALTER|CREATE)\\s+TABLE\\b.*")) sql = sql.replaceAll("(?i)\\bSHORT\\b", "SMALLINT");
		return sql.replaceFirst("(?is)^(\\s*CREATE\\s+(UNIQUE\\s+)?INDEX\\s+\\S+\\s+ON\\s+[^\\s(]+)\\(", "$1 (");
	}

	/** Wraps a connection or statement so that the SQL it is given passes accessSql. */
	private static Object wrap(final Object target, Class<?> type) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				String name = method.getName();
				if (args != null && args.length > 0 && args[0] instanceof String
						&& (name.startsWith("execute") || name.startsWith("prepare") || name.equals("addBatch"))) {
					args[0] = accessSql((String) args[0]);
				}
				Object result;
				try {
					result = method.invoke(target, args);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
				Class<?> returned = method.getReturnType();
				if (result != null && returned.isInterface()
						&& (Connection.class.isAssignableFrom(returned) || Statement.class.isAssignableFrom(returned))) {
					return wrap(result, returned);
				}
				return result;
			}
		});
	}

	public Connection connect(String url, Properties info) throws SQLException {
		String file = file(url);
		if (file == null) return null;
		return (Connection) wrap(DriverManager.getConnection("jdbc:ucanaccess://" + file), Connection.class);
	}

	public boolean acceptsURL(String url) {
		return file(url) != null;
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
