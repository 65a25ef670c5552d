/*
 * Keeps a SQL table of music file paths and their tag data, one row per stored file, and mirrors
 * changes into a denormalized properties table when the application enables it. Each method opens
 * a statement on the single connection made in the constructor and builds its query string from
 * escaped values. It closes the result set and statement before returning; on error paths,
 * failures while closing are ignored so the first error is the one thrown. addPath ties the
 * private helpers together: check whether the path exists, load the tags, delete the old row,
 * compute an index, then insert. The connection is closed only in finalize.
 */
package de.renlezo.injuk.logic;

import de.renlezo.generalclasses.FileUtils;
import de.renlezo.injuk.Injuk;
import de.renlezo.injuk.db.SqlDatabase;
import de.renlezo.injuk.db.SqlFunction;
import de.renlezo.injuk.gui.ArtistAlbumTitleItem;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class executes functions on the music file paths database
 */
public final class MusicFilePathsHandler {

	private SqlDatabase database;
	/**
	 * Opened once in the constructor and shared by every query of this handler; nothing here
	 * closes it except finalize.
	 */
	private Connection connection;
	private Injuk injuk;
	/**
	 * Receives the matching deletes and inserts, but only while injuk reports that denormalized
	 * properties are used.
	 */
	private DenormalizedPropertiesHandler denormalizedHandler;
	/**
	 * Static, so shared by all instances, and placed unquoted into every query built here.
	 */
	private static String tableName = "music_file_path";
	
	/**
	 * Fails with a wrapped exception if either the connection or the denormalized properties
	 * handler cannot be created. The denormalized handler is created even when its table is unused.
	 */
	public MusicFilePathsHandler(Injuk injuk) throws Exception {
		this.injuk = injuk;
		this.database = injuk.getDatabase();
		try {
			this.connection = database.connect();
		} catch (Exception e) {
			throw new Exception("Could not get connection", e);
		}
		try{
			denormalizedHandler = new DenormalizedPropertiesHandler(injuk);
		} catch (Exception e){
			throw new Exception("Could not create denormalized properties handler!", e);
		}
	}
	
	/**
	 * Returns true when a COUNT(*) over rows with exactly this escaped path is above zero. The
	 * statement and result set are closed on each exit path.
	 */
	private boolean containsPath(String path) throws Exception{
		Statement statement;
		try {
			statement = database.createStatement(connection);
		} catch (Exception e) {
			throw new Exception("Could not get statement", e);
		}
		String query = "SELECT COUNT(*) as amount FROM " + tableName + " WHERE path='" + database.escape(path) + "'";
		ResultSet resultSet;
		try {
			resultSet = database.executeQuery(statement, query);
		} catch (Exception e) {
			try {
				database.closeStatement(statement);
			} catch (Exception e1) {
			}
			throw new Exception("Could not exequte query '" + query + "'");
		}
		int amount = 0;
		try {
			// COUNT(*) yields one row, so the result of next() is not checked before reading.
			resultSet.next();
			amount = resultSet.getInt("amount");
		} catch (Exception e) {
			try {
				database.closeResultSet(resultSet);
			} catch (Exception e1) {
			}
			try {
				database.closeStatement(statement);
			} catch (Exception e1) {
			}
			throw new Exception("Could not read amount", e);
		}
		
		try {
			database.closeResultSet(resultSet);
		} catch (Exception e1) {
			throw new Exception("Could not close result set", e1);
		}
		
		try {
			database.closeStatement(statement);
		} catch (Exception e1) {
			throw new Exception("Could not close statement", e1);
		}
		if (amount > 0){
			return true;
		} else {
			return false;
		}
		
	}
	

