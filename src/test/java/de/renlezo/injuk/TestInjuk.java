package de.renlezo.injuk;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;
import java.util.Scanner;

import com.sun.net.httpserver.HttpServer;

import de.renlezo.TestPrefs;
import de.renlezo.injuk.gui.InjukMainWindow;
import de.renlezo.injuk.logic.MainWindowPreference;
import de.renlezo.injuk.logic.PropertyDatabase;
import de.renlezo.injuk.logic.UserPreferences;
import stubs.VendorServer;

/**
 * Gives tests an Injuk on a new Derby database or Access file made from the shipped schema
 * script, opened through Injuk.initDatabase as the program opens it.
 */
public final class TestInjuk {

	private static HttpServer vendor;

	public static Injuk derby(File folder) throws Exception {
		TestPrefs.init();
		String path = new File(folder, "injukDB").getAbsolutePath();
		Properties user = new Properties();
		user.put("user", "injuk");
		user.put("password", "");
		Connection connection = DriverManager.getConnection("jdbc:derby:" + path + ";create=true", user);
		runSchema(connection);
		connection.close();
		Injuk injuk = new Injuk();
		set(injuk, "databasePath", path);
		Injuk.initDatabase(injuk);
		forgetAttributes();
		return injuk;
	}

	/**
	 * Creates folder/injukDB.mdb and sets the program to MS Access, as Extras > Set database type
	 * does; the type is read as Injuk.main reads it.
	 */
	public static Injuk access(File folder) throws Exception {
		TestPrefs.init();
		File mdb = new File(folder, "injukDB.mdb");
		Connection connection = DriverManager.getConnection("jdbc:ucanaccess://" + mdb.getAbsolutePath() + ";newdatabaseversion=V2003");
		runSchema(connection);
		connection.close();
		Injuk.saveDatabaseType(DatabaseType.msAccess);
		Injuk injuk = new Injuk();
		set(injuk, "databasePath", new File(folder, "injukDB").getAbsolutePath());
		Method loadType = Injuk.class.getDeclaredMethod("loadDatabaseType");
		loadType.setAccessible(true);
		loadType.invoke(injuk);
		Injuk.initDatabase(injuk);
		forgetAttributes();
		return injuk;
	}

	/**
	 * Opens the main window through Injuk.initMainFrame, with the update check sent through the
	 * proxy setting to a vendor stand-in on this machine.
	 */
	public static InjukMainWindow mainWindow(Injuk injuk) throws Exception {
		if (vendor == null) {
			vendor = VendorServer.start(0, new File("stubs/vendor"));
		}
		UserPreferences preferences = new UserPreferences();
		preferences.setMainWindowBoolean(MainWindowPreference.ENABLE_PROXY, true);
		preferences.setMainWindowString(MainWindowPreference.PROXY_HOST, "localhost");
		preferences.setMainWindowString(MainWindowPreference.PROXY_PORT, "" + vendor.getAddress().getPort());
		Injuk.initMainFrame(injuk);
		Field mainFrame = Injuk.class.getDeclaredField("mainFrame");
		mainFrame.setAccessible(true);
		return (InjukMainWindow) mainFrame.get(injuk);
	}

	public static void runSchema(Connection connection) throws Exception {
		InputStream schema = Injuk.class.getClassLoader().getResourceAsStream("schema.sql");
		String script = new Scanner(schema, "UTF-8").useDelimiter("\\A").next();
		Statement statement = connection.createStatement();
		for (String sql : script.split(";")) {
			if (sql.trim().length() > 0) {
				statement.executeUpdate(sql.trim());
			}
		}
		statement.close();
	}

	/** The attribute list is cached for the one database a program has; a new one starts without. */
	static void forgetAttributes() throws Exception {
		Field cache = PropertyDatabase.class.getDeclaredField("cachedAttributes");
		cache.setAccessible(true);
		cache.set(null, null);
	}

	public static void set(Injuk injuk, String field, Object value) throws Exception {
		Field declared = Injuk.class.getDeclaredField(field);
		declared.setAccessible(true);
		declared.set(injuk, value);
	}
}
