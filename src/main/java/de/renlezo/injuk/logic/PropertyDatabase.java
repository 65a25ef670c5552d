/*
 * Keeps named, typed property values per artist/album/title key in one SQL table and exports that
 * table as CSV or as an SQL script. The column layout is read back from table metadata by
 * getAttributes and held in a static cache; addBooleanAttribute, addPercentAttribute and
 * removeAttribute change the columns and reset that cache. Most methods follow one pattern: open a
 * statement on the connection made in the constructor, run one SQL string built by concatenation
 * with key text passed through database.escape, then close the result set and statement. Any
 * failure is rethrown with a message, after a best-effort close. setValue calls hasEntry first to
 * choose between UPDATE and INSERT, and getValues reads a key's row back in the order of a given
 * attribute list.
 */
package de.renlezo.injuk.logic;

import de.renlezo.generalclasses.FileUtils;
import de.renlezo.injuk.Injuk;
import de.renlezo.injuk.db.SqlDatabase;
import de.renlezo.injuk.gui.ArtistAlbumTitleItem;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stores property values for artist/album/title keys in one table, with one column per attribute
 * named "p_" plus the attribute name. Null key parts are stored as '*'. Boolean attributes are
 * stored as one-character strings ('t', 'f' or 'n' for no value), and percent attributes as
 * integer columns that hold null for no value. When injuk.isDenormalizedPropertiesUsed() is true,
 * every change is also passed to DenormalizedPropertiesHandler.
 */
public final class PropertyDatabase {

	/**
	 * Source of statements and of the escape/unescape rules; it is taken from injuk, so it is
	 * shared with the rest of the program.
	 */
	private SqlDatabase database;
	/**
	 * Opened once in the constructor and reused by every statement this object creates; nothing
	 * here closes it.
	 */
	private Connection connection;
	private Injuk injuk;
	/**
	 * Static, so all instances share one cache; null means the columns must be read again. Holds
	 * its own copy, and callers get a fresh copy, so a caller that edits its list cannot change
	 * the cache.
	 */
	private static List cachedAttributes = null;
	private static String tableName = "properties";
	
	/**
	 * Fails at construction if no connection can be had, so every method below can assume a
	 * connection.
	 */
	public PropertyDatabase(Injuk injuk) throws Exception {
		this.injuk = injuk;
		database = injuk.getDatabase();
		try {
			connection = database.connect();
		} catch (Exception e) {
			throw new Exception("Could not get connection", e);
		}
	}
	
