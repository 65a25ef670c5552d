package de.renlezo.injuk.db;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import de.renlezo.injuk.DatabaseType;
import de.renlezo.injuk.Injuk;

/**
 * Makes a new Access file from schema.sql through UCanAccess and an Injuk that runs on it. Call
 * de.renlezo.TestPrefs.init() first: the database type goes into the preferences.
 */
public final class AccessFiles {

	/** Creates folder/injukDB.mdb and sets the program to MS Access, as Extras > Set database type does. */
	public static Injuk injukOn(File folder) throws Exception {
		File mdb = new File(folder, "injukDB.mdb");
		Connection connection = DriverManager.getConnection("jdbc:ucanaccess://" + mdb.getAbsolutePath() + ";newdatabaseversion=V2003");
		Statement statement = connection.createStatement();
		String script = new String(Files.readAllBytes(Paths.get(Injuk.class.getResource("/schema.sql").toURI())), "UTF-8");
		for (String sql : script.split(";")) {
			if (sql.trim().length() > 0) statement.execute(sql);
		}
		connection.close();

		Injuk.saveDatabaseType(DatabaseType.msAccess);
		Injuk injuk = new Injuk();
		// What Injuk.main does before initDatabase; both members are private.
		Field path = Injuk.class.getDeclaredField("databasePath");
		path.setAccessible(true);
		path.set(injuk, new File(folder, "injukDB").getAbsolutePath());
		Method loadType = Injuk.class.getDeclaredMethod("loadDatabaseType");
		loadType.setAccessible(true);
		loadType.invoke(injuk);
		Injuk.initDatabase(injuk);
		return injuk;
	}
}