	/**
	 * Returns how many rows carry exactly this artist and title, whatever their album or path;
	 * addPath stores this number as the index of a file it adds again.
	 */
	private int countByArtistTitle(String artist, String title) throws Exception{
		Statement statement;
		try {
			statement = database.createStatement(connection);
		} catch (Exception e) {
			throw new Exception("Could not get statement", e);
		}
		String query = "SELECT COUNT(*) as amount FROM " + tableName 
				+ " WHERE (title='" + database.escape(title) + "') AND (artist = '" + database.escape(artist) + "')";
		ResultSet resultSet;
		try {
			resultSet = database.executeQuery(statement, query);
		} catch (Exception e) {
			try {
				database.closeStatement(statement);
			} catch (Exception e1) {
			}
			throw new Exception("Could not exequte query '" + query + "'");
		}
		int amount = 0;
		try {
			resultSet.next();
			amount = resultSet.getInt("amount");
		} catch (Exception e) {
			try {
				database.closeResultSet(resultSet);
			} catch (Exception e1) {
			}
			try {
				database.closeStatement(statement);
			} catch (Exception e1) {
			}
			throw new Exception("Could not read amount", e);
		}
		
		try {
			database.closeResultSet(resultSet);
		} catch (Exception e1) {
			throw new Exception("Could not close result set", e1);
		}
		
		try {
			database.closeStatement(statement);
		} catch (Exception e1) {
			throw new Exception("Could not close statement", e1);
		}
		return amount;
		
	}
	
	/**
	 * Removes every row with this exact path. When the denormalized table is used, its data is
	 * cleared too, passing the full path as the prefix.
	 */
	private void deleteByPath(String path) throws Exception{
		Statement statement;
		try {
			statement = database.createStatement(connection);
		} catch (Exception e) {
			throw new Exception("Could not get statement", e);
		}
		String query = "DELETE FROM " + tableName + " WHERE path = '" + database.escape(path) + "'";
		try {
			database.executeUpdate(statement, query);
		} catch (Exception e) {
			try {
				database.closeStatement(statement);
			} catch (Exception e1) {
			}
			throw new Exception("Could not exequte update '" + query + "'");
		}
		
		try {
			database.closeStatement(statement);
		} catch (Exception e1) {
			throw new Exception("Could not close statement", e1);
		}
		
		if (injuk.isDenormalizedPropertiesUsed()){
			try{
				denormalizedHandler.deleteByPathPrefix(path);
			} catch (Exception e){
				throw new Exception("Could not remove entry data from denormalized table!", e);
			}
		}		
	}
	
	/**
	 * Keeps the first maxLength characters, e.g. a 300-character artist with maxLength 255 keeps
	 * characters 0 to 254; shorter strings come back unchanged, and a null s throws
	 * NullPointerException at length().
	 */
	private static String truncate(String s, int maxLength){
		if (s.length() > maxLength){
			return s.substring(0, maxLength);
		} else {
			return s;
		}
	}
	
	
	/**
	 * Inserts one row from the tags, with text fields cut before escaping and numeric fields
	 * written unquoted. The path is escaped but not cut. addPath deletes any row for the same path
	 * before calling this.
	 */
	private void insertEntry(String path, Mp3Tags tags, int index) throws Exception{
		Statement statement;
		try {
			statement = database.createStatement(connection);
		} catch (Exception e) {
			throw new Exception("Could not get statement", e);
		}
		//truncate to reduce problems with the database
		String artist = truncate(tags.getArtist(), 255);
		String album = truncate(tags.getAlbum(), 255);
		String title = truncate(tags.getTitle(), 255);
		String genre = truncate(tags.getGenre(), 255);
		String comment = truncate(tags.getComment(), 1024);
		
		//escape quotation marks
		String artistEsc = database.escape(artist);
		String albumEsc = database.escape(album);
		String titleEsc = database.escape(title);
		String genreEsc = database.escape(genre);
		String commentEsc = database.escape(comment);
		
		// The column list and the VALUES list must stay in the same order; index is the value
		// addPath computed.
		String query = "INSERT INTO " + tableName + 
				" (path, title, artist, album, songyear, genre, comment, tracknumber, BITRATE, LENGTH_IN_SECONDS, index)" +
				" VALUES("+
				"'" + database.escape(path) + "'," +
				"'" + titleEsc + "', " +
				"'" + artistEsc + "', " +
				"'" + albumEsc + "', " +
				tags.getYear() + ", " +
				"'" + genreEsc + "', " + 
				"'" + commentEsc + "', " + 
				tags.getTrack() + ", " + 
				tags.getBitrate() + ", " + 
				tags.getLength() + ", " + 
				index + ")";
		
		try {
			database.executeUpdate(statement, query);
		} catch (Exception e) {
			try {
				database.closeStatement(statement);
			} catch (Exception e1) {
			}
			throw new Exception("Could not execute update '" + query + "'", e);
		}
		
		try {
			database.closeStatement(statement);
		} catch (Exception e1) {
			throw new Exception("Could not close statement", e1);
		}
		
		// saveEntry is called before applyProperties for the same artist, album and title, and
		// only when the denormalized table is used.
		if (injuk.isDenormalizedPropertiesUsed()){
			try{
				// The denormalized handler receives the cut but unescaped text values, not the
				// escaped ones used in the query.
				denormalizedHandler.saveEntry(artist, album, title, path, tags.getYear(), genre, tags.getTrack(), tags.getLength(), tags.getBitrate());
			} catch (Exception e){
				throw new Exception("Could not update denormalized properties data with year, genre, track, length and bitrate!", e);
			}
			
			//set the properties from other songs with the same artist/album/title
			try{
				denormalizedHandler.applyProperties(artist, album, title);
			} catch (Exception e){
				throw new Exception("Could not set the properties for artist = '" + artist + "', album = '" + 
						album + "', title = '" + title + "'!", e);
			}
		}
		
	}
	