	/**
	 * Returns one PropertyDefinition per "p_" column, in table column order, with the name
	 * upper-cased and the prefix removed. For example, a String column p_liked and an Integer
	 * column p_rating give [LIKED/Boolean, RATING/Percent].
	 */
	public final List getAttributes() throws Exception {
		// The cache is reset by the add and remove methods, so a schema change made through this
		// class is seen on the next call.
		if (cachedAttributes != null){
			return new ArrayList(cachedAttributes);
		}
		
		List list = new ArrayList();
		Statement statement = null;
		try {
			statement = database.createStatement(connection); 
		} catch (Exception e) {
			throw new Exception("Could not create statement.", e);
		}
		// Only the result set metadata is used, not the rows, so any query over the table that
		// returns all columns would serve.
		String sql = "SELECT DISTINCT * FROM " + tableName; 
		ResultSet resultSet = null;
		try {
			resultSet = database.executeQuery(statement, sql);
		} catch (Exception e) {
			try {
				database.closeStatement(statement);
			} catch (Exception e2){};
			throw new Exception("Could not execute query '" + sql + "'", e);
		}
		
		PropertyDefinition propertyDefinition = null;
		ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
		int columnCount = resultSetMetaData.getColumnCount();
		for (int i = 1; i <= columnCount; i++){
			// Upper-casing makes the prefix test independent of how the driver reports the case of
			// column names.
			String name = resultSetMetaData.getColumnName(i).toUpperCase();
			if (name.startsWith("P_")){
				PropertyType propertyType;
				String className = resultSetMetaData.getColumnClassName(i);
				// Integer-like columns are percent attributes, matching addPercentAttribute, and
				// string columns are boolean flags, matching addBooleanAttribute's one-character
				// column.
				if (className.equalsIgnoreCase("java.lang.Short") || className.equalsIgnoreCase("java.lang.Integer")){
					propertyType = PropertyType.Percent;
				}else if (className.equalsIgnoreCase("java.lang.String")){
					propertyType = PropertyType.Boolean;
				}else{
					// A "p_" column of any other type stops the whole read, so a single foreign
					// column makes getAttributes fail until it is removed.
					try{database.closeResultSet(resultSet);}catch (Exception e1){};
					try{database.closeStatement(statement);}catch (Exception e1){};
					throw new Exception("attribute unknown attribute type '" + className + "'");
				}
				
				// substring(2) drops the "P_" prefix; the attribute name stays upper-cased.
				propertyDefinition = new PropertyDefinition(name.substring(2), propertyType);
				list.add(propertyDefinition);
			}
		}
		
		try {
			database.closeResultSet(resultSet);
		} catch (Exception e) {
			throw new Exception("Could not close result set.", e);
		}
		try {
			database.closeStatement(statement);
		} catch (Exception e) {
			throw new Exception("Could not close statement.", e);
		}
		// The cache is filled only after both closes succeeded; if a close throws, the next call
		// reads the metadata again.
		cachedAttributes = new ArrayList(list);
		return list;
	}
	
	
	private boolean hasEntry(String artist, String title, String album) throws Exception{
		Statement statement = null;
		try {
			statement = database.createStatement(connection); 
		} catch (Exception e) {
			throw new Exception("Could not create statement.", e);
		}
		
		//missing values are stored as '*'
		if (artist == null){
			artist = "*";
		}
		if (title == null){
			title = "*";
		}
		if (album == null){
			album = "*";
		}
		
		// count(*) always yields one row, so the single next() below is enough; DISTINCT has no
		// effect on it.
		String sql = "SELECT DISTINCT count(*) as amount FROM " + tableName + " WHERE (artist = '" + database.escape(artist) + "')" + " AND (title = '" + database.escape(title) + "')" + " AND (album = '" + database.escape(album) + "')"; 
		ResultSet resultSet = null;
		try {
			resultSet = database.executeQuery(statement, sql);
		} catch (Exception e) {
			try {
				database.closeStatement(statement);
			} catch (Exception e2){};
			throw new Exception("Could not execute query '" + sql + "'", e);
		}
		int amount = 0;
		try{
			resultSet.next();
			amount = resultSet.getInt("amount");
		} catch (Exception e) {
			try{database.closeResultSet(resultSet);}catch (Exception e1){};
			try{database.closeStatement(statement);}catch (Exception e1){};
			throw new Exception("Could not read result set.", e);
		}
		
		try {
			database.closeResultSet(resultSet);
		} catch (Exception e) {
			throw new Exception("Could not close result set.", e);
		}
		try {
			database.closeStatement(statement);
		} catch (Exception e) {
			throw new Exception("Could not close statement.", e);
		}
		// More than one matching row still counts as an entry, and setValue's UPDATE then changes
		// all of them.
		if (amount > 0){
			return true;
		}
		return false;
	}

	//same size as attributes
	//null if there is no entry; single values can be null (depending on the type of the attribute)
	public final List getValues(List attributes, String artist, String title, String album) throws Exception{
		// An empty attribute list gives an empty list, not null, even when no row exists for the
		// key, because no query is run.
		List values = new ArrayList();
		if (attributes.isEmpty()) return values; // no attribute, no column to read
		Statement statement = null;
		try {
			statement = database.createStatement(connection); 
		} catch (Exception e) {
			throw new Exception("Could not create statement.", e);
		}
		
		// Builds the column list from the attribute names. For [LIKED, RATING] this gives "SELECT
		// DISTINCT p_LIKED, p_RATING".
		String sql = "SELECT DISTINCT "; 
		for (int i = 0; i < attributes.size(); i++){
			sql += "p_" + ((PropertyDefinition)attributes.get(i)).getName();
			if (i < attributes.size() - 1){
				sql += ", ";
			}
		}
		
		//missing values are stored as '*'
		if (artist == null){
			artist = "*";
		}
		if (title == null){
			title = "*";
		}
		if (album == null){
			album = "*";
		}
		
		// The key parts are escaped, so the stored strings must have been written with the same
		// escaping, as setValue does.
		sql += " FROM " + tableName + " WHERE (artist = '" + database.escape(artist) + "')" + " AND (title = '" + database.escape(title) + "')" + " AND (album = '" + database.escape(album) + "')"; 
		ResultSet resultSet = null;
		try {
			resultSet = database.executeQuery(statement, sql);
		} catch (Exception e) {
			try {
				database.closeStatement(statement);
			} catch (Exception e2){};
			throw new Exception("Could not execute query '" + sql + "'", e);
		}
		
		try{
			// Only the first row is read. If no row exists, both handles are closed here and null
			// is returned, which callers can tell apart from a row whose values are all null.
			if (!resultSet.next()){
				//no values at all
				database.closeResultSet(resultSet);
				database.closeStatement(statement);
				return null;
			}
			for (int i = 0; i < attributes.size(); i++){
				// Columns are looked up by the same "p_" label used in the SELECT, and JDBC
				// matches labels without regard to case.
				Object rawValue = resultSet.getObject("p_" +  ((PropertyDefinition)attributes.get(i)).getName());
				if (rawValue == null){
					values.add(null);
				}else if (rawValue instanceof Integer){
					values.add(((Integer)rawValue).intValue());
				}else if (rawValue instanceof String){
					// Boolean columns hold one character: 't' becomes TRUE, 'f' becomes FALSE and
					// 'n' becomes null. For example, a row with 't' and 80 read as [LIKED, RATING]
					// gives [TRUE, 80].
					char value = ((String)rawValue).charAt(0);
					
					if (value == 'n'){
						values.add(null);
					}else if (value == 't'){
						values.add(new Boolean(true));
					}else if (value == 'f'){
						values.add(new Boolean(false));
					}
				}
			}
		} catch (Exception e) {
			try{database.closeResultSet(resultSet);}catch (Exception e1){};
			try{database.closeStatement(statement);}catch (Exception e1){};
			throw new Exception("Could not read result set.", e);
		}
		
		try {
			database.closeResultSet(resultSet);
		} catch (Exception e) {
			throw new Exception("Could not close result set.", e);
		}
		try {
			database.closeStatement(statement);
		} catch (Exception e) {
			throw new Exception("Could not close statement.", e);
		}
		
		return values;
	}

