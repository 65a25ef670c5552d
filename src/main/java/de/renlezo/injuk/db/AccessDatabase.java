/*
 * Connects to an Access .mdb file through the JDBC-ODBC bridge and wraps each JDBC failure in a
 * plain Exception that carries a short message and the original cause. A caller gets a Connection
 * from connect and a Statement from createStatement, then passes that Statement to the query,
 * update and column methods. updateColumn also prepares its own statement on the Statement's
 * connection, so the Statement and its connection must still be open. Text is escaped with a
 * backslash scheme, and unescape reverses it.
 */
package de.renlezo.injuk.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Provides functions for the Access database.
 */
public final class AccessDatabase implements SqlDatabase{
    private String path;

    public AccessDatabase(String path) {
        // The extension is added here, so a caller passes "songs" and connect opens "songs.mdb".
        this.path = path+".mdb";
        
    }

    
    /**
     * Connects to the database
     */
    @Override
    public final Connection connect() throws Exception {
        try {
            Connection con = null; 

            // Loading the bridge driver class registers it with DriverManager, which must happen
            // before getConnection can resolve a jdbc:odbc URL.
            Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");

            String database = "jdbc:odbc:";
            database+="Driver={Microsoft Access Driver (*.mdb)};DBQ=";
            // For the stored path "songs.mdb" the URL holds "DBQ=songs.mdb;" followed by the
            // DriverID and READONLY settings. The connection is opened with an empty user name and
            // password.
            database+=path.trim()+";"+"DriverID=22;READONLY=true}";


            con = DriverManager.getConnection(database, "", "");
            return con;
        } catch (Exception ex) {
            throw new Exception("Could not establish connection", ex);
        }

    }

    @Override
    public final ResultSet executeQuery(Statement stmt, String sqlQuery) throws Exception{
        try {
            return stmt.executeQuery(sqlQuery);
        } catch (SQLException ex) {
            throw new Exception("Could not execute query", ex);
        }
    }

    @Override
    public final void executeUpdate(Statement stmt, String sqlQuery) throws Exception{
        try {
            stmt.executeUpdate(sqlQuery);
        } catch (SQLException ex) {
            throw new Exception("Could not exectute update", ex);
        }
    }

    @Override
    public final Statement createStatement(Connection con) throws Exception{
        try {
            return con.createStatement();
        } catch (SQLException ex) {
            throw new Exception("Could not create statement", ex);
        }
    }


    @Override
    public final void closeStatement(Statement stmt) throws Exception{
        try {
            stmt.close();
        } catch (SQLException ex) {
            throw new Exception("Could not close statement", ex);
        }
    }

    @Override
    public final void closeResultSet(ResultSet rs) throws Exception{
        try {
            rs.close();
        } catch (SQLException ex) {
            throw new Exception("Could not close result set", ex);
        }
    }

    @Override
    public final void closeConnection(Connection connection) throws Exception {
        try {
            connection.close();
        } catch (SQLException ex) {
            throw new Exception("Could not close connection", ex);
        }
    }

    @Override
    public final void addStringColumn(Statement stmt, String table, String attrName, int length) throws Exception {
        // Square brackets let Access accept names that contain spaces. For table songs, name "my
        // tag" and length 50, the command is ALTER TABLE songs ADD COLUMN [my tag] TEXT(50).
        final String sqlCommand = "ALTER TABLE "+table+" ADD COLUMN ["+attrName+"] TEXT("+length+")";
        try {
            executeUpdate(stmt, sqlCommand);
        }
        catch (Exception ex) {
            throw new Exception("Could add string attribute.  Could not execute query '"+sqlCommand+"'", ex);
        }

    }

    @Override
    public final void addIntColumn(Statement stmt, String table, String attrName) throws Exception {
        // The new column gets the Access SHORT type, while DerbyDatabase adds an int column for
        // the same call.
        final String sqlCommand = "ALTER TABLE "+table+" ADD COLUMN ["+attrName+"] SHORT";
        try {
            executeUpdate(stmt, sqlCommand);
        }
        catch (Exception ex) {
            throw new Exception("Could add string attribute.  Could not execute query '"+sqlCommand+"'", ex);
        }

    }

    /**
     * value is written into the column of every row. Null sets every row to SQL null, and any
     * other value is bound as a parameter.
     */
    @Override
    public final void updateColumn(Statement stmt, String table, String column, String value) throws Exception {
        // No WHERE clause is built, so both branches change every row of the table.
        String sqlCommand = null;
        if (value == null)
            sqlCommand = "UPDATE "+table + " SET " + column +" = null";
        else
            sqlCommand = "UPDATE "+table + " SET " + column +" = ?";
        try {
            if (value == null)
                executeUpdate(stmt, sqlCommand);
            else
                executeParameterizedUpdate(stmt, sqlCommand, value);
        }
        catch (Exception ex) {
            throw new Exception("Could add string attribute.  Could not execute query '"+sqlCommand+"'", ex);
        }

    }

    /**
     * Binds value as the single parameter and closes the prepared statement in finally, even when
     * the update throws. The SQLException passes up to updateColumn, which wraps it.
     */
    private void executeParameterizedUpdate(Statement stmt, String sqlCommand, String value) throws SQLException {
        PreparedStatement preparedStatement = stmt.getConnection().prepareStatement(sqlCommand);
        try {
            preparedStatement.setString(1, value);
            preparedStatement.executeUpdate();
        } finally {
            preparedStatement.close();
        }
    }
    
    @Override
    public final void dropColumn(Statement stmt, String table, String columnName) throws Exception {
        final String sqlCommand = "ALTER TABLE "+table+" DROP COLUMN " + columnName;
        try {
            executeUpdate(stmt, sqlCommand);
        }
        catch (Exception ex) {
            throw new Exception("Could add string attribute.  Could not execute query '"+sqlCommand+"'", ex);
        }

    }

    /* (non-Javadoc)
     * @see de.renlezo.injuk.db.SqlDatabase#escape(java.lang.String)
     */
    @Override
    public final String escape(String value)  {
        if (value == null) return null;
        // Backslashes are doubled before the markers are added, so a \q or \d already in the input
        // cannot later be read as a marker. For example, a'b"c becomes a\qb\dc.
        return value.replace("\\", "\\\\").replace("'", "\\q").replace("\"", "\\d");
    }
    
    /* (non-Javadoc)
     * @see de.renlezo.injuk.db.SqlDatabase#unescape(java.lang.String)
     */
    @Override
    public final String unescape(String value)  {
        if (value == null) return null;
        // Doubled backslashes are taken first, left to right, so "\\" followed by d stays a backslash and a d.
        String[] parts = value.split("\\\\\\\\", -1);
        // Each part has its markers turned back, and the parts are joined with one backslash.
        // Escaping the text \q gives \\q, which splits into an empty part and "q" and rejoins as
        // \q. The -1 limit keeps trailing empty parts, so a final doubled backslash survives.
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) result.append('\\');
            result.append(parts[i].replace("\\d", "\"").replace("\\q", "'"));
        }
        return result.toString();
    }

    @Override
    public final String functionName(SqlFunction sqlFunction) {
        // SqlFunction has only these two constants, so the last branch is reached only when
        // sqlFunction is null.
        if (sqlFunction == SqlFunction.SUBSTR)
            return "MID";
        else if (sqlFunction == SqlFunction.UPPER)
            return "UCASE";
        else
            return "???";
    }
    
}