	/**
	 * Returns null when load reports failure, so callers can tell unreadable tags apart from an
	 * exception during load, which is wrapped and rethrown.
	 */
	private static Mp3Tags readTagProperties(String filePath) throws Exception{
		Mp3Tags id3TagProperties = new Mp3Tags();
		boolean readSuccessfully;
		try {
			readSuccessfully = id3TagProperties.load(filePath);
		} catch (Exception e) {
			throw new Exception("Could not read ID3Properties", e);
		}
		if (!readSuccessfully){
			return null;
		} else {
			return id3TagProperties;
		}
	}
	
	/**
	 * Returns true only when a row was inserted. Cases as traced: path stored and overwrite false
	 * gives false with no change; tags that do not load give false and keep any old row; path
	 * stored and overwrite true deletes the old row, counts the rows left with the same artist and
	 * title, and inserts with that count as index; a path not yet stored is inserted with index 0.
	 */
	public final boolean addPath(String path, boolean overwrite) throws Exception{
		boolean exists;
		try {
			exists = containsPath(path);
		} catch (Exception e) {
			throw new Exception("Could not check, wether the entry exists", e);
		}
		if ((exists) && (!overwrite)){
			//entry exists and we don't overwrite it
			return false;
		} else {
			Mp3Tags tags;
			try {
				// With overwrite, the old row is deleted only after the tags have loaded, so a
				// file whose tags fail to load keeps its row.
				tags = readTagProperties(path);
			} catch (Exception e) {
				throw new Exception("Could not get Id3v2TagProperties of file '" + path + "'", e);
			}
			if (tags == null){
				//the tags could not be read
				return false;
			}
			if (exists){
				//an entry has to be deleted before a new entry can be added
				try {
					deleteByPath(path);
				} catch (Exception e) {
					throw new Exception("Could not delete entry with path '" + path + "'", e);
				}
			}
			// getPath selects only rows with index 0, so this value decides whether the row
			// answers a lookup by artist and title. Example: two other rows already share the
			// artist and title, so a re-added file gets index 2.
			int index = 0;
			if (exists){
				//the index is the number of remaining entries with the same artist and title
				try {
					index = countByArtistTitle(tags.getArtist(), tags.getTitle());
				} catch (Exception e) {
					throw new Exception("Could not get number of entries for artist '" + tags.getArtist() +
							"' and file '" + tags.getTitle() + "'", e);
				}
			}
			try{
				insertEntry(path, tags, index);
			} catch (Exception e){
				throw new Exception("Could not add entry for path '" + path + "'", e);
			}
			return true;
		}		
	}