	/**
	 * value must be a Boolean for a Boolean attribute and an Integer otherwise; any other type
	 * fails with a ClassCastException during the cast below.
	 */
	public final void setValue(PropertyDefinition attribute, String artist, String title, String album, Object value) throws Exception{
		boolean exists = false;
		try {
			// The existence check and the write are separate statements, so the decision between
			// UPDATE and INSERT rests on the table state at the moment of the check.
			exists = hasEntry(artist, title, album);
		} catch (Exception e) {
			throw new Exception("Could not check if entry exists.", e);
		}
		Statement statement = null;
		try {
			statement = database.createStatement(connection); 
		} catch (Exception e) {
			throw new Exception("Could not create statement.", e);
		}
		
		//missing values are stored as '*'
		String artistForSql = artist;
		// Copies are made so that the key as passed in, with nulls intact, can still be handed to
		// the denormalized handler below.
		String titleForSql = title;
		String albumForSql = album;
		if (artistForSql == null){
			artistForSql = "*";
		}
		if (titleForSql == null){
			titleForSql = "*";
		}
		if (albumForSql == null){
			albumForSql = "*";
		}
		
		String sql;
		String valueForSql = null;
		
		// Null is stored as 'n' for flags but as SQL null for percents, the same conventions
		// getValues decodes. For example, TRUE becomes 't' and 75 becomes the bare literal 75.
		if (attribute.type == PropertyType.Boolean){
			if (value == null){
				valueForSql = "'n'";
			}else{
				valueForSql = ((Boolean)value).booleanValue() ? "'t'" : "'f'";
			}
		}else{
			if (value == null){
				valueForSql = "null";
			}else{
				valueForSql = ((Integer)value).toString();
			}
		}
		
		// An INSERT sets only the key and this one column; the other "p_" columns of the new row
		// take their database defaults.
		if (exists){
			sql = "UPDATE " + tableName + " SET " + "p_" + attribute.getName() + "=" + valueForSql + " WHERE (artist = '" + database.escape(artistForSql) + "')" + " AND (title = '" + database.escape(titleForSql) + "')" + " AND (album = '" + database.escape(albumForSql) + "')"; 
		}else{
			sql = "INSERT INTO " + tableName + "(artist, title, album, " + "p_" + attribute.getName() + ") VALUES (" + "'" + database.escape(artistForSql) + "', " + "'" + database.escape(titleForSql) + "', " + "'" + database.escape(albumForSql) + "', " + valueForSql + ")";
		}
		
		try {
			database.executeUpdate(statement, sql);
		} catch (Exception e) {
			try {
				database.closeStatement(statement);
			} catch (Exception e2){};
			throw new Exception("Could not execute query '" + sql + "'", e);
		}

		try {
			database.closeStatement(statement);
		} catch (Exception e) {
			throw new Exception("Could not close statement.", e);
		}
		
		// The denormalized copy is updated only after the main write has succeeded; if this part
		// fails, the main table keeps the change.
		if (injuk.isDenormalizedPropertiesUsed()){
			DenormalizedPropertiesHandler denormalizedPropertiesHandler = null;
			try{
				denormalizedPropertiesHandler = new DenormalizedPropertiesHandler(injuk);
			}catch (Exception e){
				throw new Exception("Could not create denormalized properties handler!", e);
			}
			
			try{
				// Receives the original key with nulls rather than '*', in artist, album, title
				// order.
				denormalizedPropertiesHandler.setProperty(artist, album, title, attribute, value);
			}catch (Exception e){
				throw new Exception("Could not remove attribute from denormalized table!", e);
			}
		}
	}

