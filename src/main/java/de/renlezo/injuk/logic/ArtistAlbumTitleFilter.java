/*
 * Stores named lists of artist/album/title items in the artist_album_title_filter table and turns
 * one list into an SQL WHERE fragment. An instance holds the item list of one filter, filled from
 * GUI items, by addItem or by loadFilter. The static methods read, replace and delete filters by
 * name. Each opens its own connection and statement from the Injuk database and closes the
 * statement and result set on both success and failure paths. Saving a filter first deletes all
 * rows under its name, so a save replaces the filter. The CSV and SQL exports dump the whole
 * table, and the CSV import groups consecutive records by name and saves each group through
 * saveFilter.
 */
package de.renlezo.injuk.logic;

import de.renlezo.generalclasses.CsvReader;
import de.renlezo.generalclasses.DebugLog;
import de.renlezo.generalclasses.FileUtils;
import de.renlezo.injuk.Injuk;
import de.renlezo.injuk.db.SqlDatabase;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public final class ArtistAlbumTitleFilter {
	private Injuk injuk;
	/**
	 * Items in insertion order. saveFilter writes each item's position as the index column, and
	 * buildSqlCondition ORs the items in this order. Only this package's ArtistAlbumTitleItem is
	 * cast back out of this raw List.
	 */
	private List items = new ArrayList(); 
	
	public ArtistAlbumTitleFilter(Injuk injuk) {
		this.injuk = injuk;
	}
	
	/**
	 * Copies each GUI item's artist, album and title into a new logic item. Every element of
	 * itemsGui must be a gui ArtistAlbumTitleItem, or the cast throws ClassCastException.
	 */
	public ArtistAlbumTitleFilter(Injuk injuk, List itemsGui){
		this.injuk = injuk;
		for (int i = 0; i < itemsGui.size(); i++) {
			de.renlezo.injuk.gui.ArtistAlbumTitleItem itemGui = (de.renlezo.injuk.gui.ArtistAlbumTitleItem) itemsGui.get(i);
			items.add(new ArtistAlbumTitleItem(itemGui.getArtist(), itemGui.getAlbum(), itemGui.getTitle()));
		}
	}
	
	/**
	 * Returns the live list, not a copy, so changes the caller makes alter this filter.
	 */
	public final List getItems(){
		return this.items;
	}

	private int itemCount(){
		return items.size(); 
	}
	
	public final void addItem(ArtistAlbumTitleItem item){
		this.items.add(item);
	}
	private ArtistAlbumTitleItem getItem(int index){
		return (ArtistAlbumTitleItem)items.get(index); 
	}
	
	/**
	 * Loads all distinct filter names from the database on every call and checks membership with
	 * equals, so each call costs a full query.
	 */
	private static boolean hasFilter(Injuk injuk, String name) throws Exception{
		List filterNames = loadFilterNames(injuk);
		return filterNames.contains(name);
	}
	
	/**
	 * Returns every distinct name in the table, unescaped, in whatever order the query yields; an
	 * empty table gives an empty list. On a read failure the result set and statement are closed
	 * before the exception is rethrown.
	 */
	public static List loadFilterNames(Injuk injuk) throws Exception{
		SqlDatabase database = injuk.getDatabase();
		Connection connection; 
		try {
			connection = database.connect();
		} catch (Exception e) {
			throw new Exception("Could not get connection", e);
		}
		Statement statement;
		String sqlReadItems;
		try {
			statement = database.createStatement(connection);
			sqlReadItems = "SELECT"
					+ " distinct"
					+ " name"
					+ " FROM artist_album_title_filter";
		} catch (Exception e) {
			throw new Exception("Could not get statement", e);
		}
		ResultSet resultSet;
		try {
			resultSet = database.executeQuery(statement, sqlReadItems);
		} catch (Exception e) {
			try {
				database.closeStatement(statement);
			} catch (Exception e1) {
			}
			throw new Exception("Could not exequte query '" +  sqlReadItems + "'");
		}
		List result = new ArrayList();
		try {
			while(resultSet.next()){
				String name = database.unescape(resultSet.getString("name"));
				result.add(name);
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
		} catch (Exception e) {
			throw new Exception("Could not close result set", e);
		}
		try {
			database.closeStatement(statement);
		} catch (Exception e) {
			throw new Exception("Could not close statement", e);
		}
		return result;
	}
	
	
	/**
	 * Replaces the filter stored under name with the items of filter. All existing rows for name
	 * are deleted first, then one INSERT per item runs on a single statement.
	 */
	public static void saveFilter(Injuk injuk, String name, ArtistAlbumTitleFilter filter) throws Exception{
		SqlDatabase database = injuk.getDatabase();
		try {
			ArtistAlbumTitleFilter.deleteFilter(injuk, name);
		} catch (Exception e1) {
			throw new Exception("Could not delete filter for name '" + name + "'", e1);
		}
		Connection connection; 
		try {
			connection = database.connect();
		} catch (Exception e) {
			throw new Exception("Could not get connection", e);
		}
		Statement statement;
		try {
			statement = database.createStatement(connection);
		} catch (Exception e) {
			throw new Exception("Could not get statement", e);
		}
		// Reads the passed filter's items, not this instance's. A filter with no items leaves the
		// name with no rows at all.
		for (int i = 0; i < filter.itemCount(); i++) {
			ArtistAlbumTitleItem item = filter.getItem(i);
			String sqlWriteNodeInfo = "INSERT INTO artist_album_title_filter(name, index, artist, album, title) VALUES (";
			// A missing field stays the Java null reference, which the string concatenation below
			// writes as the bare word null, giving SQL NULL. Example, values shown after escape:
			// name f at position 0 with artist a, no album and title t gives "INSERT INTO
			// artist_album_title_filter(name, index, artist, album, title) VALUES ('f', 0, 'a',
			// null, 't')".
			String escapedArtist = null;
			String escapedAlbum = null;
			String escapedTitle = null;
			if (item.getArtist() != null){
				escapedArtist = "'" + database.escape(item.getArtist()) + "'";
			}
			if (item.getAlbum() != null){
				escapedAlbum = "'" + database.escape(item.getAlbum()) + "'";
			}
			if (item.getTitle() != null){
				escapedTitle = "'" + database.escape(item.getTitle()) + "'";
			}
			// i is the zero-based list position, so the stored indexes restart at 0 on every save
			// whatever they were before.
			sqlWriteNodeInfo += "'" + database.escape(name) + "'";
			sqlWriteNodeInfo += ", ";
			sqlWriteNodeInfo += "" + i + "";
			sqlWriteNodeInfo += ", ";
			sqlWriteNodeInfo += escapedArtist;
			sqlWriteNodeInfo += ", ";
			sqlWriteNodeInfo += escapedAlbum;
			sqlWriteNodeInfo += ", ";
			sqlWriteNodeInfo += escapedTitle;
			sqlWriteNodeInfo += ")";
			try {
				database.executeUpdate(statement, sqlWriteNodeInfo);
			} catch (Exception e) {
				try {
					database.closeStatement(statement);
				} catch (Exception e1) {
				}
				throw new Exception("Could not exequte update '" +  sqlWriteNodeInfo + "'");
			}
		}
		try {
			database.closeStatement(statement);
		} catch (Exception e) {
			throw new Exception("Could not close statement", e);
		}
	}

	/**
	 * Builds a new filter from every row stored under name, unescaping artist, album and title; an
	 * unknown name yields a filter with no items. The query has no ORDER BY, so item order is
	 * whatever order the database returns, not necessarily the index column.
	 */
	public static ArtistAlbumTitleFilter loadFilter(Injuk injuk, String name) throws Exception {
		ArtistAlbumTitleFilter result = new ArtistAlbumTitleFilter(injuk);
		SqlDatabase database = injuk.getDatabase();
		Connection connection; 
		try {
			connection = database.connect();
		} catch (Exception e) {
			throw new Exception("Could not get connection", e);
		}
		Statement statement;
		try {
			statement = database.createStatement(connection);
		} catch (Exception e) {
			throw new Exception("Could not get statement", e);
		}
		String sqlReadItems = "SELECT"
				+ " distinct"
				+ " *"
				+ " FROM artist_album_title_filter"
				+ " WHERE"
				+ " name ='" + database.escape(name) + "'"; 
		ResultSet resultSet;
		try {
			resultSet = database.executeQuery(statement, sqlReadItems);
		} catch (Exception e) {
			try {
				database.closeStatement(statement);
			} catch (Exception e1) {
			}
			throw new Exception("Could not exequte query '" +  sqlReadItems + "'");
		}
		try {
			while(resultSet.next()){
				String artist = database.unescape(resultSet.getString("artist"));
				String album = database.unescape(resultSet.getString("album"));
				String title = database.unescape(resultSet.getString("title"));
				// Adds straight to the new filter's private list, which is reachable here because
				// this is the same class.
				result.items.add(new ArtistAlbumTitleItem(artist, album, title));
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
			throw new Exception("Could not read item", e);
		}
		try {
			database.closeResultSet(resultSet);
		} catch (Exception e) {
			throw new Exception("Could not close result set", e);
		}
		try {
			database.closeStatement(statement);
		} catch (Exception e) {
			throw new Exception("Could not close statement", e);
		}
		return result;
	}
	
	/**
	 * Deletes every row stored under name; a name with no rows matches nothing. saveFilter calls
	 * this before inserting.
	 */
	public static void deleteFilter(Injuk injuk, String name) throws Exception{
		SqlDatabase database = injuk.getDatabase();
		Connection connection; 
		try {
			connection = database.connect();
		} catch (Exception e) {
			throw new Exception("Could not get connection", e);
		}
		Statement statement;
		try {
			statement = database.createStatement(connection);
		} catch (Exception e) {
			throw new Exception("Could not get statement", e);
		}
		String sqlDeleteNodeInfo = 
				"DELETE"
				+ " FROM artist_album_title_filter"
				+ " WHERE"
				+ " name ='" + database.escape(name) + "'"; 
		try {
			database.executeUpdate(statement, sqlDeleteNodeInfo);
		} catch (Exception e) {
			try {
				database.closeStatement(statement);
			} catch (Exception e1) {
			}
			throw new Exception("Could not exequte query '" +  sqlDeleteNodeInfo + "'");
		}
		try {
			database.closeStatement(statement);
		} catch (Exception e) {
			throw new Exception("Could not close statement", e);
		}
	}

	/**
	 * Empties the whole table; importCsv uses this when deleteBeforeImport is set.
	 */
	private static void deleteAllFilters(Injuk injuk) throws Exception{
		SqlDatabase database = injuk.getDatabase();
		Connection connection; 
		try {
			connection = database.connect();
		} catch (Exception e) {
			throw new Exception("Could not get connection", e);
		}
		Statement statement;
		try {
			statement = database.createStatement(connection);
		} catch (Exception e) {
			throw new Exception("Could not get statement", e);
		}
		String sqlDeleteNodeInfo = 
				"DELETE"
				+ " FROM artist_album_title_filter"; 
		try {
			database.executeUpdate(statement, sqlDeleteNodeInfo);
		} catch (Exception e) {
			try {
				database.closeStatement(statement);
			} catch (Exception e1) {
			}
			throw new Exception("Could not exequte query '" +  sqlDeleteNodeInfo + "'");
		}
		try {
			database.closeStatement(statement);
		} catch (Exception e) {
			throw new Exception("Could not close statement", e);
		}
	}
	
	/**
	 * Builds one parenthesised OR of per-item terms; with no items it returns "(1=1)", which
	 * matches every row. Each item tests its most specific field together with the artist: title
	 * and artist when a title is set (the album is then ignored), else album and artist, else the
	 * artist alone. Example with items (a, null, t) and (b, null, null), values shown after
	 * escape, without the denormalized table: "(((paths_title='t') AND
	 * (paths_artist='a'))OR(paths_artist='b'))".
	 */
	public final String buildSqlCondition(){
		if (items.size() == 0){
			return "(1=1)";
		}
		StringBuffer result = new StringBuffer();
		result.append("(");
		SqlDatabase database = injuk.getDatabase();
		String colArtist = "paths_artist";
		String colAlbum = "paths_album";
		String colTitle = "paths_title";
		// The denormalized table has plain column names; otherwise the paths_ prefixed ones are used.
		if (injuk.isDenormalizedPropertiesUsed()) {
			colArtist = "artist";
			colAlbum = "album";
			colTitle = "title";
		}
		for (int i = 0; i < items.size(); i++) {
			if (i > 0){
				result.append("OR");
			}
			ArtistAlbumTitleItem item = (ArtistAlbumTitleItem) items.get(i);
			if (item.getTitle() != null){
				result.append("((" + colTitle + "='" + database.escape(item.getTitle()) + "') AND (" + colArtist + "='" + database.escape(item.getArtist()) + "'))");
			}else if (item.getAlbum() != null){
				result.append("((" + colAlbum + "='" + database.escape(item.getAlbum()) + "') AND (" + colArtist + "='" + database.escape(item.getArtist()) + "'))");
			}else {
				result.append("(" + colArtist + "='" + database.escape(item.getArtist()) + "')");
			}
		}
		result.append(")");
		return result.toString();
	}

    /**
     * Exports the content of the artist album title filter table into a file in csv format.
     * 
     * @param file where to save the data in csv format.
     * @param quote to use before and after the strings in the file. Should be usually only a " character.
     * @param separator between the data in the file. By default this is a , but we support also others to be overwritten for special cases. 
     */
    public final void exportCsv(File file, String quote, String separator) throws Exception {
    	// Opened before anything else, so the file is created or truncated even when the
    	// connection or the query then fails.
    	FileWriter outputStream = null;
        try {
            outputStream = new FileWriter(file);
        } catch (Exception e) {
            throw new Exception("Could not open file '" + file + "' for writing.", e);
        }
        Connection connection = null;
		SqlDatabase database = injuk.getDatabase();
		try {
			connection = database.connect();
		} catch (Exception e1) {
			try {
				outputStream.close();
			} catch (Exception e2) {
			}
			throw new Exception("Could not get connection!", e1);
		}
        //write the file type and the column names to the file              
        try {
            // importCsv compares the first line of a file with this exact text, without the
            // newline, before it accepts the file.
            outputStream.write("INJUK ARTIST-ALBUM-TITLE FILTER DATA VERSION 001\n");
            outputStream.write("name, index, artist, album, title" + "\n");
        } catch (Exception e) {
            try {
            	outputStream.close();
            } catch (Exception e1) {
            }
            throw new Exception("Could not write atributes and file type.", e);
        }
        Statement sqlStatement;
        try {
            sqlStatement = database.createStatement(connection);
        } catch (Exception e1) {
            try {
            	outputStream.close();
            } catch (Exception e2) {
            }
            throw new Exception("Could not create statement.", e1);
        }
        // Ordering by name and index keeps each filter's rows together and in list order.
        // importCsv relies on this, because it starts a new filter whenever the name changes.
        String sqlString = "SELECT DISTINCT * FROM artist_album_title_filter ORDER BY NAME, INDEX";
        DebugLog.logDebugNamed("<DB>ArtistAlbumTitleFilterItemSet.java", "writeDataBaseTableToCSVFile", "SQL-String = " + sqlString);
        ResultSet resultSet;
        try {
            resultSet = database.executeQuery(sqlStatement, sqlString);
        } catch (Exception e1) {
            try {
                database.closeStatement(sqlStatement);
            } catch (Exception e2) {
            }
            throw new Exception("Could not execute query '" + sqlString + "'", e1);
        }
		try {
        	while(resultSet.next()){
        		// Each row becomes: the quoted name, the bare index, then artist, album and title,
        		// each quoted when present or left empty when null. Every field is followed by the
        		// separator, so each line ends with a trailing separator. Values are written as
        		// stored, not passed through unescape. Example with quote " and separator ,: name
        		// f, index 0, artist a, no album, title t gives "f",0,"a",,"t",
        		StringBuffer line = new StringBuffer();
        		String artist = resultSet.getString("artist");
        		String album = resultSet.getString("album");
        		String title = resultSet.getString("title");
        		line.append(quote);
        		line.append(resultSet.getString("name"));
        		line.append(quote);
        		line.append(separator);
        		line.append(resultSet.getString("index"));
        		line.append(separator);
                if (artist != null){
                	line.append(quote);
                	line.append(artist);
                	line.append(quote);
                }
    			line.append(separator);
                if (album != null){
                	line.append(quote);
                	line.append(album);
                	line.append(quote);
                }
    			line.append(separator);
                if (title != null){
                	line.append(quote);
                	line.append(title);
                	line.append(quote);
                }
    			line.append(separator);
    			line.append("\n");
    			outputStream.write(line.toString());
        	}
        } catch (IOException e1) {
            try {
            	database.closeResultSet(resultSet);
            } catch (Exception e2) {
            }
            try {
            	database.closeStatement(sqlStatement);
            } catch (Exception e2) {
            }
            try {
            	outputStream.close();
            } catch (Exception e2) {
            }
        	throw new Exception("Could not write to file '" + file + "'", e1);
        } catch (Exception e1) {
            try {
            	database.closeResultSet(resultSet);
            } catch (Exception e2) {
            }
            try {
            	database.closeStatement(sqlStatement);
            } catch (Exception e2) {
            }
            try {
            	outputStream.close();
            } catch (Exception e2) {
            }
        	throw new Exception("Could not read result set.", e1);
		} 
        try {
        	database.closeResultSet(resultSet);
        } catch (Exception e1) {
            try {
            	database.closeStatement(sqlStatement);
            } catch (Exception e2) {
            }
            try {
            	outputStream.close();
            } catch (Exception e) {
            }
        	throw new Exception("Could not close result set.", e1);
        } 
        try {
        	database.closeStatement(sqlStatement);
        } catch (Exception e1) {
            try {
            	outputStream.close();
            } catch (Exception e) {
            }
        	throw new Exception("Could not close statement.", e1);
        }
        try {
			outputStream.close();
		} catch (Exception e) {
			throw new Exception("Could not close file '" + file + "'", e);
		}
    }

    /**
     * Imports the content from a csv file to the database table.
     * <br>
     * If the first line of the csv file is not the expected file type header an
     * {@link Exception} is thrown and an import is not done.
     * 
	 * @param injuk to get access to the database.
	 * @param path the path of the file to import from.
     * @param deleteBeforeImport set to true to delete all filters before the import
	 * @param overwrite will overwrite existing filters in the database.
     */
    public final void importCsv(Injuk injuk, String path, boolean deleteBeforeImport, boolean overwrite) throws Exception{
		// Uses the injuk parameter rather than the instance field, and never touches this
		// instance's items.
		SqlDatabase database = injuk.getDatabase();
    	String fileTypeLine;
		try {
			fileTypeLine = FileUtils.readFirstLine(path);
		} catch (Exception e) {
			throw new Exception("Could not read first line from file '" + path + "'", e);
		}
    	// A file without this exact first line is rejected before anything is deleted.
    	if (!fileTypeLine.equals("INJUK ARTIST-ALBUM-TITLE FILTER DATA VERSION 001")){
    		throw new Exception("Wrong file type for artist-album-title filter data!");
    	}
		// The table is cleared before CsvReader opens the file, so a later open or read failure
		// leaves the deleted filters gone.
		if (deleteBeforeImport){
	    	try {
				ArtistAlbumTitleFilter.deleteAllFilters(injuk);
			} catch (Exception e) {
				throw new Exception("Could not delete property filters.", e);
			}
		}
		CsvReader reader = null;
		try {
			reader = new CsvReader(new File(path), ",", "\"", false, 2);
		} catch (Exception e2) {
			throw new Exception("Could not open import file '" + path + "'", e2);
		}
		// currentSet collects the consecutive records that share one name. lastName stays null
		// until the first record, so the first name change has nothing to save.
		ArtistAlbumTitleFilter currentSet = new ArtistAlbumTitleFilter(injuk);
		String lastName = null;
		try {
			while (reader.readRecord()){
				String name = database.unescape(reader.getString("name"));
				// A new name closes the previous group, which is saved when overwrite is set or
				// when no filter of that name exists yet. Records of one name that are not
				// adjacent form separate groups: with overwrite the later group replaces the
				// earlier one, and without it the later group is skipped because the name now
				// exists.
				if (!name.equals(lastName)){
					try {
						if (lastName != null){
			        		if (overwrite || (!ArtistAlbumTitleFilter.hasFilter(injuk, lastName))){
								ArtistAlbumTitleFilter.saveFilter(injuk, lastName, currentSet);
			        		}
						}
					} catch (Exception e1) {
						try {
							reader.close();
						} catch (Exception e2) {
						}
						throw new Exception("Could not save filter '" + lastName + "'", e1);
					}
					currentSet = new ArtistAlbumTitleFilter(injuk);
				}
				// The file's index column is not read; saveFilter numbers the items by the order
				// they appear in the file.
				String artist = null;
				if (!reader.isNull("artist")){
					artist = database.unescape(reader.getString("artist"));
				}
				String album = null;
				if (!reader.isNull("album")){
					album = database.unescape(reader.getString("album"));
				}
				String title = null;
				if (!reader.isNull("title")){
					title = database.unescape(reader.getString("title"));
				}
				currentSet.addItem(new ArtistAlbumTitleItem(artist, album, title));
				lastName = name;
			}
		} catch (Exception e1) {
			try {
				reader.close();
			} catch (Exception e) {
			}
			throw new Exception("Could not read import file '" + path + "'", e1);
		}
		// The final group is saved after the loop, because no further name change triggers it. A
		// file with no records leaves lastName null and saves nothing.
		try {
			if (lastName != null){
        		if (overwrite || (!ArtistAlbumTitleFilter.hasFilter(injuk, lastName))){
					ArtistAlbumTitleFilter.saveFilter(injuk, lastName, currentSet);
        		}
			}
		} catch (Exception e1) {
			try {
				reader.close();
			} catch (Exception e2) {
			}
			throw new Exception("Could not save filter '" + lastName + "'", e1);
		}
		try {
			reader.close();
		} catch (Exception e) {
			throw new Exception("Could not close import file '" + path + "'", e);
		}
    }
    
    
    /**
     * Writes to file a script that recreates the table: a CREATE TABLE line, one INSERT per stored
     * row, then the index statements as a single multi-line entry. Nothing is written until the
     * whole result set has been read, so a read failure produces no file.
     */
    public final void exportSql(File file) throws Exception{
		List lines = new ArrayList();
        Connection connection = null;
		SqlDatabase database = injuk.getDatabase();
		try {
			connection = database.connect();
		} catch (Exception e1) {
			throw new Exception("Could not get connection!", e1);
		}
		StringBuffer sbCreateTableStatement = new StringBuffer();
		// The column types are fixed here in the script text, not read from the live table.
		sbCreateTableStatement.append("create table artist_album_title_filter (name varchar(50), index int, artist varchar(50), album varchar(50), title varchar(50));");
		lines.add(sbCreateTableStatement.toString());
        Statement sqlStatement;
        String sqlString;
        try {
            sqlStatement = database.createStatement(connection);
            sqlString = "SELECT DISTINCT * FROM artist_album_title_filter";
        } catch (Exception e1) {
            throw new Exception("Could not create statement.", e1);
        }
        ResultSet resultSet;
        try {
            resultSet = database.executeQuery(sqlStatement, sqlString);
        } catch (Exception e1) {
            try {
                database.closeStatement(sqlStatement);
            } catch (Exception e2) {
            }
            throw new Exception("Could not execute query '" + sqlString + "'", e1);
        }
		StringBuffer insert = new StringBuffer("INSERT INTO artist_album_title_filter(name, index, artist, album, title) VALUES (");
		try {
        	while(resultSet.next()){
        		// Each row starts from a fresh copy of the shared prefix, so insert itself is
        		// never appended to.
        		StringBuffer insertNow = new StringBuffer(insert.toString());
        		String artist = resultSet.getString("artist");
                String artistString = "null";
                if (artist != null){
                	// Each text value is unescaped and escaped again before quoting, and a null
                	// column becomes the bare word null. Example, values shown after escape: name
                	// f, index 0, artist a, no album, title t becomes "INSERT INTO
                	// artist_album_title_filter(name, index, artist, album, title) VALUES ('f', 0,
                	// 'a', null, 't');".
                	artistString = "'" + database.escape(database.unescape(artist)) + "'";
                }
        		String album = resultSet.getString("album");
                String albumString = "null";
                if (album != null){
                	albumString = "'" + database.escape(database.unescape(album)) + "'";
                }
        		String title = resultSet.getString("title");
                String titleString = "null";
                if (title != null){
                	titleString = "'" + database.escape(database.unescape(title)) + "'";
                }
                
                insertNow.append("'");
                insertNow.append(database.escape(database.unescape(resultSet.getString("name"))));
                insertNow.append("', ");
                insertNow.append(resultSet.getString("index"));
                insertNow.append(", ");
                insertNow.append(artistString);
                insertNow.append(", ");
                insertNow.append(albumString);
                insertNow.append(", ");
                insertNow.append(titleString);
                insertNow.append(");");
                lines.add(insertNow.toString());
    			
        	}
        } catch (Exception e1) {
            try {
            	database.closeResultSet(resultSet);
            } catch (Exception e2) {
            }
            try {
            	database.closeStatement(sqlStatement);
            } catch (Exception e2) {
            }
        	throw new Exception("Could not read result set.", e1);
		} 
        try {
        	database.closeResultSet(resultSet);
        } catch (Exception e1) {
        	throw new Exception("Could not close result set.", e1);
        } 
        try {
        	database.closeStatement(sqlStatement);
        } catch (Exception e1) {
        	throw new Exception("Could not close statement.", e1);
        }
        
        StringBuffer sbCreateIndizes = new StringBuffer();
        sbCreateIndizes.append("CREATE INDEX ORIGINDEX ON ARTIST_ALBUM_TITLE_FILTER(ARTIST);\n");
        sbCreateIndizes.append("CREATE INDEX ARTIST_ALBUM_TITLE_FILTER_IDX_ARTIST_TITLE ON ARTIST_ALBUM_TITLE_FILTER\n");
        sbCreateIndizes.append("(\n");
        sbCreateIndizes.append("   ARTIST,\n");
        sbCreateIndizes.append("   TITLE\n");
        sbCreateIndizes.append(");\n");
        sbCreateIndizes.append("\n");
        sbCreateIndizes.append("CREATE INDEX ARTIST_ALBUM_TITLE_FILTER_IDX_ARTIST_ALBUM_TITLE ON ARTIST_ALBUM_TITLE_FILTER\n");
        sbCreateIndizes.append("(\n");
        sbCreateIndizes.append("   ARTIST,\n");
        sbCreateIndizes.append("   ALBUM,\n");
        sbCreateIndizes.append("   TITLE\n");
        sbCreateIndizes.append(");");
        lines.add(sbCreateIndizes.toString());
		try {
			FileUtils.writeLines(file.getAbsolutePath(), lines);
		} catch (Exception e) {
			throw new Exception("Could not write data to file '" + file.getAbsolutePath() + "'", e);
		}
    }
}