	/**
	 * Runs only if the garbage collector finalizes this handler; it prints a message to standard
	 * output, then closes the shared connection.
	 */
	@Override
	protected final void finalize() throws Throwable {
		super.finalize();
		System.out.println("<DB>MusicFilePathsHandler.java.finalize:called");
		database.closeConnection(connection);
	}
	
	/**
	 * Deletes every row of the table, then, when the denormalized table is used, passes null to
	 * deleteByPathPrefix. If that second step fails, the table delete still stands.
	 */
	public final void clearAll() throws Exception{
		//clear table
		Statement statement;
		try {
			statement = database.createStatement(connection);
		} catch (Exception e) {
			throw new Exception("Could not get statement", e);
		}
		String query = "DELETE FROM " + tableName;
		try {
			database.executeUpdate(statement, query);
		} catch (Exception e) {
			try {
				database.closeStatement(statement);
			} catch (Exception e1) {
			}
			throw new Exception("Could not exequte query '" + query + "'");
		}
		
		try {
			database.closeStatement(statement);
		} catch (Exception e1) {
			throw new Exception("Could not close statement", e1);
		}
		if (injuk.isDenormalizedPropertiesUsed()){
			//delete denormalized properties
			try{
				denormalizedHandler.deleteByPathPrefix(null);
			} catch (Exception e){
				throw new Exception("Could not data of denormalized table!", e);
			}
		}
	}
	
	/**
	 * Returns a raw list of ArtistAlbumTitleItem, one per distinct artist, album and title, so
	 * several files of the same song give one item. The list follows the ORDER BY, and an empty
	 * table gives an empty list.
	 */
	public final List listSongs() throws Exception{
		List artistAlbumTitleItems = new ArrayList();
		Statement statement;
		try {
			statement = database.createStatement(connection);
		} catch (Exception e) {
			throw new Exception("Could not get statement", e);
		}
		String query = "SELECT DISTINCT artist, album, title FROM " + tableName + 
				" ORDER BY ARTIST, ALBUM, TITLE";
		ResultSet resultSet;
		try {
			resultSet = database.executeQuery(statement, query);
		} catch (Exception e) {
			try {
				database.closeStatement(statement);
			} catch (Exception e1) {
			}
			throw new Exception("Could not exequte query '" + query + "'");
		}
		try {
			while(resultSet.next()){
				// Each stored value goes through unescape before it reaches the item.
				ArtistAlbumTitleItem artistAlbumTitleItem = new ArtistAlbumTitleItem(
						database.unescape(resultSet.getString("artist")),
						database.unescape(resultSet.getString("album")), 
						database.unescape(resultSet.getString("title")));
				artistAlbumTitleItems.add(artistAlbumTitleItem);
			}
		} catch (Exception e) {
			try {
				database.closeResultSet(resultSet);
			} catch (Exception e1) {
			}
			try {
				database.closeStatement(statement);
			} catch (Exception e1) {
			}
			throw new Exception("Could not read artist, album, titles", e);
		}
		
		try {
			database.closeResultSet(resultSet);
		} catch (Exception e1) {
			throw new Exception("Could not close result set", e1);
		}
		
		try {
			database.closeStatement(statement);
		} catch (Exception e1) {
			throw new Exception("Could not close statement", e1);
		}
			
		return artistAlbumTitleItems;
	}
	
