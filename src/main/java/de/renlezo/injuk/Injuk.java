/*
 * Program entry point that holds per-run state (licence flag, database path, type and handle, main
 * window) and runs startup in a fixed order. main starts logging, resolves the database folder,
 * reads the backend choice from system preferences, prepares protection keys and the licence flag,
 * loads icons, shows a splash, opens the database and finally builds and shows the main window.
 * The backend choice is stored as two boolean preference flags, and only the msAccess flag is read
 * back, so derby is the default. Failures with keys or database are logged and end the process
 * with status 1; an icon failure only shows an error dialog.
 */
package de.renlezo.injuk;

import de.renlezo.generalclasses.CopyProtection.CopyProtectionKeys;
import de.renlezo.generalclasses.DebugLog;
import de.renlezo.generalclasses.ErrorDialog;
import de.renlezo.injuk.db.DatabaseFactory;
import de.renlezo.injuk.db.SqlDatabase;
import de.renlezo.injuk.gui.IconRegistry;
import de.renlezo.injuk.gui.InjukMainWindow;
import de.renlezo.injuk.gui.StartupSplash;

import java.io.File;
import java.util.prefs.Preferences;

public class Injuk {
	private boolean licensed = false;

	private String tempName = "Temp";
	private static String protectionKey = "emrpv7t4ehvhe&)GMDVDYvdsxv";
	private String databasePath = "";
	private SqlDatabase database = null;
	
	private boolean denormalizedPropertiesUsed = true;
	
	private DatabaseType databaseType = DatabaseType.derby;
	
	private InjukMainWindow mainFrame = null;
	
	public static boolean autoDisableAllowUnset = true;
	
	/**
	 * Constructor
	 */
	public Injuk(){
		
	}
	

	/**
	 * The factory is chosen by databaseType, so loadDatabaseType must run first; any exception
	 * ends the process, so callers continue only with a created database.
	 */
	public static void initDatabase(Injuk injuk){
		try{
			if(injuk.databaseType == DatabaseType.derby){
				injuk.database = DatabaseFactory.createDerbyDatabase(injuk.databasePath);
			}else if(injuk.databaseType == DatabaseType.msAccess){
				injuk.database = DatabaseFactory.createAccessDatabase(injuk.databasePath);
			}
		}catch(Exception ex){
			DebugLog.logException(new Exception("Initialization errror (Could not init database.)! Program will exit.",ex));
			System.exit(1);
		}

	}

	public static void initMainFrame(Injuk injuk){
		injuk.mainFrame = new InjukMainWindow(injuk);
	}
	
	/**
	 * The main program.
	 * @param args		command line arguments.
	 */
	public static void main(String args[]) {
		
		Injuk injuk = new Injuk();
		
		DebugLog.initWithMirror(new File("log.txt"), new File("log_history.txt"), true, false);
		
		// Resolved against the working directory.
		injuk.databasePath = new File("injukDB").getAbsolutePath();
		
		injuk.loadDatabaseType();


		CopyProtectionKeys protection = new CopyProtectionKeys(protectionKey, Injuk.class);
		try{
			// Keys are created on first run, then the licence flag is taken from isLicensed.
			if(!protection.keysExist()){
				protection.createKeys();
			}
			injuk.licensed = protection.isLicensed();
		}catch(Exception ex){
			DebugLog.logException(new Exception("Initialization errror! Program will exit.",ex));
			System.exit(1);
		}

		{
			// Icon loading is not fatal: the error is logged and shown, and startup continues.
			try{
				IconRegistry.loadIcons(new Injuk());
			}catch(Exception ex){
				DebugLog.logException(ex);
				ErrorDialog.showError(null, "Could not load icons!", ex.getMessage(), ex, true);
			}
		}
		
		
		StartupSplash startupSplash = new StartupSplash(injuk,null, true, true);
		startupSplash.setVisible(true);

		
		// Database and window are created only if not already set.
		if(injuk.database == null){
			initDatabase(injuk);
		}
		
		if(injuk.mainFrame == null){
			initMainFrame(injuk);
		}
		// The window is shown before the songs are checked and the tray is set up.
		injuk.mainFrame.setVisible(true);
		injuk.mainFrame.ensureSongsInDatabase();
		injuk.mainFrame.initTray();

		
	}
	
	public final boolean isLicensed() {
		return licensed;
	}
	
	public final void setLicensed(boolean licensed) {
		this.licensed = licensed;
	}
	
	public static String getProtectionKey() {
		return protectionKey;
	}
	
	public final String getTempName() {
		return tempName;
	}
	
	public final SqlDatabase getDatabase() {
		return database;
	}
	
	public static String getVersion(){
		return "Version 0.3.1";
	}

	public static String getCopyrightYears(){
		return "2005-2006";
	}
	
	public final DatabaseType getDatabaseType() {
		return databaseType;
	}
	
	/**
	 * Starts from derby and switches only when the msAccess flag is true; the derby flag is not
	 * consulted.
	 */
	private void loadDatabaseType(){
		this.databaseType = DatabaseType.derby;
		Preferences prefs = Preferences.systemNodeForPackage(Injuk.class);
		if(prefs.getBoolean("usedDataBase.msAccess", false)){
			this.databaseType = DatabaseType.msAccess;
		}
	}
	
	/**
	 * Writes both flags so exactly one is true; loadDatabaseType runs only during main, so a saved
	 * choice applies on the next start.
	 */
	public static void saveDatabaseType(DatabaseType databaseType){
		Preferences prefs = Preferences.systemNodeForPackage(Injuk.class);
		prefs.putBoolean("usedDataBase.msAccess", databaseType == DatabaseType.msAccess);
		prefs.putBoolean("usedDataBase.derby", databaseType == DatabaseType.derby);
	}
	
	public final boolean isDenormalizedPropertiesUsed() {
		return denormalizedPropertiesUsed;
	}
}