	/**
	 * Adds a one-character string column and sets it to 'n' in every existing row, so older keys
	 * read as null rather than as SQL null.
	 */
	public final void addBooleanAttribute(String name) throws Exception{
		// Cleared before any work, so even a partly failed change makes the next getAttributes
		// read the real columns.
		cachedAttributes = null;
		Statement statement = null;
		try {
			statement = database.createStatement(connection); 
		} catch (Exception e) {
			throw new Exception("Could not create statement.", e);
		}
		
		try {
			// The width of 1 is what lets getAttributes and getValues treat this column as a
			// 't'/'f'/'n' flag.
			database.addStringColumn(statement, tableName, "p_" + name, 1);
		} catch (Exception e) {
			try {
				database.closeStatement(statement);
			} catch (Exception e2){};
			throw new Exception("Could not add string column.", e);
		}
		
		try {
			// Without this fill, existing rows would hold SQL null, which getValues also maps to
			// null but exportSql writes as a null literal instead of 'n'.
			database.updateColumn(statement, tableName, "p_" + name, "n");
		} catch (Exception e) {
			try {
				database.closeStatement(statement);
			} catch (Exception e2){};
			throw new Exception("Could not add string column.", e);
		}
		
		try {
			database.closeStatement(statement);
		} catch (Exception e) {
			throw new Exception("Could not close statement.", e);
		}
		
		if (injuk.isDenormalizedPropertiesUsed()){
			DenormalizedPropertiesHandler denormalizedPropertiesHandler = null;
			try{
				denormalizedPropertiesHandler = new DenormalizedPropertiesHandler(injuk);
			}catch (Exception e){
				throw new Exception("Could not create denormalized properties handler!", e);
			}
			
			try{
				denormalizedPropertiesHandler.addStringAttribute(name);
			}catch (Exception e){
				throw new Exception("Could not add boolean attribute to denormalized table!", e);
			}
			
		}
	}
	/**
	 * Adds an integer column with SQL null in every existing row; getAttributes then reports it as
	 * a Percent attribute.
	 */
	public final void addPercentAttribute(String name) throws Exception{
		cachedAttributes = null;
		Statement statement = null;
		try {
			statement = database.createStatement(connection); 
		} catch (Exception e) {
			throw new Exception("Could not create statement.", e);
		}
		
		try {
			// The column must come back as Short or Integer for getAttributes to recognise it; any
			// other type makes getAttributes throw.
			database.addIntColumn(statement, tableName, "p_" + name);
		} catch (Exception e) {
			try {
				database.closeStatement(statement);
			} catch (Exception e2){};
			throw new Exception("Could not add short integer column.", e);
		}
		
		try {
			// Sets the column to null in all rows explicitly instead of relying on the column's
			// default.
			database.updateColumn(statement, tableName, "p_" + name, null);
		} catch (Exception e) {
			try {
				database.closeStatement(statement);
			} catch (Exception e2){};
			throw new Exception("Could not add column.", e);
		}
		
		try {
			database.closeStatement(statement);
		} catch (Exception e) {
			throw new Exception("Could not close statement.", e);
		}
		
		if (injuk.isDenormalizedPropertiesUsed()){
			DenormalizedPropertiesHandler denormalizedPropertiesHandler = null;
			try{
				denormalizedPropertiesHandler = new DenormalizedPropertiesHandler(injuk);
			}catch (Exception e){
				throw new Exception("Could not create denormalized properties handler!", e);
			}
			
			try{
				denormalizedPropertiesHandler.addShortIntegerAttribute(name);
			}catch (Exception e){
				throw new Exception("Could not add percent attribute to denormalized table!", e);
			}
		}
	}