	/**
	 * Runs a separate query through getPath for each SongInfo and keeps only the non-null results.
	 * The returned list can therefore be shorter than the input, and it keeps the input order. Any
	 * failure ends the loop and is rethrown wrapped, including a ClassCastException from an
	 * element that is not a SongInfo.
	 */
	public final List getPaths(List songInfos) throws Exception{
		List paths = new ArrayList();
		try{
			Iterator it = songInfos.iterator();
			while(it.hasNext()){
				SongInfo songInfo = (SongInfo) it.next();
				String path = getPath(songInfo);
				if (path != null){
					paths.add(path);
				}
			}
		} catch (Exception e){
			throw new Exception("Could not get paths.", e);
		}
		return paths;
	}
	
	/**
	 * Finds a row with index 0 and exactly this artist and title. When several albums hold such a
	 * row, the ORDER BY lets the first album in sort order win. Returns null when no row matches.
	 */
	public final String getPath(SongInfo songInfo) throws Exception{
		String path;
		Statement statement;
		try {
			statement = database.createStatement(connection);
		} catch (Exception e) {
			throw new Exception("Could not get statement", e);
		}
		StringBuffer query = new StringBuffer();
		// The newlines only lay out the query text; of the result, only the first row is read.
		query.append("SELECT DISTINCT * FROM " + tableName + " WHERE (index = 0) AND (\n");
		String artistEsc = database.escape(songInfo.getArtist());
		String titleEsc = database.escape(songInfo.getTitle());
		query.append("   ((artist='" + artistEsc + "') AND (title='" + titleEsc + "'))\n");
		query.append(") ORDER BY artist, album, title");
		ResultSet resultSet;
		try {
			resultSet = database.executeQuery(statement, query.toString());
		} catch (Exception e) {
			try {
				database.closeStatement(statement);
			} catch (Exception e1) {
			}
			throw new Exception("Could not exequte query '" + query  + "'");
		}
		
		try {
			if (!resultSet.next()){
				//no entry found
				path = null;
			} else {
				path = database.unescape(resultSet.getString("path"));
			}

		} catch (Exception e) {
			try {
				database.closeResultSet(resultSet);
			} catch (Exception e1) {
			}
			try {
				database.closeStatement(statement);
			} catch (Exception e1) {
			}
			throw new Exception("Could not read amount", e);
		}
		
		try {
			database.closeResultSet(resultSet);
		} catch (Exception e1) {
			throw new Exception("Could not close result set", e1);
		}
		
		try {
			database.closeStatement(statement);
		} catch (Exception e1) {
			throw new Exception("Could not close statement", e1);
		}
			
		return path;
	}

	/**
	 * An empty prefix counts all rows. Otherwise the prefix is a directory and the match is
	 * case-insensitive: the first n characters of the uppercased path are compared with the
	 * uppercased prefix and a separator, n being the length of the escaped prefix. For example,
	 * "/music" with no quotes gives SUBSTR(UPPER(path), 1, 7) = '/MUSIC/', which leaves out
	 * /music2.
	 */
	public final int countByPathPrefix(String pathPrefix) throws Exception{
		int amount = 0;
		Statement statement;
		try {
			statement = database.createStatement(connection);
		} catch (Exception e) {
			throw new Exception("Could not get statement", e);
		}
		// directoryPrefix is applied only to a non-empty prefix; the result is then escaped and
		// uppercased, and that one string supplies both the SUBSTR length and the compared
		// literal. A null prefix throws NullPointerException at length().
		String pathPrefixUpperCase = database.escape(pathPrefix.length() > 0 ? MusicDirectory.directoryPrefix(pathPrefix) : pathPrefix).toUpperCase();
		StringBuilder query = new StringBuilder("SELECT DISTINCT count(*) as amount FROM " + tableName);
		if (pathPrefix.length() > 0){
			query.append(" WHERE ");
			query.append(database.functionName(SqlFunction.SUBSTR) + "(" + 
					database.functionName(SqlFunction.UPPER) + 
					"(path), 1, " + pathPrefixUpperCase.length() + ") = '" + pathPrefixUpperCase + "'");
		}
		ResultSet resultSet;
		
		try {
			resultSet = database.executeQuery(statement, query.toString());
		} catch (Exception e) {
			try {
				database.closeStatement(statement);
			} catch (Exception e1) {
			}
			throw new Exception("Could not exequte query '" + query  + "'", e);
		}
		
		try {
			// amount keeps its initial 0 if no row comes back.
			if (resultSet.next()){
				amount = resultSet.getInt("amount");
			}
		} catch (Exception e) {
			try {
				database.closeResultSet(resultSet);
			} catch (Exception e1) {
			}
			try {
				database.closeStatement(statement);
			} catch (Exception e1) {
			}
			throw new Exception("Could not read amount", e);
		}
		
		try {
			database.closeResultSet(resultSet);
		} catch (Exception e1) {
			throw new Exception("Could not close result set", e1);
		}
		
		try {
			database.closeStatement(statement);
		} catch (Exception e1) {
			throw new Exception("Could not close statement", e1);
		}

		return amount;
	}

