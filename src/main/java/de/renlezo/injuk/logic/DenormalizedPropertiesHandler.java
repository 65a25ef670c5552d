/*
 * Writes song rows and their attribute values into one flat table. Each row holds year, genre,
 * track, length and bitrate, plus attribute columns named by level and attribute. The constructor
 * opens a single connection that later statements share, and builds a PropertyDatabase from which
 * attribute definitions and per-scope values are read. Schema changes add or drop an attribute's
 * column and index on levels 1 to 3. Data changes go through saveEntry for the song fields, and
 * through applyProperties, setProperty or clearAllProperties for attribute values. Every statement
 * is created, run and closed within one method, and failures are rethrown as a new Exception with
 * a message.
 */
package de.renlezo.injuk.logic;

import de.renlezo.generalclasses.DebugLog;
import de.renlezo.injuk.Injuk;
import de.renlezo.injuk.db.SqlDatabase;
import de.renlezo.injuk.db.SqlFunction;

/**
 * fuer jede Datei gibt es einen Datensatz in the DB
 * 
 * properties jeweils in 3 spalten pro Tag
 * Name ist: "l" + level + "_" + name 
 * 
 *
 */
public final class DenormalizedPropertiesHandler {
    /**
     * Concatenated unquoted into every SQL string built here, including the index names
     * DENORMALIZED_PROPERTIES_IDX_L<level>_<name>.
     */
    private static String tableName = "DENORMALIZED_PROPERTIES";
    
    private SqlDatabase database = null;
    /**
     * Opened once in the constructor and reused for every statement; it is closed only in
     * finalize.
     */
    private java.sql.Connection connection = null;
    /**
     * Source of the attribute definitions and of the per-scope values that applyProperties copies
     * into this table.
     */
    private PropertyDatabase propertiesHandler = null;
    
    /**
     * Connects before building the PropertyDatabase, so a failure at either step ends construction
     * with its own message.
     */
    public DenormalizedPropertiesHandler(Injuk injuk) throws Exception {
        database = injuk.getDatabase();
        try {
            this.connection = database.connect();
        } catch(Exception ex) {
            throw new Exception("Could not get connection", ex);
        }
        try {
            propertiesHandler = new PropertyDatabase(injuk);
        } catch(Exception ex) {
            throw new Exception("Could not create properties handler");
        }
    }
    