	/**
	 * Deletes every row but keeps the columns, so the attribute cache stays valid and is not
	 * reset.
	 */
	public final void clear()throws Exception{
		Statement statement = null;
		try {
			statement = database.createStatement(connection); 
		} catch (Exception e) {
			throw new Exception("Could not create statement.", e);
		}
		
		String sql = "delete from " + tableName; 
		try {
			database.executeUpdate(statement, sql);
		} catch (Exception e) {
			try {
				database.closeStatement(statement);
			} catch (Exception e2){};
			throw new Exception("Could not delete data (sql = '" + sql + ")", e);
		}
		
		try {
			database.closeStatement(statement);
		} catch (Exception e) {
			throw new Exception("Could not close statement.", e);
		}
		
		// The denormalized table is cleared only after the main delete has succeeded.
		if (injuk.isDenormalizedPropertiesUsed()){
			DenormalizedPropertiesHandler denormalizedPropertiesHandler = null;
			try{
				denormalizedPropertiesHandler = new DenormalizedPropertiesHandler(injuk);
			}catch (Exception e){
				throw new Exception("Could not create denormalized properties handler!", e);
			}
			
			try{
				denormalizedPropertiesHandler.clearAllProperties();
			}catch (Exception e){
				throw new Exception("Could not add clear all attribute to denormalized table!", e);
			}
		}
		
	}

	/**
	 * Drops the "p_" column and all its values; the cache is reset first, as in the add methods.
	 */
	public final void removeAttribute(String name) throws Exception{
		cachedAttributes = null;
		Statement statement = null;
		try {
			statement = database.createStatement(connection); 
		} catch (Exception e) {
			throw new Exception("Could not create statement.", e);
		}
		
		try {
			database.dropColumn(statement, tableName, "p_" + name);
		} catch (Exception e) {
			try {
				database.closeStatement(statement);
			} catch (Exception e2){};
			throw new Exception("Could not remove column.", e);
		}
		
		try {
			database.closeStatement(statement);
		} catch (Exception e) {
			throw new Exception("Could not close statement.", e);
		}
		
		if (injuk.isDenormalizedPropertiesUsed()){
			DenormalizedPropertiesHandler denormalizedPropertiesHandler = null;
			try{
				denormalizedPropertiesHandler = new DenormalizedPropertiesHandler(injuk);
			}catch (Exception e){
				throw new Exception("Could not create denormalized properties handler!", e);
			}
			
			try{
				denormalizedPropertiesHandler.removeAttribute(name);
			}catch (Exception e){
				throw new Exception("Could not remove attribute from denormalized table!", e);
			}
			
		}
	}

	/**
	 * Returns up to maxArtists artist names whose artist-level row (album and title both '*')
	 * holds the given flag. Rows holding 'n' match neither true nor false, and a maxArtists of
	 * zero or less gives an empty list.
	 */
	public final List getArtistsByFlag(PropertyDefinition attribute, boolean flag, int maxArtists) throws Exception{
		List artistList = new ArrayList();
		Statement statement = null;
		try {
			statement = database.createStatement(connection); 
		} catch (Exception e) {
			throw new Exception("Could not create statement.", e);
		}
		
		String sql;
		String flagString = "f";
		if (flag){
			flagString = "t";
		}
		
		// Only the flag string is placed in quotes; the attribute name goes into the SQL
		// unchanged, so it must be a real column name.
		sql = "SELECT DISTINCT artist FROM " + tableName + " WHERE (p_" + attribute.getName() + " = '" + flagString + "') AND (album = '*') AND (title = '*')"; 
		ResultSet resultSet = null;
		try {
			resultSet = database.executeQuery(statement, sql);
		} catch (Exception e) {
			try {
				database.closeStatement(statement);
			} catch (Exception e2){};
			throw new Exception("Could not execute query '" + sql + "'", e);
		}
		try{
			int count = 0;
			while (resultSet.next()){
				// The limit is applied while reading instead of in SQL, so the query itself still
				// returns every match.
				if (count >= maxArtists){
					break;
				}
				artistList.add(database.unescape(resultSet.getString("artist")));
				count++;
			}
		} catch (Exception e) {
			try{database.closeResultSet(resultSet);}catch (Exception e1){};
			try{database.closeStatement(statement);}catch (Exception e1){};
			throw new Exception("Could not read result set.", e);
		}
		
		try {
			database.closeResultSet(resultSet);
		} catch (Exception e) {
			throw new Exception("Could not close result set.", e);
		}
		try {
			database.closeStatement(statement);
		} catch (Exception e) {
			throw new Exception("Could not close statement.", e);
		}

		return artistList;
	}