	/**
	 * Uses the same case-insensitive prefix match as countByPathPrefix, but without the empty-path
	 * branch, so the WHERE clause is always present. Denormalized data under the directory path is
	 * cleared afterwards only when the denormalized table is used.
	 */
	public final void deleteDirectory(MusicDirectory musicDirectory) throws Exception{
		Statement statement;
		try {
			statement = database.createStatement(connection);
		} catch (Exception e) {
			throw new Exception("Could not get statement", e);
		}
		
		// The length is taken after escaping, so the SUBSTR range and the literal come from the
		// same string.
		String pathEscaped = database.escape(MusicDirectory.directoryPrefix(musicDirectory.getPath()));
		StringBuilder query;
		query = new StringBuilder("DELETE FROM " + tableName);
		query.append(" WHERE ");
		query.append(database.functionName(SqlFunction.SUBSTR) + "(" + 
				database.functionName(SqlFunction.UPPER) + 
				"(path), 1, " + pathEscaped.length() + ") = '" + pathEscaped.toUpperCase() + "'");
		
		try {
			database.executeUpdate(statement, query.toString());
		} catch (Exception e) {
			try {
				database.closeStatement(statement);
			} catch (Exception e1) {
			}
			throw new Exception("Could not exequte query '" + query + "'");
		}
		
		try {
			database.closeStatement(statement);
		} catch (Exception e1) {
			throw new Exception("Could not close statement", e1);
		}
		
		if (injuk.isDenormalizedPropertiesUsed()){
			try{
				// The denormalized handler gets the unescaped directory prefix, not pathEscaped.
				denormalizedHandler.deleteByPathPrefix(MusicDirectory.directoryPrefix(musicDirectory.getPath()));
			} catch (Exception e){
				throw new Exception("Could not clear data of denormalized table for directory '" + musicDirectory.getPath() + "'!", e);
			}
		}
	}

