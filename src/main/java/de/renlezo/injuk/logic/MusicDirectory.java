/*
 * Persists music root directories in the MUSIC_DIRECTORY table, one row per path, with the last
 * check time stored as day.month.year text. Rows are written by replace, which deletes any row
 * with the same path before inserting, so the path acts as the key. addAllToDataBase folds newly
 * selected files and folders into the stored roots so that no added root lies under another.
 * findContainingDirectories maps MP3 files back to the stored roots that contain them, sorted by
 * path.
 */
package de.renlezo.injuk.logic;

import de.renlezo.generalclasses.DebugLog;
import de.renlezo.injuk.Injuk;
import de.renlezo.injuk.db.SqlDatabase;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public final class MusicDirectory implements Comparable {
	private String path = "";
	private Date lastCheckTime = null;
	
	private static String TABLE_NAME = "MUSIC_DIRECTORY";
	
	
	public MusicDirectory(String path, Date lastCheckTime) {
		super();
		this.path = path;
		this.lastCheckTime = lastCheckTime;
	}

	/**
	 * Reads every row into a MusicDirectory. The path goes through database.unescape to undo the
	 * escape that replace and deleteByPath apply when writing.
	 */
	public static List loadAll(Injuk injuk)  throws Exception {
		List result = new ArrayList();
		SqlDatabase database = injuk.getDatabase();
		Connection con = null;
		try {
			con = database.connect();
		}
		catch (Exception e){
			throw new Exception("Could not get connection", e);
		}

		Statement stmt = null;
		try {
			stmt = database.createStatement(con);
		}
		catch (Exception e) {
			throw new Exception("Could not get statement", e);
		}
		String query = "SELECT distinct PATH, LAST_CHECK_TIME FROM "+TABLE_NAME;
		ResultSet queryResult = null;
		try {
			queryResult = database.executeQuery(stmt, query);
		}
		catch (Exception e){
			try {
				database.closeStatement(stmt);
			}
			catch (Exception e2) {}
			throw new Exception("Could not exequte query '"+query+"'");
		}
		
		try {
			String path = null;
			Date lastCheckTime = null;
			String lastCheckTimeString = null;
			queryResult = database.executeQuery(stmt, query);
			while(queryResult.next()){
				path = database.unescape(queryResult.getString("PATH"));
				lastCheckTimeString = queryResult.getString("LAST_CHECK_TIME");
				lastCheckTime = null;
				// A null or empty LAST_CHECK_TIME becomes a null date, the same value that replace
				// writes as an empty string.
				if (lastCheckTimeString != null && lastCheckTimeString.length() != 0) {
					// Same pattern as in replace, so only day, month and year survive a save and
					// reload; the parsed date has its time of day at midnight.
					SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
					lastCheckTime = sdf.parse(lastCheckTimeString);
				}
				result.add(new MusicDirectory(path, lastCheckTime));
			}
		}
		catch (Exception e) {
			// Close failures are ignored here so that the read error is the one thrown.
			try {
				database.closeResultSet(queryResult);
			}
			catch (Exception eNested) {}
		
			try {
				database.closeStatement(stmt);
			}
			catch (Exception eNested){}
			throw new Exception("Could not read music directories", e);
		}
		
		try {
			database.closeResultSet(queryResult);
		}
		catch (Exception e)	{
			throw new Exception("Could not close result set", e);
		}
		
		try {
			database.closeStatement(stmt);
		}
		catch (Exception e)	{
			throw new Exception("Could not close statement", e);
		}
		return result;
	}

	
	public final void save(Injuk injuk) throws Exception {
		MusicDirectory.replace(injuk, this);
	}
	
	/**
	 * Deletes by path first, in its own statement, then inserts. The path is escaped for the SQL
	 * literal, while the date string holds only digits and dots from the format.
	 */
	public static void replace(Injuk injuk, MusicDirectory musicDirectory) throws Exception {
		try {
			MusicDirectory.deleteByPath(injuk, musicDirectory.path);
		}
		catch (Exception e){
			throw new Exception("Could not delete directory entry list with path '"+musicDirectory.path+"'", e);
		}

		SqlDatabase database = injuk.getDatabase();
		Connection con = null;
		try {
			con = database.connect();
		}
		catch (Exception e){
			throw new Exception("Could not get connection", e);
		}

		Statement stmt = null;
		try {
			stmt = database.createStatement(con);
		}
		catch (Exception e) {
			throw new Exception("Could not get statement", e);
		}
		
		String lastCheckTimeString = "";
		if (musicDirectory.lastCheckTime != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
			lastCheckTimeString = sdf.format(musicDirectory.lastCheckTime);
		}
		

		String command = "";
		try {
			command = "INSERT INTO "+TABLE_NAME+"(PATH, LAST_CHECK_TIME)"+
						" VALUES ("+
						"'"+database.escape(musicDirectory.path)+"', "+
						"'"+lastCheckTimeString+"'"+
						")";
			database.executeUpdate(stmt, command);
		}
		catch (Exception e){
			try {
				database.closeStatement(stmt);
			}
			catch (Exception e2){}
			throw new Exception("Could not exequte update '"+command+"'");
		}

		try {
			database.closeStatement(stmt);
		}
		catch (Exception e)	{
			throw new Exception("Could not close statement", e);
		}
		
	}

	private static void deleteByPath(Injuk injuk, String path) throws Exception {
		SqlDatabase database = injuk.getDatabase();
		Connection con = null;
		try {
			con = database.connect();
		}
		catch (Exception e){
			throw new Exception("Could not get connection", e);
		}

		Statement stmt = null;
		try {
			stmt = database.createStatement(con);
		}
		catch (Exception e) {
			throw new Exception("Could not get statement", e);
		}
		

		String command = "DELETE FROM "+TABLE_NAME+" WHERE PATH = '"+database.escape(path)+"'";
		try {
			database.executeUpdate(stmt, command);
		}
		catch (Exception e){
			try {
				database.closeStatement(stmt);
			}
			catch (Exception e2){}
			throw new Exception("Could not exequte update '"+command+"'");
		}

		try {
			database.closeStatement(stmt);
		}
		catch (Exception e)	{
			throw new Exception("Could not close statement", e);
		}
		
	}
	public final Date getLastCheckTime() {
		return this.lastCheckTime;
	}
	
	public final String getPath() {
		return this.path;
	}

	/**
	 * A case-insensitive test by whole path components: /music/a contains /music/a/x.mp3 but not
	 * /music/ab.
	 */
	public final boolean contains(String wholePath) {
		return isUnder(wholePath.toUpperCase(), this.path.toUpperCase());
	}

	/**
	 * The reverse test: true when this directory equals wholePath or lies inside it, also ignoring
	 * case.
	 */
	public final boolean isContainedIn(String wholePath) {
		return isUnder(this.path.toUpperCase(), wholePath.toUpperCase());
	}

	/**
	 * The directory with one separator at its end, so that it is a prefix only of the paths
	 * inside it.
	 */
	static String directoryPrefix(String directory) {
		return directory.endsWith(File.separator) ? directory : directory + File.separator;
	}

	/**
	 * True when path is the directory itself or lies inside it.
	 */
	private static boolean isUnder(String path, String directory) {
		// Appending a separator lets the directory itself match, since "/music/a/" starts with
		// "/music/a/". A directory already ending in a separator, such as the root "/", is kept as
		// is, so every absolute path lies under it.
		return (path + File.separator).startsWith(directoryPrefix(directory));
	}
	
	public final void delete(Injuk injuk) throws Exception {
		MusicDirectory.deleteByPath(injuk, path);
	}

	public final void setLastCheckTime(Date lastCheckTime) {
		this.lastCheckTime = lastCheckTime;
	}

	/**
	 * Adds the directories of the selected files as roots, dropping new ones already covered and
	 * deleting stored ones the new roots cover. Each step's failure is rethrown wrapped with the
	 * step's purpose.
	 */
	public static void addAllToDataBase(List selectedFiles, Injuk injuk) throws Exception {
		//1. read all existing music directories
		List existingDirectories = null;
		try {
			existingDirectories = MusicDirectory.loadAll(injuk);
		}
		catch (Exception e) {
			throw new Exception("Could not read music directories", e);
		}
		
		//2. create list without multiple entries
			//2.1. find distinct list of all paths
		class PathSet {
			private List dirs = new ArrayList();
			
			public final String join(String separator) {
				StringBuffer sb = new StringBuffer("{");
				for (String s: (List<String>)dirs){
					sb.append("'");
					sb.append(s);
					sb.append("'");
					sb.append(separator);
				}
				sb.append("}");
				return sb.toString();
			}
			/**
			 * These tests are case-sensitive, unlike contains and isContainedIn.
			 */
			private boolean isUnderAnyDirectory(String s) {
				for (String directory: (List<String>)dirs){
					if (isUnder(s, directory)){
						return true;
					}
				}
				return false;
			}
			/**
			 * With dirs holding /m/a/x, adding /m/a removes /m/a/x and keeps /m/a. Adding /m/a/y
			 * afterwards is skipped because it lies under /m/a.
			 */
			public final void addPath(String newDirectory) {
				if (isUnderAnyDirectory(newDirectory)){
					return; //skip, already included
				}
				int i=0;
				while (i<dirs.size()){
					String oldDirectory = (String)dirs.get(i);
					if (isUnder(oldDirectory, newDirectory)){
						dirs.remove(i);
					}
					else {
						i++;
					}
				}
				dirs.add(newDirectory);
			}
			/**
			 * Removes every new path equal to or under parentDirectory, because isUnder counts the
			 * directory itself.
			 */
			public final void removePathsUnder(String parentDirectory) {
				int i=0;
				while (i<dirs.size()){
					String oldDirectory = (String)dirs.get(i);
					if (isUnder(oldDirectory, parentDirectory)){
						dirs.remove(i);
					}
					else {
						i++;
					}
				}
				
			}
			/**
			 * Same test as isUnderAnyDirectory, used here to check stored roots against the
			 * remaining new paths.
			 */
			private boolean isUnderAnyNewPath(String s) {
				for (String directory: (List<String>)dirs){
					if (isUnder(s, directory)){
						return true;
					}
				}
				return false;
				
			}
			/**
			 * A stored root is deleted when it lies at or under a new path. Rows are deleted one
			 * at a time, and the first failure stops the loop.
			 */
			public final void deleteSubdirectories(List existingMusicDirectories, Injuk injuk) throws Exception {
				for (MusicDirectory dir: (List<MusicDirectory>)existingMusicDirectories){
					if (isUnderAnyNewPath(dir.getPath())){
						try {
							dir.delete(injuk);
						}
						catch (Exception e) {
							throw new Exception("Could not delete music directory '"+dir.getPath()+"'", e);
						}
					}
					
				}
				
			}
			/**
			 * Each remaining path is written with a null check time, which is stored as an empty
			 * LAST_CHECK_TIME.
			 */
			public final void addToDatabase(Injuk injuk) throws Exception {
				for (String directory: (List<String>)dirs){					
					try {
						MusicDirectory.replace(injuk, new MusicDirectory(directory, null));
					}
					catch (Exception e){
						throw new Exception("Could not add music directory '"+directory+"' to database!", e);
					}
				}
				
			}
		}
		PathSet pathSet = new PathSet();
		// Folders are taken as given, and plain files contribute their parent folder. All paths
		// are absolute, and PathSet compares them case-sensitively.
		for (File f: (List<File>)selectedFiles){
			if (f.isDirectory()){
				pathSet.addPath(f.getAbsolutePath());
			}
			else {
				pathSet.addPath(f.getParentFile().getAbsolutePath());
			}
		}
		DebugLog.logDebug("MusicDirectory.java", "addAllToDataBase", "distinct list of paths without their subdirectories:\n"+pathSet.join("\n"));
		
			//2.2. remove the new paths that are already in the existing music directories
		for (MusicDirectory dir: (List<MusicDirectory>)existingDirectories){
			pathSet.removePathsUnder(dir.getPath());
		}
		DebugLog.logDebug("MusicDirectory.java", "addAllToDataBase", "remove the new paths that are already in the existing music directories:\n"+pathSet.join("\n"));
		
			//2.3. remove the existing music directories that are a subdirectory of the new paths
		try {
			pathSet.deleteSubdirectories(existingDirectories,injuk);
		}
		catch (Exception e) {
			throw new Exception("Could not remove the existing directories that are subdirectories of the new directories", e);
		}
		DebugLog.logDebug("MusicDirectory.java", "addAllToDataBase", "remove the existing music directories that are a subdirectory of the new paths:\n"+pathSet.join("\n"));
		
		//3. add the new entries to the database
		try {
			pathSet.addToDatabase(injuk);
		}
		catch (Exception e){
			throw new Exception("Could not add the new directories to the database", e);
		}
	}

	/**
	 * Returns the stored roots that contain at least one of the given files, each root once,
	 * sorted by path.
	 */
	public static List findContainingDirectories(Injuk injuk, List files) throws Exception {
		List dbMusicDirectories = null;
		try {
			dbMusicDirectories = MusicDirectory.loadAll(injuk);
		}
		catch (Exception e) {
			throw new Exception("Could not read music directories from the database", e);
		}
		// The TreeMap is keyed by the directory itself and uses compareTo. A root matched by
		// several files is therefore kept once, and keys come out in path order.
		SortedMap result = new TreeMap();
		for (File f: (List<File>)files){
			// Only existing regular files whose name ends in .mp3, in any case, are matched. Every
			// root containing the file is added, so nested stored roots are all returned.
			if (f.isFile() && f.getAbsolutePath().toUpperCase().endsWith(".MP3")) {
				for (MusicDirectory dbMusicDirectory: (List<MusicDirectory>)dbMusicDirectories) {
					if (dbMusicDirectory.contains(f.getAbsolutePath())) {
						result.put(dbMusicDirectory, dbMusicDirectory);
					}
				}
			}
		}
		
		List resultList = new ArrayList();
		// Drains the map from its smallest key, which builds the list in ascending path order.
		while (result.isEmpty() == false){
			resultList.add(result.get(result.firstKey()));
			result.remove(result.firstKey());
		}
		return resultList;
	}

	/**
	 * Orders by path with case-sensitive String.compareTo, whereas contains ignores case. Any
	 * argument that is not a MusicDirectory gives -1.
	 */
	public final int compareTo(Object o) {
		if (o instanceof MusicDirectory == false) {
			return -1;
		}
		return path.compareTo(((MusicDirectory)o).path);
	}

	@Override
	public final String toString() {
		return "{path='"+path+"', lastCheckTime = "+lastCheckTime+"}";
	}
	
	
}