	/**
	 * Like getArtistsByFlag, but matches an exact percent value. For example, 80 matches only rows
	 * holding 80, never 79 or null.
	 */
	public final List getArtistsByPercent(PropertyDefinition attribute, int percentValue, int maxArtists) throws Exception{
		List artistList = new ArrayList();
		Statement statement = null;
		try {
			statement = database.createStatement(connection); 
		} catch (Exception e) {
			throw new Exception("Could not create statement.", e);
		}
		String sql;
		// The number is concatenated directly, so no quoting or escaping is needed for it.
		sql = "SELECT DISTINCT artist FROM " + tableName + " WHERE (p_" + attribute.getName() + " = " + percentValue + ") AND (album = '*') AND (title = '*')";
		
		ResultSet resultSet = null;
		try {
			resultSet = database.executeQuery(statement, sql);
		} catch (Exception e) {
			try {
				database.closeStatement(statement);
			} catch (Exception e2){};
			throw new Exception("Could not execute query '" + sql + "'", e);
		}
		try{
			int count = 0;
			while (resultSet.next()){
				if (count >= maxArtists){
					break;
				}
				artistList.add(database.unescape(resultSet.getString("artist")));
				count++;
			}
		} catch (Exception e) {
			try{database.closeResultSet(resultSet);}catch (Exception e1){};
			try{database.closeStatement(statement);}catch (Exception e1){};
			throw new Exception("Could not read result set.", e);
		}
		
		try {
			database.closeResultSet(resultSet);
		} catch (Exception e) {
			throw new Exception("Could not close result set.", e);
		}
		try {
			database.closeStatement(statement);
		} catch (Exception e) {
			throw new Exception("Could not close statement.", e);
		}
		
		return artistList;
	}

	
	
	/**
	 * Writes a version line and a header line with the plain text first, then appends one line per
	 * row sorted by artist, album and title. Header columns carry a _b or _p suffix so that the
	 * type of each attribute is kept in the file.
	 */
	public final void exportCsv(File fileToCreate, String quote, String separator) throws Exception {
		List attributes = null;
		try{
			attributes = getAttributes();
		}catch (Exception e){
			throw new Exception("Could not get property attributes", e);
		}
		
		StringBuffer headerLine = new StringBuffer();
		// The first line of the header marks the format, so that a reader can check the file
		// before parsing it.
		headerLine.append("INJUK PROPERTIES DATA VERSION 001\n");
		headerLine.append("artist,album,title");

		// The header names use a fixed ", " separator, and their order is the same as the value
		// order written for each row.
		for (int i = 0; i < attributes.size(); i++){
			headerLine.append(", p_");
			headerLine.append(((PropertyDefinition)attributes.get(i)).getName());
			if (((PropertyDefinition)attributes.get(i)).type == PropertyType.Boolean){
				headerLine.append("_b");
			}else{
				headerLine.append("_p");
			}
		}
		headerLine.append("\n");

		try{
			FileUtils.writeText(fileToCreate.getAbsolutePath(), headerLine.toString());
		}catch (Exception e){
			throw new Exception("Could not write data to file '" + fileToCreate.getAbsolutePath() + "'", e);
		}
		
		
		Statement statement = null;
		try {
			statement = database.createStatement(connection); 
		} catch (Exception e) {
			throw new Exception("Could not create statement.", e);
		}
		
		// Sorting groups all rows of one artist together in the file.
		String sql = "SELECT DISTINCT * FROM " + tableName + " ORDER BY artist, album, title"; 
		ResultSet resultSet = null;
		try {
			resultSet = database.executeQuery(statement, sql);
		} catch (Exception e) {
			try {
				database.closeStatement(statement);
			} catch (Exception e2){};
			throw new Exception("Could not execute query '" + sql + "'", e);
		}
		
	 	// Tracks the attribute being written so that the error message can name it; before the
	 	// first attribute it is this default instance.
	 	PropertyDefinition propertyDefinition = new PropertyDefinition();
		try{
			while (resultSet.next()){
				StringBuffer lineBuffer = new StringBuffer();
				lineBuffer.append(quote);
				// Key parts are written as stored, still escaped and with '*' for a missing part;
				// unescape reverses the escaping for a reader of the file.
				lineBuffer.append(resultSet.getString("artist"));
				lineBuffer.append(quote);
				lineBuffer.append(separator);
				lineBuffer.append(quote);
				lineBuffer.append(resultSet.getString("album"));
				lineBuffer.append(quote);
				lineBuffer.append(separator);
				lineBuffer.append(quote);
				lineBuffer.append(resultSet.getString("title"));
				lineBuffer.append(quote);
				for (PropertyDefinition attribute: (List<PropertyDefinition>)attributes){
					
					propertyDefinition = attribute;
					
					Object currentValue = resultSet.getObject("p_" +  propertyDefinition.getName());
					if (currentValue == null){
						lineBuffer.append(separator);
					}else{
						if (propertyDefinition.type == PropertyType.Boolean){
							lineBuffer.append(separator);
							lineBuffer.append(quote);
							lineBuffer.append((String)currentValue);
							lineBuffer.append(quote);
						}else{
							lineBuffer.append(separator);
							lineBuffer.append(((Integer)currentValue).intValue());
						}
					}
				}
				// Rows are appended one at a time, so if a row fails, the lines already written
				// stay in the file.
				FileUtils.appendLine(fileToCreate.getAbsolutePath(), lineBuffer.toString());
			}
		} catch (Exception e) {
			try{database.closeResultSet(resultSet);}catch (Exception e1){};
			try{database.closeStatement(statement);}catch (Exception e1){};
			throw new Exception("Could not write table data to csv file. (attribute = '" + propertyDefinition.getName() + "')" , e);
		}
		
		try {
			database.closeResultSet(resultSet);
		} catch (Exception e) {
			throw new Exception("Could not close result set.", e);
		}
		try {
			database.closeStatement(statement);
		} catch (Exception e) {
			throw new Exception("Could not close statement.", e);
		}
	}