	/**
	 * Writes a header line, then appends one line per row, sorted by artist, album, title and
	 * index. Text fields are wrapped in delimiter, and their double quotes become single quotes;
	 * the path is only wrapped. Year, track number and index are written bare. Every field, the
	 * last one included, is followed by separator.
	 */
	public final void exportCsv(File targetFile, String delimiter, String separator) throws Exception {
		// The header ends with a newline and always uses comma separators, whatever separator is
		// passed.
		String headerLine = "PATH, ARTIST, ALBUM, TITLE, SONGYEAR, GENRE, COMMENT, TRACKNUMBER, INDEX\n";
		try{
			FileUtils.writeText(targetFile.getAbsolutePath(), headerLine);
		} catch (Exception e){
			throw new Exception("Could not write column names to file '" + targetFile.getAbsolutePath() + "'", e);
		}
		
		Statement statement;
		try {
			statement = database.createStatement(connection);
		} catch (Exception e) {
			throw new Exception("Could not get statement", e);
		}
		String query = "SELECT PATH, ARTIST, ALBUM, TITLE, SONGYEAR, GENRE, COMMENT, TRACKNUMBER, INDEX FROM " +
				tableName + " ORDER BY ARTIST, ALBUM, TITLE, INDEX";
		ResultSet resultSet;
		try {
			resultSet = database.executeQuery(statement, query);
		} catch (Exception e) {
			try {
				database.closeStatement(statement);
			} catch (Exception e1) {
			}
			throw new Exception("Could not exequte query '" + query + "'");
		}
		try {
			while(resultSet.next()){
				// Example with delimiter " and separator ; and an empty comment:
				// "/m/a.mp3";"Art";"Alb";"T";1999;"Rock";"";3;0;
				StringBuffer nextLine = new StringBuffer();
				nextLine.append(delimiter);
				nextLine.append(database.unescape(resultSet.getString("path")));
				nextLine.append(delimiter);
				nextLine.append(separator);
				nextLine.append(delimiter);
				nextLine.append(database.unescape(resultSet.getString("ARTIST")).replace("\"", "'"));
				nextLine.append(delimiter);
				nextLine.append(separator);
				nextLine.append(delimiter);
				nextLine.append(database.unescape(resultSet.getString("ALBUM")).replace("\"", "'"));
				nextLine.append(delimiter);
				nextLine.append(separator);
				nextLine.append(delimiter);
				nextLine.append(database.unescape(resultSet.getString("TITLE")).replace("\"", "'"));
				nextLine.append(delimiter);
				nextLine.append(separator);
				nextLine.append(resultSet.getInt("SONGYEAR"));
				nextLine.append(separator);
				nextLine.append(delimiter);
				nextLine.append(database.unescape(resultSet.getString("GENRE")).replace("\"", "'"));
				nextLine.append(delimiter);
				nextLine.append(separator);
				nextLine.append(delimiter);
				nextLine.append(database.unescape(resultSet.getString("COMMENT")).replace("\"", "'"));
				nextLine.append(delimiter);
				nextLine.append(separator);
				nextLine.append(resultSet.getInt("TRACKNUMBER"));
				nextLine.append(separator);
				nextLine.append(resultSet.getInt("INDEX"));
				nextLine.append(separator);
				FileUtils.appendLine(targetFile.getAbsolutePath(), nextLine.toString());
			}
		} catch (Exception e) {
			try {
				database.closeResultSet(resultSet);
			} catch (Exception e1) {
			}
			try {
				database.closeStatement(statement);
			} catch (Exception e1) {
			}
			throw new Exception("Could not write data from table to csv file", e);
		}
		
		try {
			database.closeResultSet(resultSet);
		} catch (Exception e1) {
			throw new Exception("Could not close result set", e1);
		}
		
		try {
			database.closeStatement(statement);
		} catch (Exception e1) {
			throw new Exception("Could not close statement", e1);
		}
		
	}

	/**
	 * Checks only regular files whose absolute path ends in .mp3 in any letter case; directories
	 * and other files are skipped. Returns false at the first such file with no row, and true for
	 * an empty list or a list without MP3 files. The cast to File sits outside the try, so a
	 * non-File element throws an unwrapped ClassCastException.
	 */
	public final boolean containsAll(List files) throws Exception {
		Iterator it = files.iterator();
		while(it.hasNext()){
			File nextFile = (File) it.next();
			try{
				if ((nextFile.isFile()) && (nextFile.getAbsolutePath().toUpperCase().endsWith(".MP3"))){
					if (!containsPath(nextFile.getAbsolutePath())){
						return false;
					}
				}
			} catch (Exception e){
				throw new Exception("Could not check if song '" + nextFile.getAbsolutePath() + "' is contained in the database", e);
			}
		}
		return true;
	}

