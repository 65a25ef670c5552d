/*
 * Opens an embedded Derby database at a given path and runs the same set of operations in Derby
 * SQL. Each JDBC failure is wrapped in an Exception that carries a message and the original cause.
 * Work runs through a Statement that createStatement makes from the Connection returned by
 * connect. updateColumn prepares a second statement on that Statement's connection, so both must
 * still be open. Added columns use unquoted names, VARCHAR for text and int for numbers, and text
 * escaping uses the same backslash markers as the Access class.
 */
package de.renlezo.injuk.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Provides functions for the Derby database.
 */
public final class DerbyDatabase implements SqlDatabase{
    /**
     * Used as given, with no extension added, unlike the Access class.
     */
    private String path;

    public DerbyDatabase(String path) {
        this.path = path;
    }


    /**
     * Connects to the database
     */
    @Override
    public final Connection connect() throws Exception {
        String driver = "org.apache.derby.jdbc.EmbeddedDriver";
        String urlPrefix = "jdbc:derby:";
        // Declared before the try so the error message can show it even when loading the driver
        // fails; in that case it prints as ''.
        String database = "";


        try {
            Connection connection = null;

            // Loading the embedded driver registers it with DriverManager before the jdbc:derby
            // URL is resolved.
            Class.forName(driver);


            Properties props = new Properties();
            // Credentials go in a Properties object: user "injuk" and an empty password.
            props.put("user", "injuk");
            props.put("password", "");
            // Surrounding whitespace is trimmed, so a path of " music " gives the URL
            // "jdbc:derby:music".
            database = urlPrefix + this.path.trim();
            connection = DriverManager.getConnection(database, props);

            return connection;

        } catch (Exception ex) {
            throw new Exception("Could not establish connection! (database = '"+database+"') Make sure that the database is not opened by another application!", ex);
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
    public final Statement createStatement(Connection connection) throws Exception{
        try {
            return connection.createStatement();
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
        // The name is not quoted, so it must be a valid Derby identifier. For table songs, name
        // genre and length 40, the command is ALTER TABLE songs ADD COLUMN genre VARCHAR(40).
        final String sqlCommand = "ALTER TABLE "+table+" ADD COLUMN "+attrName+" VARCHAR("+length+")";
        try {
            executeUpdate(stmt, sqlCommand);
        }
        catch (Exception ex) {
            throw new Exception("Could add string attribute.  Could not execute query '"+sqlCommand+"'", ex);
        }

    }

    @Override
    public final void addIntColumn(Statement stmt, String table, String attrName) throws Exception {
        final String sqlCommand = "ALTER TABLE "+table+" ADD COLUMN "+attrName+" int";
        try {
            executeUpdate(stmt, sqlCommand);
        }
        catch (Exception ex) {
            throw new Exception("Could add string attribute.  Could not execute query '"+sqlCommand+"'", ex);
        }

    }

    /**
     * value is written into the column of every row. Null sets every row to SQL null. Any other
     * value is bound as a parameter, so it needs no escaping.
     */
    @Override
    public final void updateColumn(Statement stmt, String table, String column, String value) throws Exception {
        // No WHERE clause is built, so every row of the table is changed.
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
     * Prepares the command on stmt's connection, binds value to the one placeholder and closes the
     * prepared statement in finally, even when executeUpdate throws.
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

    @Override
    public final String escape(String value)  {
        if (value == null) return null;
        // Order matters: backslashes are doubled first, and only then are ' and " replaced by \q
        // and \d. Otherwise the new markers' backslashes would be doubled too. Null stays null.
        return value.replace("\\", "\\\\").replace("'", "\\q").replace("\"", "\\d");
    }

    @Override
    public final String unescape(String value)  {
        if (value == null) return null;
        // Doubled backslashes are taken first, left to right, so "\\" followed by d stays a backslash and a d.
        String[] parts = value.split("\\\\\\\\", -1);
        // Parts are joined with a single backslash and each has \d and \q turned back. The escaped
        // text \\\d splits into an empty part and \d, which gives a backslash followed by a double
        // quote.
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) result.append('\\');
            result.append(parts[i].replace("\\d", "\"").replace("\\q", "'"));
        }
        return result.toString();
    }

    @Override
    public final String functionName(SqlFunction sqlFunction) {
        // These are the Derby names, which match the constant names. The last branch is reached
        // only for a null argument.
        if (sqlFunction == SqlFunction.SUBSTR)
            return "SUBSTR";
        else if (sqlFunction == SqlFunction.UPPER)
            return "UPPER";
        else
            return "???";
    }

}