	/**
	 * Builds a script that recreates the table, inserts every row and creates indexes. Every line
	 * is gathered in memory first and written by a single call at the end, so a failed query
	 * leaves the file untouched.
	 */
	public final void exportSql(File fileToCreate) throws Exception {
		List linesToWrite = new ArrayList();
		
		List attributes = null;
		try{
			attributes = getAttributes();
		}catch (Exception e){
			throw new Exception("Could not get property attributes", e);
		}
		
		StringBuffer tableCreationLine = new StringBuffer();
		// Column types follow getAttributes: varchar(1) for flags and int for percents, matching
		// the columns the add methods create.
		tableCreationLine.append("create table properties (artist varchar(50), album varchar(50), title varchar(50)");

		for (int i = 0; i < attributes.size(); i++){
			tableCreationLine.append(", p_");
			tableCreationLine.append(((PropertyDefinition)attributes.get(i)).getName());
			if (((PropertyDefinition)attributes.get(i)).type == PropertyType.Boolean){
				tableCreationLine.append(" varchar(1)");
			}else{
				tableCreationLine.append(" int");
			}
		}
		tableCreationLine.append(");");
		
		linesToWrite.add(tableCreationLine.toString());
		
		Statement statement = null;
		try {
			statement = database.createStatement(connection); 
		} catch (Exception e) {
			throw new Exception("Could not create statement.", e);
		}
		
		// No ORDER BY here, so the INSERT lines come in whatever order the database returns the
		// rows.
		String sql = "SELECT DISTINCT * FROM " + tableName; 
		ResultSet resultSet = null;
		try {
			resultSet = database.executeQuery(statement, sql);
		} catch (Exception e) {
			try {
				database.closeStatement(statement);
			} catch (Exception e2){};
			throw new Exception("Could not execute query '" + sql + "'", e);
		}
		
		// The column list is built once; each row copies it, so values line up with the CREATE
		// TABLE columns. For [LIKED, RATING] it reads "INSERT INTO properties(artist, album,
		// title, p_LIKED, p_RATING)VALUES (".
		StringBuffer insertHeader = new StringBuffer();
		insertHeader.append("INSERT INTO ");
		insertHeader.append(tableName);
		insertHeader.append("(artist, album, title");
		for (PropertyDefinition attribute: (List<PropertyDefinition>)attributes){
			insertHeader.append(", p_");
			insertHeader.append(attribute.getName());
		}
		insertHeader.append(")VALUES (");
		
		PropertyDefinition propertyDefinition = new PropertyDefinition();
		try{
			while (resultSet.next()){
				// Key values are placed between quotes as stored, already escaped, so the script
				// reproduces the stored strings.
				StringBuffer lineBuffer = new StringBuffer(insertHeader.toString()); 
				lineBuffer.append("'");
				lineBuffer.append(resultSet.getString("artist"));
				lineBuffer.append("', '");
				lineBuffer.append(resultSet.getString("album"));
				lineBuffer.append("', '");
				lineBuffer.append(resultSet.getString("title"));
				lineBuffer.append("'");
				for (PropertyDefinition attribute: (List<PropertyDefinition>)attributes){

					propertyDefinition = attribute;
					
					Object currentValue = resultSet.getObject("p_" +  propertyDefinition.getName());
					if (currentValue == null){
						lineBuffer.append(",null");
					}else{
						if (propertyDefinition.type == PropertyType.Boolean){
							lineBuffer.append(",'");
							lineBuffer.append((String)currentValue);
							lineBuffer.append("'");
						}else{
							lineBuffer.append(",");
							lineBuffer.append(((Integer)currentValue).intValue());
						}
					}
				}
				lineBuffer.append(");");
				
				linesToWrite.add(lineBuffer.toString());
			}
		} catch (Exception e) {
			try{database.closeResultSet(resultSet);}catch (Exception e1){};
			try{database.closeStatement(statement);}catch (Exception e1){};
			throw new Exception("Could not read result set. (attribute = '" + propertyDefinition.getName() + "')", e);
		}
		
		try {
			database.closeResultSet(resultSet);
		} catch (Exception e) {
			throw new Exception("Could not close result set.", e);
		}
		try {
			database.closeStatement(statement);
		} catch (Exception e) {
			throw new Exception("Could not close statement.", e);
		}
		
		// Indexes are placed after the inserts, so loading the data does not have to maintain them
		// row by row.
		StringBuffer indexesText = new StringBuffer();
		indexesText.append("\nCREATE INDEX PROPERTIES_IDX_ARTIST_TITLE ON PROPERTIES\n");
		indexesText.append("(\n");
   		indexesText.append("   ARTIST,\n");
   		indexesText.append("   TITLE\n");
   		indexesText.append(");\n");
   		indexesText.append("\n");
   		indexesText.append("CREATE INDEX PROPERTIES_IDX_ARTIST_ALBUM_TITLE ON PROPERTIES\n");
   		indexesText.append("(\n");
   		indexesText.append("   ARTIST,\n");
   		indexesText.append("   ALBUM,\n");
   		indexesText.append("   TITLE\n");
   		indexesText.append(");\n");
   		indexesText.append("CREATE INDEX PROPERTIES_IDX_ARTIST ON PROPERTIES(ARTIST);");
   		linesToWrite.add(indexesText.toString());
		
   		try{
   			// The file is written only once all rows have been read and both handles closed.
   			FileUtils.writeLines(fileToCreate.getAbsolutePath(), linesToWrite);
   		}catch (Exception e){
   			throw new Exception("Could not write data to file '" + fileToCreate.getAbsolutePath() + "'", e);
   		}
	}