    /**
     * Counts rows whose artist, album, title and path all equal the given values, each escaped by
     * the database, and returns true for a count above zero. The statement is closed on every
     * path, and the result set once it has been read.
     */
    private boolean entryExists(String artist, String album, String title, String path) throws Exception {
        java.sql.Statement statement = null;
        try {
            statement = database.createStatement(connection);
        } catch(Exception ex) {
            throw new Exception("Could not get statement", ex);
        }
    
        // The path is part of the key, so the same artist, album and title at two paths count as
        // two separate entries.
        String sql = "SELECT COUNT(*) as amount FROM " + tableName + " WHERE artist='" + database.escape(artist) + "' AND album='" + database.escape(album) + "' AND title ='" + database.escape(title) + "'" + " AND path ='" + database.escape(path) + "'";
        java.sql.ResultSet resultSet = null;
        try {
            resultSet = database.executeQuery(statement, sql);
        } catch(Exception ex) {
            try {
                database.closeStatement(statement);
            } catch(Exception ex2) {}
            throw new Exception("Could not exequte query '" + sql+"'");
        }
        int amount = 0;
        
        try {
            // COUNT(*) yields exactly one row, so a single next() is enough to read it.
            resultSet.next();
            amount = resultSet.getInt("amount");
        } catch(Exception ex) {
            try {
                database.closeResultSet(resultSet);
            } catch(Exception ex2) {}
            try {
                database.closeStatement(statement);
            } catch(Exception ex2) {}
            throw new Exception("Could not read amount", ex);
        }
            
        // Closing comes after the count is read; a close failure is still rethrown even though the
        // count is already known.
        try {
            database.closeResultSet(resultSet);
        } catch(Exception ex) {
            throw new Exception("Could not close result set", ex);
        }
        
        try {
            database.closeStatement(statement);
        } catch(Exception ex) {
            throw new Exception("Could not close statement", ex);
        }
        
        if (amount > 0) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Runs one data or schema change in a fresh statement on the shared connection. The statement
     * is closed on success, and quietly on failure before the error is rethrown.
     */
    private void executeUpdate(String sql) throws Exception {
        java.sql.Statement statement = null;
        try {
            statement = database.createStatement(connection);
        } catch(Exception ex) {
            throw new Exception("Could not get statement", ex);
        }
        try {
            database.executeUpdate(statement, sql);
        } catch(Exception ex) {
            try {
                database.closeStatement(statement);
            } catch(Exception ex2) {}
            throw new Exception("Could not exequte update '" + sql+"'", ex);
        }
        try {
            database.closeStatement(statement);
        } catch(Exception ex) {
            throw new Exception("Could not close statement", ex);
        }
    }
    
    /**
     * Upserts one song row keyed by the exact artist, album, title and path; year, genre, track,
     * length in seconds and bitrate are written either way. Example: the first call for a new path
     * inserts a row, and a second call with the same four key values and year 2001 updates that
     * row's songyear to 2001.
     */
    public final void saveEntry(String artist, String album, String title, String path, int year, String genre, int track, long length, int bitrate) throws Exception{
        DebugLog.logDebugNamed("DenormalizedPropertiesHandler.java", "setYearGenreTrackLengthBitrateForNewOrExistingEntry", "artist = '" + artist + ", album = '" + album + "', title = '" + title + "'");
        
        int counter = 0;
        boolean exists = false;
        try {
            exists = entryExists(artist, album, title, path);
        } catch(Exception ex){
            throw new Exception("Could not find out if entry exists!", ex);
        }
        
        String sql = null;
        // Only the five song fields change; the key columns stay as they were matched.
        if (exists) {
            sql = "UPDATE " + tableName + " SET "  + "songyear = " + year + ", " + "genre = '" + this.database.escape(genre) + "',"  + "tracknumber = " + track + ", "  + "LENGTH_IN_SECONDS =" + length+ ", "  + "BITRATE = " + bitrate +
                "\n WHERE " + "artist = '" + this.database.escape(artist) + "' AND "+ "album = '" + this.database.escape(album) + "' AND " + "title = '" + this.database.escape(title) + "' AND " + "path = '" + this.database.escape(path) + "'";
        } else {
            // Attribute columns are not named here, so a new row keeps the table's defaults for
            // them until applyProperties or setProperty writes them.
            sql = 
                "INSERT INTO " + tableName + " (artist, album, title, path, songyear, genre, tracknumber, LENGTH_IN_SECONDS, BITRATE)"  + 
                " VALUES(" + "'" + this.database.escape(artist) + "'," + "'" + this.database.escape(album) + "'," + "'" + this.database.escape(title) + "'," + "'" + this.database.escape(path) + "'," + year + ", " + "'" + this.database.escape(genre) + "'," + track + ", " + length + ", " + bitrate + ")";
        }
        
        try {
            executeUpdate(sql);
        } catch(Exception ex){
            throw new Exception("Could not do update: '" + sql + "'", ex);
        }
    }
    
    /**
     * definitions and values are parallel lists of the same size. A Boolean-typed value must be a
     * Boolean, and any other value must be an Integer, or the cast fails. An empty list updates
     * nothing.
     */
    private void updatePropertyValues(String artist, String album, String title, int level, java.util.List definitions, java.util.List values) throws Exception {
        if (definitions.isEmpty()) return; // no attribute, no column to set
        // Builds one UPDATE setting l<level>_<name> for each definition, separated by commas.
        // Example: level 3 with mood=true and rating=80 gives SET l3_mood='t',l3_rating=80.
        StringBuffer sqlBuf = new StringBuffer("UPDATE " + tableName + " SET ");
        
        for(int i = 0; i < definitions.size(); i++) {
            sqlBuf.append("l");
            sqlBuf.append(level);
            sqlBuf.append("_");
            sqlBuf.append(((PropertyDefinition)definitions.get(i)).getName());
            sqlBuf.append("=");
            // Booleans become the literals 't' and 'f'; any other type, such as Percent, is
            // written as a bare integer, and a null value becomes SQL NULL in both cases.
            if (((PropertyDefinition)definitions.get(i)).type == PropertyType.Boolean){
                if (values.get(i) == null) {
                    sqlBuf.append("NULL");
                } else if ((Boolean)(values.get(i))) {
                    sqlBuf.append("'t'");
                } else {
                    sqlBuf.append("'f'");
                }
            } else {
                if (values.get(i) == null) {
                    sqlBuf.append("NULL");
                } else {
                    sqlBuf.append(((Integer)(values.get(i))).intValue());
                }
            }
            // A comma goes between entries only, never after the last one.
            if (i + 1 < definitions.size()){
                sqlBuf.append(",");
            }
        }
        // Rows are always narrowed by artist, and by album and title only when these are non-null,
        // so a null album matches every album of that artist.
        sqlBuf.append(" WHERE ");
        sqlBuf.append("artist = '" + database.escape(artist));
        sqlBuf.append("'");
        if (album != null){
            sqlBuf.append(" AND ");
            sqlBuf.append("album = '" + database.escape(album));
            sqlBuf.append("'");
        }
        if (title != null){
            sqlBuf.append(" AND ");
            sqlBuf.append("title = '" + database.escape(title));
            sqlBuf.append("'");
        }
        
        try {
            executeUpdate(sqlBuf.toString());
        } catch(Exception ex){
            throw new Exception("Could not do update: '" + sqlBuf + "'", ex);
        }
    }
    
    /**
     * Reads the current attribute definitions and rewrites all three levels of those attributes
     * for the rows that match the given artist, album and title.
     */
    public final void applyProperties(String artist, String album, String title)throws Exception  {
        java.util.List definitions = propertiesHandler.getAttributes();
        applyPropertiesToLevels(artist, album, title, definitions);
    }
    
    /**
     * Fills one level per pass from 1 to 3. Each pass looks up values for that level's scope, then
     * writes them into that level's columns.
     */
    private void applyPropertiesToLevels(String artist, String album, String title, java.util.List definitions) throws Exception{
        java.util.List values = null;
        String artist2 = null;
        String album2 = null;
        String title2 = null;
        int minLevelCount = 1;
        int levelCount = 3;
        for(int i = minLevelCount; i <= levelCount; i++) {
            // Reset on each pass so a level never inherits the album or title of the one before;
            // level 1 therefore looks up the artist alone.
            artist2 = artist;
            album2 = null;
            title2 = null;
            // Level 3 passes the title but keeps album null; level 2 passes the album but not the
            // title.
            if (i == 3) title2 = title;
            if(i == 2) album2 = album;
            try {
                values = propertiesHandler.getValues(definitions, artist2, title2, album2);
            } catch(Exception ex){
                throw new Exception("Could not get properties!", ex);
            }
            // When no values are stored for this scope, a list of nulls the size of the
            // definitions sets every column of the level to NULL. This clears what an earlier call
            // wrote.
            if (values == null) {
                values = new java.util.ArrayList();
                for(int j = 0; j < definitions.size(); j++) {
                    values.add(null);
                }
            }
            try {
                // The write uses the caller's artist, album and title, not the scoped ones, so all
                // three levels land on the same rows.
                updatePropertyValues(artist, album, title, i, definitions, values);
            } catch(Exception ex){
                throw new Exception("Could not set property values!", ex);
            }
        }
        
    }
    
    /**
     * Closes the shared connection when the object is collected; until then it stays open across
     * all calls.
     */
    @Override
    protected final void finalize() throws java.lang.Throwable {
        super.finalize();
        DebugLog.logDebugNamed("DenormalizedPropertiesHandler.java", "finalize", "freeing ressources");
        database.closeConnection(connection);
    }
    
    /**
     * Deletes every row whose path starts with the prefix, compared case-insensitively by
     * upper-casing both the stored path and the prefix. SUBSTR and UPPER are resolved to the
     * database's own function names. Example: the prefix /music/rock gives SUBSTR(UPPER(path), 1,
     * 11) = '/MUSIC/ROCK', which deletes /MUSIC/Rock/a.mp3.
     */
    public final void deleteByPathPrefix(String pathPrefix) throws Exception {
        if (pathPrefix == null) {
            pathPrefix = "";
        }
        java.sql.Statement statement = null;
        try {
            statement = database.createStatement(connection);
        } catch(Exception ex) {
            throw new Exception("Could not get statement", ex);
        }
        
        String pathPrefixSql = database.escape(pathPrefix);
        
        String sql = "DELETE FROM " + tableName + " WHERE " + database.functionName(SqlFunction.SUBSTR) + "(" + database.functionName(SqlFunction.UPPER) + "(path), 1, " + pathPrefixSql.length() + ") = '" + pathPrefixSql.toUpperCase()+"'";
        try {
            database.executeUpdate(statement, sql);
        } catch(Exception ex) {
            try {
                database.closeStatement(statement);
            } catch(Exception ex2){}
            throw new Exception("Could not exequte query '" + sql + "'");
        }
        try {
            database.closeStatement(statement);
        } catch(Exception ex) {
            throw new Exception("Could not close statement", ex);
        }
    }
    
    /**
     * Adds a string column and its index for levels 1, 2 and 3 in that order. The loop stops at
     * the first failing level, and columns already added on lower levels remain.
     */
    public final void addStringAttribute(String name) throws Exception {
        int minLevelCount = 1;
        int levelCount = 3;
        for(int i = minLevelCount; i <= levelCount; i++) {
            try {
                addStringColumn(name, i);
            } catch(Exception ex) {
                throw new Exception("Could not add boolean attribute '" + name + "' on level " + i , ex);
            }
        }
    }
    
    /**
     * Adds the column through the database's string-column helper and closes that statement. It
     * then creates an index named DENORMALIZED_PROPERTIES_IDX_L<level>_<name> in a second
     * statement. removeColumn drops an index by that same name, so the two name formats must stay
     * in line.
     */
    private void addStringColumn(String name, int level) throws Exception{
        java.sql.Statement statement = null;
        try {
            statement = database.createStatement(connection);
        } catch(Exception ex) {
            throw new Exception("Could not create statement.", ex);
        }
        try {
            database.addStringColumn(statement, tableName, "l"+level+"_"+name, 1);
        } catch(Exception ex) {
            try {
                database.closeStatement(statement);
            } catch(Exception ex2) {}
            throw new Exception("Could not add string column.", ex);
        }
        try {
            database.closeStatement(statement);
        } catch(Exception ex) {
            throw new Exception("Could not close statement.", ex);
        }
    
        String sql = "CREATE INDEX " + tableName + "_IDX_L" + level + "_" + name + " ON "+tableName+"(L"+level+"_"+name+")";

        try {
            executeUpdate(sql);
        } catch(Exception ex){
            throw new Exception("Could not create index for attribute '" + name + "'", ex);
        }
        
    }
    
    /**
     * Takes the same two steps as addStringColumn, but with an integer column from addIntColumn.
     * The index follows the same name pattern, so removeColumn works for these columns too.
     */
    private void addShortIntegerColumn(String name, int level) throws Exception {
        java.sql.Statement statement = null;
        try {
            statement = database.createStatement(connection);
        } catch(Exception ex) {
            throw new Exception("Could not create statement.", ex);
        }
        try {
            database.addIntColumn(statement, tableName, "l"+level+"_"+name);
        } catch(Exception ex) {
            try {
                database.closeStatement(statement);
            } catch(Exception ex2) {}
            throw new Exception("Could not add short integer column.", ex);
        }
        try {
            database.closeStatement(statement);
        } catch(Exception ex) {
            throw new Exception("Could not close statement.", ex);
        }

        String sql = "CREATE INDEX " + tableName + "_IDX_L" + level + "_" + name + " ON "+tableName+"(L"+level+"_"+name+")";
        try {
            executeUpdate(sql);
        } catch(Exception ex){
            throw new Exception("Could not create index for attribute '" + name + "'", ex);
        }
    }
    
    /**
     * Adds the integer column and its index on levels 1 to 3, stopping at the first failing level.
     */
    public final void addShortIntegerAttribute(String name) throws Exception {
        int minLevelCount = 1;
        int levelCount = 3;
        for(int i = minLevelCount; i <= levelCount; i++) {
            try {
                addShortIntegerColumn(name, i);
            } catch(Exception ex) {
                throw new Exception("Could not add boolean attribute '" + name + "' on level " + i , ex);
            }
        }
    }
    
    /**
     * Sets every listed attribute column of one level to NULL in all rows, since this UPDATE has
     * no WHERE clause. Example: level 2 with mood and rating gives SET
     * l2_mood=NULL,l2_rating=NULL.
     */
    private void clearLevel(int level, java.util.List definitions) throws Exception {
        if (definitions.isEmpty()) return; // no attribute, no column to set
        StringBuffer sqlBuf = new StringBuffer("UPDATE " + tableName + " SET ");
        
        for(int i = 0; i < definitions.size(); i++) {
            sqlBuf.append("l");
            sqlBuf.append(level);
            sqlBuf.append("_");
            sqlBuf.append(((PropertyDefinition)definitions.get(i)).getName());
            sqlBuf.append("=NULL");
            sqlBuf.append("");
            if (i + 1 < definitions.size()){
                sqlBuf.append(",");
            }
        }
    
        try {
            executeUpdate(sqlBuf.toString());
        } catch(Exception ex){
            throw new Exception("Could not do update: '" + sqlBuf + "'", ex);
        }
        
    }
    
    /**
     * Definitions are read once and shared by all three levels, so each attribute known to the
     * property store is cleared on levels 1, 2 and 3.
     */
    public final void clearAllProperties() throws Exception {
        int minLevelCount = 1;
        int levelCount = 3;
        java.util.List definitions = propertiesHandler.getAttributes();
        for(int i = minLevelCount; i <= levelCount; i++) {
            try {
                clearLevel(i, definitions);
            } catch(Exception ex) {
                throw new Exception("Could not clear properties on level " + i, ex);
            }
        }
    }
    
    /**
     * Drops the attribute's column and index on levels 1 to 3, stopping at the first failing
     * level.
     */
    public final void removeAttribute(String name) throws Exception {
        int minLevelCount = 1;
        int levelCount = 3;
        for(int i = minLevelCount; i <= levelCount; i++) {
            try {
                removeColumn(name, i);
            } catch(Exception ex) {
                throw new Exception("Could not add boolean attribute '" + name + "' on level " + i , ex);
            }
        }
    }
    
    /**
     * Drops the column first, then the index by its DENORMALIZED_PROPERTIES_IDX_L<level>_<name>
     * name, each in its own statement.
     */
    private void removeColumn(String name, int level) throws Exception{
        java.sql.Statement statement = null;
        try {
            statement = database.createStatement(connection);
        } catch(Exception ex) {
            throw new Exception("Could not create statement.", ex);
        }
        try {
            database.dropColumn(statement, tableName, "l"+level+"_"+name);
        } catch(Exception ex) {
            try {
                database.closeStatement(statement);
            } catch(Exception ex2) {}
            throw new Exception("Could not remove column.", ex);
        }
        try {
            database.closeStatement(statement);
        } catch(Exception ex) {
            throw new Exception("Could not close statement.", ex);
        }

        
        String sql = "DROP INDEX " + tableName + "_IDX_L" + level + "_" + name;
        
        try {
            executeUpdate(sql);
        } catch(Exception ex){
            throw new Exception("Could not create index for attribute '" + name + "'", ex);
        }
        
    }
    
    /**
     * Writes one attribute value for one scope by wrapping the definition and the value in
     * one-element lists for updatePropertyValues.
     */
    public final void setProperty(String artist, String album, String title, PropertyDefinition item, Object value) throws Exception {
        if (artist == null) throw new Exception("Artist may not be null!");
        java.util.List definitions = new java.util.ArrayList();
        definitions.add(item);
        
        java.util.List values = new java.util.ArrayList();
        values.add(value);
        
        // The most specific non-null key picks the level: an album alone gives 2, and a title
        // gives 3 even when album is null. Example: artist 'A', album null and title 'T' set
        // l3_<name> on every row of artist A titled T.
        int level = 1;
        if (album != null) level = 2;
        if (title != null) level = 3;
        
        updatePropertyValues(artist, album, title, level, definitions, values);
    }
    
    
}