	/**
	 * Turns the row for this exact path with the lowest INDEX into a SongInfo; returns null when
	 * the path is not stored.
	 */
	public final SongInfo getSong(String path) throws Exception {
		SongInfo result = null;
		Statement statement;
		try {
			statement = database.createStatement(connection);
		} catch (Exception e) {
			throw new Exception("Could not get statement", e);
		}
		String query = "select artist, album, title, tracknumber, LENGTH_IN_SECONDS, BITRATE from " + tableName + 
				" WHERE path='" + database.escape(path) + "' ORDER BY INDEX"; 

		ResultSet resultSet;
		try {
			resultSet = database.executeQuery(statement, query);
		} catch (Exception e) {
			try {
				database.closeStatement(statement);
			} catch (Exception e1) {
			}
			throw new Exception("Could not exequte query '" + query + "'");
		}
		try {
			if (resultSet.next()){
				result = new SongInfo(
						database.unescape(resultSet.getString("artist")), 
						database.unescape(resultSet.getString("album")), 
						database.unescape(resultSet.getString("title")), 
						resultSet.getInt("tracknumber"),
						resultSet.getInt("LENGTH_IN_SECONDS"),
						resultSet.getInt("BITRATE")
					);
			}

		} catch (Exception e) {
			try {
				database.closeResultSet(resultSet);
			} catch (Exception e1) {
			}
			try {
				database.closeStatement(statement);
			} catch (Exception e1) {
			}
			throw new Exception("Could not read amount", e);
		}
		
		try {
			database.closeResultSet(resultSet);
		} catch (Exception e1) {
			throw new Exception("Could not close result set", e1);
		}
		
		try {
			database.closeStatement(statement);
		} catch (Exception e1) {
			throw new Exception("Could not close statement", e1);
		}
			
		return result;		
		
	}

	/**
	 * Returns the files of allFiles that have no row under the directory, in File's natural order;
	 * the TreeMap collapses duplicates. Every given file is first marked as new. Each stored path
	 * read back is then turned into a File and removed, so a match needs File equality with the
	 * file passed in.
	 */
	public final List getNewFiles(File[] allFiles, MusicDirectory musicDirectory) throws Exception{
		Map notExistingPaths = new TreeMap();
		int Index;
		for (Index = 0; Index < allFiles.length; Index++) {
			File file = allFiles[Index];
			// Only the key set is used; the Boolean value is never read.
			notExistingPaths.put(file, Boolean.TRUE);
		}
		
		
		Statement statement;
		try {
			statement = database.createStatement(connection);
		} catch (Exception e) {
			throw new Exception("Could not get statement", e);
		}

		// Unlike countByPathPrefix and deleteDirectory, this uses the raw directory path without
		// directoryPrefix. Rows of a sibling such as /music2 are therefore read for /music, and
		// removing them changes nothing unless those files were passed in allFiles.
		String pathEscaped = database.escape(musicDirectory.getPath());
		StringBuilder query;
		query = new StringBuilder("SELECT PATH FROM " + tableName);
		query.append(" WHERE ");
		query.append(database.functionName(SqlFunction.SUBSTR) + "(" + 
				database.functionName(SqlFunction.UPPER) + 
				"(path), 1, " + pathEscaped.length() + ") = '" + pathEscaped.toUpperCase() + "'");
		ResultSet resultSet;
		try {
			resultSet = database.executeQuery(statement, query.toString());
		} catch (Exception e) {
			try {
				database.closeStatement(statement);
			} catch (Exception e1) {
			}
			throw new Exception("Could not exequte query '" + query + "'");
		}

		try {
			while(resultSet.next()){
				String path = database.unescape(resultSet.getString("path"));
				File file = new File(path);
				notExistingPaths.remove(file);
			}
		} catch (Exception e) {
			try {
				database.closeResultSet(resultSet);
			} catch (Exception e1) {
			}
			try {
				database.closeStatement(statement);
			} catch (Exception e1) {
			}
			throw new Exception("Could not read paths", e);
		}
		
		try {
			database.closeResultSet(resultSet);
		} catch (Exception e1) {
			throw new Exception("Could not close result set", e1);
		}
		
		try {
			database.closeStatement(statement);
		} catch (Exception e1) {
			throw new Exception("Could not close statement", e1);
		}
		
		return new ArrayList(notExistingPaths.keySet());
	}
	
}
