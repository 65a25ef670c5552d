/*
 * Declares what a database back end supplies: connecting, creating and closing statements, result
 * sets and connections, running SQL, adding, filling and dropping columns, escaping text and
 * giving SQL function names in its own dialect.
 */
package de.renlezo.injuk.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Provides functions for the database.
 */
public interface SqlDatabase {


    /**
     * Connects to the database
     */
    Connection connect() throws Exception;

    ResultSet executeQuery(Statement stmt, String sqlQuery) throws Exception;

    void executeUpdate(Statement stmt, String sqlQuery) throws Exception;

    Statement createStatement(Connection con) throws Exception;

    void closeStatement(Statement stmt) throws Exception;

    void closeConnection(Connection connection) throws Exception;

    void closeResultSet(ResultSet rs) throws Exception;
 
    void addStringColumn(Statement stmt, String table, String attrName, int length) throws Exception;

    void addIntColumn(Statement stmt, String table, String attrName) throws Exception;

    void dropColumn(Statement stmt, String table, String columnName) throws Exception; 
    
    /**
     * value is written into the column of every row. Null writes SQL null.
     */
    void updateColumn(Statement stmt, String table, String column, String value) throws Exception;
    
    /**
     * AccessDatabase and DerbyDatabase make unescape undo escape, so unescape(escape(s)) equals s,
     * and both map null to null.
     */
    String escape(String value);
    
    String unescape(String value);

    /**
     * Returns the dialect's spelling, for example MID in Access for SUBSTR.
     */
    String functionName(SqlFunction sqlFunction);

}