	/**
	 * Undoes the escaping that names are stored with, as exportCsv writes them.
	 */
	public final String unescape(String value) {
		return database.unescape(value);
	}

	/**
	 * Lists every stored key once, as map keys holding Boolean.TRUE. A '*' part is turned back
	 * into null, so the keys match the form setValue and getValues take.
	 */
	public final Map getEntries() throws Exception {
		// A TreeMap orders the keys by their natural ordering, and equal keys collapse into one
		// entry.
		Map entries = new TreeMap();
		
		Statement statement = null;
		try {
			statement = database.createStatement(connection); 
		} catch (Exception e) {
			throw new Exception("Could not create statement.", e);
		}
		
		String sql = "SELECT DISTINCT ARTIST, ALBUM, TITLE FROM " + tableName; 
		ResultSet resultSet = null;
		try {
			resultSet = database.executeQuery(statement, sql);
		} catch (Exception e) {
			try {
				database.closeStatement(statement);
			} catch (Exception e2){};
			throw new Exception("Could not execute query '" + sql + "'", e);
		}
		
		try{
			while (resultSet.next()){
				String artist = database.unescape(resultSet.getString("artist"));
				// The '*' test comes after unescape, so it compares against the plain text that
				// the methods above stored for a missing part.
				if (artist.equals("*")){
					artist = null;
				}
				String album = database.unescape(resultSet.getString("album"));
				if (album.equals("*")){
					album = null;
				}
				String title = database.unescape(resultSet.getString("title"));
				if (title.equals("*")){
					title = null;
				}
				
				// Only the key set carries information; TRUE fills the value slot of the map.
				entries.put(new ArtistAlbumTitleItem(artist, album, title), Boolean.TRUE);
			}
		} catch (Exception e) {
			try{database.closeResultSet(resultSet);}catch (Exception e1){};
			try{database.closeStatement(statement);}catch (Exception e1){};
			throw new Exception("Could not read result set.", e);
		}
		
		try {
			database.closeResultSet(resultSet);
		} catch (Exception e) {
			throw new Exception("Could not close result set.", e);
		}
		try {
			database.closeStatement(statement);
		} catch (Exception e) {
			throw new Exception("Could not close statement.", e);
		}
		return entries;
	}

}
