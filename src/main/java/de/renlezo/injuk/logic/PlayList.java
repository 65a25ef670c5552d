/*
 * Holds an ordered list of SongInfo entries with a current position, and builds, saves, loads and
 * rearranges such lists. createPlayList builds SQL that joins music file paths with artist-,
 * album- and title-level property rows (or reads a denormalized table) and applies the filters. It
 * then optionally drops repeated artist/title pairs and caps the songs per artist after shuffling.
 * Saved lists are rows of the playlist table plus one PLAYLIST_POSITION row, keyed by a stored
 * name mapped from the caller's name. Reordering methods capture the current song first and look
 * it up again afterwards, so the position follows the song.
 */
package de.renlezo.injuk.logic;

import de.renlezo.generalclasses.DebugLog;
import de.renlezo.generalclasses.FileUtils;
import de.renlezo.generalclasses.StopWatch;
import de.renlezo.injuk.Injuk;
import de.renlezo.injuk.DatabaseType;
import de.renlezo.injuk.db.SqlDatabase;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A play list of songs with a current position
 */
public final class PlayList {
    /**
     * Raw list of SongInfo objects in play order. Most editing methods change it in place, while
     * orderSongs replaces the reference with the list ArtistSpacer returns.
     */
    private List songs = null;
    /**
     * Zero-based index of the current song, or -1 when there is none. getSong returns null for any
     * value outside 0..size-1, so an out-of-range position simply means no current song.
     */
    private int position = 0;

    /**
     * Creates an empty play list
     */
    public PlayList(){
        // An empty list starts at 0, which getSong still treats as no song until something is
        // added. createPlayList changes it to -1 when no song matched.
        this.songs = new ArrayList();
        this.position = 0;
    }

    /**
     * Query for the properties that are set for a whole artist (album and title are '*')
     */
    private static String level1Query(Injuk injuk, List columnsAndProperties) {
        StringBuffer result = new StringBuffer("");
        // Derby renames the key columns to l1_artist etc. because the Derby join in
        // createPlayListSql compares them unqualified. The msAccess variant keeps plain
        // artist/album/title, and its join qualifies them as l1.artist instead. For any other
        // database type no SELECT head is appended.
        if (injuk.getDatabaseType() == DatabaseType.derby) {
            // The constant l1set is 1 on every level row. After the LEFT JOIN it is null for songs
            // whose artist has no artist-level entry.
            result.append("SELECT 1 as l1set, artist as l1_artist, album as l1_album, title as l1_title");
        } else if (injuk.getDatabaseType() == DatabaseType.msAccess) {
            result.append("SELECT DISTINCT 1 as l1set, artist, album, title");
        }
        // One column per property definition, the stored p_<name> column renamed with the level
        // prefix. For example, a definition named rating adds ", p_rating as l1_rating", which
        // keeps same-named properties of the three levels apart in the joined row.
        for (int i = 0; i < columnsAndProperties.size(); ++i) {
            result.append(", ").append("p_").append(((PropertyDefinition)columnsAndProperties.get(i)).getName()).append(" as l1_").append(((PropertyDefinition)columnsAndProperties.get(i)).getName());
        }
        // Level 1 rows have both album and title set to the wildcard '*', so they describe a whole
        // artist and are joined on artist alone.
        result.append(" FROM ").append("properties").append(" WHERE (album = '*') AND (title = '*')");
        return result.toString();
    }
    
    /**
     * Query for the properties that are set for an album (title is '*')
     */
    private static String level2Query(Injuk injuk, List columnsAndProperties) {
        StringBuffer result = new StringBuffer();
        if (injuk.getDatabaseType() == DatabaseType.derby) {
            result.append("SELECT 1 as l2set, artist as l2_artist, album as l2_album, title as l2_title");
        } else if (injuk.getDatabaseType() == DatabaseType.msAccess) {
            result.append("SELECT DISTINCT 1 as l2set, artist, album, title");
        }
        for (int i = 0; i < columnsAndProperties.size(); ++i) {
            result.append(", ").append("p_").append(((PropertyDefinition)columnsAndProperties.get(i)).getName()).append(" as l2_").append(((PropertyDefinition)columnsAndProperties.get(i)).getName());
        }
        // Level 2 rows name an album but use the wildcard title, so they are joined on artist and
        // album.
        result.append(" FROM ").append("properties").append(" WHERE (album <> '*') AND (title = '*')");
        return result.toString();
    }
    
    /**
     * Query for the properties that are set for a title of an artist (album is '*')
     */
    private static String level3Query(Injuk injuk, List columnsAndProperties) {
        StringBuffer result = new StringBuffer();
        if (injuk.getDatabaseType() == DatabaseType.derby) {
            result.append("SELECT 1 as l3set, artist as l3_artist, album as l3_album, title as l3_title");
        } else if (injuk.getDatabaseType() == DatabaseType.msAccess) {
            result.append("SELECT DISTINCT 1 as l3set, artist, album, title");
        }
        for (int i = 0; i < columnsAndProperties.size(); ++i) {
            result.append(", ").append("p_").append(((PropertyDefinition)columnsAndProperties.get(i)).getName()).append(" as l3_").append(((PropertyDefinition)columnsAndProperties.get(i)).getName());
        }
        // Level 3 rows use the wildcard album and name a title, so they apply to that title of the
        // artist on any album and are joined on artist and title.
        result.append(" FROM ").append("properties").append(" WHERE (album = '*') AND (title <> '*')");
        return result.toString();
    }
    
    
    /**
     * Builds the query that selects the songs matching the given filters
     */
    private static String createPlayListSql(Injuk injuk, PropertyFilters additionalFilters, ArtistAlbumTitleFilter filterIncluded, ArtistAlbumTitleFilter filterExcluded, List columnsAndProperties){
        StringBuffer sqlFull = new StringBuffer();
        String level1Query = level1Query(injuk, columnsAndProperties);
        String level2Query = level2Query(injuk, columnsAndProperties);
        String level3Query = level3Query(injuk, columnsAndProperties);
        // A missing filter falls back to a neutral condition: (1=1) keeps every row for the
        // property and include clauses.
        String propertyFilterWhereClause = "(1=1)";
        if (additionalFilters != null){
            propertyFilterWhereClause = additionalFilters.buildWhereClause();
        }
        String artistAlbumTitleWhereClause = "(1=1)";
        if (filterIncluded != null){
            artistAlbumTitleWhereClause = filterIncluded.buildSqlCondition();
        }
        // The exclusion clause is later wrapped in NOT(...), so the default (1=0) becomes
        // NOT((1=0)) and excludes nothing.
        String excludedArtistAlbumTitleWhereClause = "(1=0)";
        if (filterExcluded != null){
            excludedArtistAlbumTitleWhereClause = filterExcluded.buildSqlCondition();
        }
        DebugLog.logDebugNamed("<DB>PlayList.java", "createPlayListCreationSQLString", "propertyFilterWhereClause = \n>>"+propertyFilterWhereClause+"<<");
        // The denormalized variant reads one table without the level joins. It renames artist,
        // album and title to the same paths_* names the joined variant produces, so createPlayList
        // reads both result shapes alike.
        if (injuk.isDenormalizedPropertiesUsed()){
            sqlFull.append("SELECT artist as paths_artist, album as paths_album, title as paths_title, tracknumber, bitrate, length_in_seconds\n");
            sqlFull.append(" FROM DENORMALIZED_PROPERTIES\n");
            sqlFull.append(" WHERE ("+propertyFilterWhereClause+")" +"\n AND ("+artistAlbumTitleWhereClause+")" + "\n AND (NOT("+excludedArtistAlbumTitleWhereClause+"))\n");
            sqlFull.append(" ORDER BY paths_artist, paths_album, tracknumber, paths_title");
        } else {
            // Three nested LEFT JOINs: file rows are joined with artist-level rows, that result
            // with album-level rows, and finally with title-level rows. A file row without
            // property rows therefore still appears, with null property columns.
            if (injuk.getDatabaseType() == DatabaseType.msAccess) {
                // The msAccess variant adds DISTINCT and reaches columns through the derived table
                // aliases (l1.artist, paths2.paths.paths_artist), because its level subqueries
                // keep the plain column names.
                sqlFull.append("SELECT distinct paths2.*, l3.*\n");
                sqlFull.append("FROM(\n");
                sqlFull.append("  SELECT paths.*, l2.*\n");
                sqlFull.append("   FROM(\n");
                sqlFull.append("     SELECT paths.artist as paths_artist, paths.album as paths_album, paths.title as paths_title, paths.tracknumber, paths.LENGTH_IN_SECONDS, paths.BITRATE, l1.* from music_file_path paths\n");
                sqlFull.append("        LEFT JOIN\n");
                sqlFull.append("         ("+level1Query+") l1\n");
                sqlFull.append("         on (paths.artist = l1.artist)\n");
                sqlFull.append("   ) paths\n");
                sqlFull.append("      LEFT JOIN\n");
                sqlFull.append("      ("+level2Query+") l2\n");
                sqlFull.append("      on ((paths.paths_artist = l2.artist) and (paths.paths_album = l2.album))\n");
                sqlFull.append(") paths2\n");
                sqlFull.append("   LEFT JOIN\n");
                sqlFull.append("   ("+level3Query+")"+" l3");
                sqlFull.append("   on ((paths2.paths.paths_artist = l3.artist) and (paths2.paths.paths_title = l3.title))\n");
                // The three filter clauses are combined with AND, the exclusion negated. The ORDER
                // BY (artist, album, track number, title) is the order in which songs enter the
                // list before any shuffling.
                sqlFull.append(" WHERE ("+propertyFilterWhereClause+")" +"\n AND ("+artistAlbumTitleWhereClause+")" + "\n AND (NOT("+excludedArtistAlbumTitleWhereClause+"))\n");
                sqlFull.append(" ORDER BY paths_artist, paths_album, tracknumber, paths_title");
            } else if (injuk.getDatabaseType() == DatabaseType.derby) {
                // Derby refers to the prefixed aliases (l1_artist, l2_album, l3_title)
                // unqualified, which is why the level queries rename those columns for this
                // database type.
                sqlFull.append("SELECT paths2.*, l3.*\n");
                sqlFull.append("FROM(\n");
                sqlFull.append("  SELECT paths.*, l2.*\n");
                sqlFull.append("   FROM(\n");
                sqlFull.append("     SELECT paths.artist as paths_artist, paths.album as paths_album, paths.title as paths_title, paths.tracknumber, paths.LENGTH_IN_SECONDS, paths.BITRATE, l1.* from music_file_path paths\n");
                sqlFull.append("        LEFT JOIN\n");
                sqlFull.append("         ("+level1Query+") l1\n");
                sqlFull.append("         on (paths.artist = l1_artist)\n");
                sqlFull.append("   ) paths\n");
                sqlFull.append("      LEFT JOIN\n");
                sqlFull.append("      ("+level2Query+") l2\n");
                sqlFull.append("      on ((paths_artist = l2_artist) and (paths.paths_album = l2_album))\n");
                sqlFull.append(") paths2\n");
                sqlFull.append("   LEFT JOIN\n");
                sqlFull.append("   ("+level3Query+")"+" l3");
                sqlFull.append("   on ((paths_artist = l3_artist) and (paths_title = l3_title))\n");
                sqlFull.append(" WHERE ("+propertyFilterWhereClause+")" +"\n AND ("+artistAlbumTitleWhereClause+")" + "\n AND (NOT("+excludedArtistAlbumTitleWhereClause+"))\n");
                sqlFull.append(" ORDER BY paths_artist, paths_album, tracknumber, paths_title");
            }
        }
        return sqlFull.toString();
    }

    
    /**
     * Creates a play list from the songs matching the given filters.<br>
     * With noDuplicates a song with the same artist and title is only added once.<br>
     * With a positive artistAppearance the songs are shuffled and each artist appears at most that often.
     * @throws Exception 
     */
    public static PlayList createPlayList(Injuk injuk, PropertyFilters additionalFilters, ArtistAlbumTitleFilter filterIncluded, ArtistAlbumTitleFilter filterExcluded, List columnsAndProperties, boolean noDuplicates, int artistAppearance) throws Exception {
        PlayList result = new PlayList();
        
        SqlDatabase db = injuk.getDatabase();
        Connection conn = null;
        try {
        	conn = db.connect();
        } catch (Exception e1) {
			throw new Exception("Could not get connection", e1);
		}
        Statement stmt = null;
        try {
        	stmt = db.createStatement(conn);
        } catch (Exception e1) {
			throw new Exception("Could not create statement.", e1);
		}
        
        
        String sqlFull = createPlayListSql(injuk, additionalFilters, filterIncluded, filterExcluded, columnsAndProperties);  
        DebugLog.logDebugNamed(null, "createPlayList", "sqlString = \n"+sqlFull);
        // Only the query execution is timed, for the debug log line below.
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        ResultSet rs = null;
        try {
        	rs = db.executeQuery(stmt, sqlFull);
        } catch (Exception e) {
           	// The statement is closed on a best-effort basis and close errors are swallowed, so
           	// the rethrown exception carries the query failure as its cause.
           	try {
				db.closeStatement(stmt);
			} catch (Exception e2) {
			}
			throw new Exception("Could not execute query '"+sqlFull+"'", e);
		}
        stopWatch.stop();
        DebugLog.logDebugNamed(null, "createPlayList", "Time for SQL-Query = "+stopWatch.getElapsed());

        String artistName = null;
        String albumName = null;
        String titleName = null;
        int trackNumber = 0;
        long lengthInSeconds = 0;
        int bitrate = 0;
        // treeAppearances maps each artist to the number of distinct songs kept for it. songMap
        // serves as a set of SongInfo already added. Both are TreeMaps without a comparator, so
        // SongInfo keys rely on their natural ordering, and songs that compare equal count as one.
        TreeMap treeAppearances = new TreeMap();
        TreeMap songMap = new TreeMap();
        while (rs.next()){
        	artistName = db.unescape(rs.getString("paths_artist"));
        	albumName = db.unescape(rs.getString("paths_album"));
            titleName = db.unescape(rs.getString("paths_title"));
            trackNumber = rs.getInt("tracknumber");
            lengthInSeconds = rs.getInt("LENGTH_IN_SECONDS");
            bitrate = rs.getInt("BITRATE");
            
            // containsSong scans the list built so far, so with noDuplicates only the first row of
            // an artist/title pair is kept, whatever its album. Under the ORDER BY, that is the
            // album sorting first for that artist.
            if (noDuplicates && (result.containsSong(artistName, titleName))){
            	continue;
            }
            
            SongInfo songToAdd = new SongInfo(artistName, albumName, titleName, trackNumber, lengthInSeconds, bitrate);
            // The count is taken for each song the songMap check below adds. It is used later to
            // trim each artist down to artistAppearance songs.
            if ((artistAppearance > 0) && (!songMap.containsKey(songToAdd))){
	            Integer oldCount = (Integer)treeAppearances.get(artistName);
	            if (oldCount == null){
	            	oldCount = new Integer(1);
	            } else {
	            	oldCount = new Integer(oldCount.intValue()+1);
	            }
	            treeAppearances.put(artistName, oldCount);
            }
            
            // A row that maps to an already added SongInfo is skipped, so each song enters the
            // list once.
            if (!songMap.containsKey(songToAdd)){
	            songMap.put(songToAdd, Boolean.TRUE);
	            result.songs.add(songToAdd);
            }
        }
        
        try {
			db.closeResultSet(rs);
		} catch (Exception e) {
			throw new Exception("Could not close result set.", e);
		}
        try {
        	db.closeStatement(stmt);
        } catch (Exception e) {
			throw new Exception("Could not close statement.", e);
		}
        
        // Shuffling before trimming matters because removeSongs drops an artist's earliest songs
        // in list order, which after the shuffle are random ones. For example, with
        // artistAppearance 2 an artist counted 5 times gets removeSongs(artist, 3), and 2 of its
        // songs stay at random places.
        if (artistAppearance > 0){
        	Collections.shuffle(result.songs);
        	String aktArtist = null;
        	// Drains treeAppearances one artist at a time in key order. Artists at or under the
        	// limit are only removed from the map.
        	while (!treeAppearances.isEmpty()){
        		aktArtist = (String)treeAppearances.firstKey();
        		int numOfExistingTitles = ((Integer)treeAppearances.get(aktArtist)).intValue();
        		if (numOfExistingTitles > artistAppearance){
        			result.removeSongs(aktArtist, numOfExistingTitles-artistAppearance);
        		}
        		treeAppearances.remove(aktArtist);
        	}
        }

        // An empty result gets -1 so there is no current song. Otherwise the current song is the
        // first one.
        if (result.songs.size() == 0){
        	result.position = -1;
        } else {
        	result.position = 0;
        }
        
        return result;
    }
    
    /**
     * The number of songs in this play list
     * @return
     */
    public final int size(){
    	return songs.size();
    }

    /**
     * Returns the info of the song at given index or null if no such song exists
     * @param index
     * @return
     */
    public final SongInfo getSong(int index){
    	// The range is checked here instead of letting List.get throw, so any invalid position,
    	// including -1, maps to null.
    	if (index < 0) return null;
    	if (songs == null) return null;
    	if (songs.size() <= index) return null;
    	return (SongInfo)songs.get(index);
    }

	/**
	 * Linear scan comparing artist and title with equals and ignoring the album, so the same title
	 * on two albums counts as contained. Called once per row, the noDuplicates pass grows
	 * quadratically with the list size.
	 */
	private boolean containsSong(String artist, String title) {
		Iterator it = songs.iterator();
		while(it.hasNext()){
			SongInfo song = (SongInfo)it.next();
			if (song.getArtist().equals(artist) && (song.getTitle().equals(title))){
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes the first numberToRemove songs of the artist in current list order. i only advances
	 * when nothing was removed, because List.remove shifts the next element onto i. If the artist
	 * has fewer songs than requested, the loop ends at the end of the list.
	 */
	private void removeSongs(String artist, int numberToRemove) {
		int removeCount = numberToRemove;
		int i = 0;
		while((i < songs.size()) && (removeCount > 0)){
			SongInfo song = (SongInfo)songs.get(i);
			if (song.getArtist().equals(artist)){
				songs.remove(i);
				--removeCount;
			} else {
				++i;
			}
		}
	}
	
	   /**
     * @param justOneTrackPerPlaylist true if the export should stop after the first title
     * @throws Exception 
     */
    public final void exportPaths(Injuk injuk, String myPath, boolean justOneTrackPerPlaylist) throws Exception {
        // Resolves the file paths of all songs through MusicFilePathsHandler and writes them one
        // per line to myPath. With justOneTrackPerPlaylist only the first resolved path is
        // written. An empty path list hands an empty Vector to FileUtils.writeLines.
        MusicFilePathsHandler musicFilePathHandler = new MusicFilePathsHandler(injuk);
        
        Vector content = new Vector();
        List paths = null;
        try {
        	paths = musicFilePathHandler.getPaths(songs);
		} catch (Exception e) {
			throw new Exception("Could not get paths", e);
		}
        if (!justOneTrackPerPlaylist){
            Iterator it = paths.iterator();
            while(it.hasNext()){
                String aktFullFilename = (String)it.next();
               	content.add(aktFullFilename);
            }
        } else {
            if (paths.size() > 0){ 
                String aktFullFilename = (String)paths.get(0);
                content.add(aktFullFilename);
            }
        }
        FileUtils.writeLines(myPath, content);
    }
    
    /**
     * Replaces each of the characters \ / : * ? " < > | with an underscore, using literal
     * String.replace rather than regex. For example, "AC/DC: Live?" becomes "AC_DC_ Live_".
     */
    private static String sanitizeFileName(String str){
    	return str.replace("\\", "_").replace("/", "_").replace(":", "_").replace("*", "_").replace("?", "_").replace("\"", "_").replace("<", "_").replace(">", "_").replace("|", "_");
    }
    
    /**
     * Looks up the song's path and returns File.length, which yields 0 for a file that does not
     * exist rather than an error.
     */
    public static long getFileSize(MusicFilePathsHandler musicFilePathHandler, SongInfo songInfo) throws Exception {
        String fullFileNameOfMyEntry = null;
        try {
        	fullFileNameOfMyEntry = musicFilePathHandler.getPath(songInfo);
        } catch (Exception e) {
            throw new Exception("Could not get paths", e);
        }
        File mySrcFile = new File(fullFileNameOfMyEntry);
        return mySrcFile.length();
    }
    
    /**
     * Copies the file of the song into the given directory, prefixed with its zero padded number
     * @throws Exception 
     */
    public final void copySong(MusicFilePathsHandler musicFilePathHandler, SongInfo songInfo, File myDir, int myNumber, int numberOfFiles) throws Exception {
        // The padding width is the digit count of numberOfFiles+1, and the number shown is the
        // zero-based myNumber plus 1. With numberOfFiles 99 the width is 3 and myNumber 4 becomes
        // "005". With numberOfFiles 8 the width is 1, giving "5".
        int digits = String.valueOf(numberOfFiles+1).length();
        String myNumberStr = String.format("%1$0"+digits+"d", new Integer(myNumber+1));
        String fullFileNameOfMyEntry = null;
        try {
        	fullFileNameOfMyEntry = musicFilePathHandler.getPath(songInfo);
        } catch (Exception e) {
            throw new Exception("Could not get paths", e);
        }
        // Pattern <number>-<artist>-<title>.mp3 with artist and title sanitized, for example
        // "005-AC_DC-Thunder.mp3". The .mp3 extension is used whatever the source file is called.
        String destinationFileName = myNumberStr + "-"+sanitizeFileName(songInfo.getArtist())+"-" + sanitizeFileName(songInfo.getTitle())+".mp3";
        try {
			FileUtils.copyFile(new File(fullFileNameOfMyEntry), new File(myDir, destinationFileName));
		} catch (Exception e) {
		    throw new Exception("Could not copy file from '"+fullFileNameOfMyEntry+" to "+new File(myDir, destinationFileName).getAbsolutePath());
		}
    }    
    
    
    /**
     * Removes all song rows of the named list, then its position row. deletePlayListPosition
     * receives the unmapped parameter and applies the name mapping itself.
     */
    public static void deletePlayList(Injuk injuk, String playListNameParam) throws Exception {
    	SqlDatabase db = injuk.getDatabase();
        Connection conn = null;
        try {
        	conn = db.connect();
        } catch (Exception e1) {
			throw new Exception("Could not get connection", e1);
		}
        Statement stmt = null;
        try {
        	stmt = db.createStatement(conn);
        } catch (Exception e1) {
			throw new Exception("Could not get statement", e1);
		}
        // Name mapping used by every stored-list method: null becomes "default", and any other
        // name gets the prefix "s_", so "party" is stored as "s_party". A user list called
        // "default" is therefore kept apart from the default list as "s_default".
        String playListName = playListNameParam;
		if (playListName == null){
			playListName = "default";
		} else {
			playListName = "s_"+playListName;
		}
        String sql = "DELETE FROM playlist WHERE name = '"+db.escape(playListName)+"'";
        try {
            db.executeUpdate(stmt, sql);
        } catch (Exception e) {
           	try {
				db.closeStatement(stmt);
			} catch (Exception e2) {
			}
			throw new Exception("Could not exequte query '"+sql+"'");
		}
       	try {
			db.closeStatement(stmt);
		} catch (Exception e) {
			throw new Exception("Could not close statement", e);
		}
       	
		try {
			PlayList.deletePlayListPosition(injuk, playListNameParam);
		} catch (Exception e) {
			throw new Exception("Could not delete play list pos of playlist '"+playListNameParam+"'", e);
		}

    }

    /**
     * Deletes the PLAYLIST_POSITION rows of the mapped name, so a following insert by
     * replacePlayListPosition leaves a single row.
     */
    private static void deletePlayListPosition(Injuk injuk, String playListNameParam) throws Exception {
		SqlDatabase db = injuk.getDatabase();
        Connection conn = null;
        try {
        	conn = db.connect();
        } catch (Exception e1) {
			throw new Exception("Could not get connection", e1);
		}
        Statement stmt = null;
        try {
        	stmt = db.createStatement(conn);
        } catch (Exception e1) {
			throw new Exception("Could not get statement", e1);
		}
        String playListName = playListNameParam;
		if (playListName == null){
			playListName = "default";
		} else {
			playListName = "s_"+playListName;
		}
        String sql = "DELETE FROM PLAYLIST_POSITION WHERE PLAYLIST_NAME = '"+db.escape(playListName)+"'";
        try {
            db.executeUpdate(stmt, sql);
        } catch (Exception e) {
           	try {
				db.closeStatement(stmt);
			} catch (Exception e2) {
			}
			throw new Exception("Could not exequte update '"+sql+"'");
		}
       	try {
			db.closeStatement(stmt);
		} catch (Exception e) {
			throw new Exception("Could not close statement", e);
		}		
	}
    
    /**
     * Stores the given position as the current position of the play list
     * @throws Exception 
     */
    private static void replacePlayListPosition(Injuk injuk, String playListNameParam, int position) throws Exception {
    	// Delete followed by insert instead of an update, so this works whether or not a position
    	// row already exists.
    	try {
			deletePlayListPosition(injuk, playListNameParam);
		} catch (Exception e) {
			throw new Exception("Could not delete play list pos of play list with name '"+playListNameParam+"'", e);
		}
		SqlDatabase db = injuk.getDatabase();
        Connection conn = null;
        try {
        	conn = db.connect();
        } catch (Exception e1) {
			throw new Exception("Could not get connection", e1);
		}
        Statement stmt = null;
        try {
        	stmt = db.createStatement(conn);
        } catch (Exception e1) {
			throw new Exception("Could not get statement", e1);
		}
        String sql = "";
        String playListName = playListNameParam;
		if (playListName == null){
			playListName = "default";
		} else {
			playListName = "s_"+playListName;
		}
		// The position is written as a plain integer, so -1 for no current song is stored as it is
		// and comes back unchanged from readPosition.
		sql = "INSERT INTO PLAYLIST_POSITION(PLAYLIST_NAME, POSITION)" +
				" VALUES ('"+db.escape(playListName)+"', "+position+")";
        try {
            db.executeUpdate(stmt, sql);
        } catch (Exception e) {
           	try {
				db.closeStatement(stmt);
			} catch (Exception e2) {
			}
			throw new Exception("Could not exequte update '"+sql+"'");
		}
       	try {
			db.closeStatement(stmt);
		} catch (Exception e) {
			throw new Exception("Could not close statement", e);
		}
	}
    /**
     * Saves the songs and the current position under the given name (null for the default play list)
     * @throws Exception 
     */
    public final void savePlayList(Injuk injuk, String playListNameParam) throws Exception {
        
		// Deleting first turns the save into a full replacement: the song rows and position row of
		// an earlier save under the same name are removed.
		try {
			PlayList.deletePlayList(injuk, playListNameParam);
		} catch (Exception e) {
			throw new Exception("Could not delete play list with name '"+playListNameParam+"'", e);
		}
        
		SqlDatabase db = injuk.getDatabase();
        Connection conn = null;
        try {
        	conn = db.connect();
        } catch (Exception e1) {
			throw new Exception("Could not get connection", e1);
		}
        Statement stmt = null;
        try {
        	stmt = db.createStatement(conn);
        } catch (Exception e1) {
			throw new Exception("Could not get statement", e1);
		}
        String sql = "";
        String playListName = playListNameParam;
		if (playListName == null){
			playListName = "default";
		} else {
			playListName = "s_"+playListName;
		}
        try {
			// One INSERT per song on the same statement. The index column stores i+1, a one-based
			// order that loadPlayList sorts by, so the third song gets index 3.
			for (int i = 0; i < songs.size(); ++i){
			    SongInfo aktSong = (SongInfo)songs.get(i);
				sql = "INSERT INTO playlist(name, artist, album, title, tracknumber, LENGTH_IN_SECONDS, BITRATE, index)" +
				" VALUES ('"+db.escape(playListName)+"', "+"'"+db.escape(aktSong.getArtist())+"', '"+db.escape(aktSong.getAlbum())+"', '"+db.escape(aktSong.getTitle())+"', "+aktSong.getTrackNumber()+", "+aktSong.getLength()+", "+aktSong.getBitrate()+", "+(i+1)+")";
                db.executeUpdate(stmt, sql);
			}
        } catch (Exception e) {
           	try {
				db.closeStatement(stmt);
			} catch (Exception e2) {
			}
			throw new Exception("Could not exequte query '"+sql+"'");
		}
       	try {
			db.closeStatement(stmt);
		} catch (Exception e) {
			throw new Exception("Could not close statement", e);
		}
        
		try {
			// The position is saved last, under the same name, taken from the in-memory position
			// field.
			PlayList.replacePlayListPosition(injuk, playListNameParam, position);
		} catch (Exception e) {
			throw new Exception("Could not save play list pos", e);
		}
		
    }    
    
    /**
     * True when at least one song row exists under the mapped name. A list saved while empty has
     * only a position row and therefore reports false.
     */
    public static boolean playListExists(Injuk injuk, String playListNameParam) throws Exception {
        
		SqlDatabase db = injuk.getDatabase();
        Connection conn = null;
        try {
        	conn = db.connect();
        } catch (Exception e1) {
			throw new Exception("Could not get connection", e1);
		}
        Statement stmt = null;
        try {
        	stmt = db.createStatement(conn);
        } catch (Exception e1) {
			throw new Exception("Could not get statement", e1);
		}
        String playListName = playListNameParam;
		if (playListName == null){
			playListName = "default";
		} else {
			playListName = "s_"+playListName;
		}
        String sql = "SELECT distinct count(*) as amount FROM playlist WHERE name = '"+db.escape(playListName)+"'";
        ResultSet rs = null;
        try {
            rs = db.executeQuery(stmt, sql);
        } catch (Exception e) {
           	try {
				db.closeStatement(stmt);
			} catch (Exception e2) {
			}
			throw new Exception("Could not exequte query '"+sql+"'");
		}
        int amount = 0;
        try {
            // count(*) yields one row. amount stays 0 if no row is read.
            if (rs.next()){
            	amount = rs.getInt("amount");
            }
        } catch (Exception e) {
        	try {
        		db.closeResultSet(rs);
        	} catch (Exception e3) {
        	}
        	try {
        		db.closeStatement(stmt);
        	} catch (Exception e2) {
        	}
			throw new Exception("Could not read amount", e);
		}
		try {
			db.closeResultSet(rs);
		} catch (Exception e) {
			throw new Exception("Could not close result set", e);
		}
       	try {
			db.closeStatement(stmt);
		} catch (Exception e) {
			throw new Exception("Could not close statement", e);
		}
        return amount > 0;
    }    

    public static List getPlayListNames(Injuk injuk) throws Exception {
    	List result = new ArrayList();
		SqlDatabase db = injuk.getDatabase();
        Connection conn = null;
        try {
        	conn = db.connect();
        } catch (Exception e1) {
			throw new Exception("Could not get connection", e1);
		}
        Statement stmt = null;
        String sql = null;
        try {
        	stmt = db.createStatement(conn);
            sql = "SELECT distinct name FROM playlist";
        } catch (Exception e1) {
			throw new Exception("Could not get statement", e1);
		}
        ResultSet rs = null;
        try {
            rs = db.executeQuery(stmt, sql);
        } catch (Exception e) {
           	try {
				db.closeStatement(stmt);
			} catch (Exception e2) {
			}
			throw new Exception("Could not exequte query '"+sql+"'");
		}
        try {
            rs = db.executeQuery(stmt, sql);
            String aktName = null;
            while (rs.next()){
            	aktName = db.unescape(rs.getString("name"));
            	// Only names with the "s_" prefix are returned, stripped of it, so stored
            	// "s_party" gives "party". The "default" list is left out.
            	if (aktName.startsWith("s_")){
            		result.add(aktName.substring(2));
            	}
            }
        } catch (Exception e) {
        	try {
        		db.closeResultSet(rs);
        	} catch (Exception e3) {
        	}
        	try {
        		db.closeStatement(stmt);
        	} catch (Exception e2) {
        	}
			throw new Exception("Could not read amount", e);
		}
		try {
			db.closeResultSet(rs);
		} catch (Exception e) {
			throw new Exception("Could not close result set", e);
		}
       	try {
			db.closeStatement(stmt);
		} catch (Exception e) {
			throw new Exception("Could not close statement", e);
		}
		return result;
    }    
        
    /**
     * Same count query as playListExists, but returns the number of song rows under the mapped
     * name, or 0 when there are none.
     */
    public static int countPlayListRows(Injuk injuk, String playListNameParam) throws Exception {
		SqlDatabase db = injuk.getDatabase();
        Connection conn = null;
        try {
        	conn = db.connect();
        } catch (Exception e1) {
			throw new Exception("Could not get connection", e1);
		}
        Statement stmt = null;
        try {
        	stmt = db.createStatement(conn);
        } catch (Exception e1) {
			throw new Exception("Could not get statement", e1);
		}
        String playListName = playListNameParam;
		if (playListName == null){
			playListName = "default";
		} else {
			playListName = "s_"+playListName;
		}
        String sql = "SELECT distinct count(*) as amount FROM playlist WHERE name = '"+db.escape(playListName)+"'";
        ResultSet rs = null;
        int amount = 0;
        try {
            rs = db.executeQuery(stmt, sql);
        } catch (Exception e) {
           	try {
				db.closeStatement(stmt);
			} catch (Exception e2) {
			}
			throw new Exception("Could not exequte query '"+sql+"'");
		}
        try {
            rs = db.executeQuery(stmt, sql);
            while (rs.next()){
            	amount = rs.getInt("amount");
            }
        } catch (Exception e) {
        	try {
        		db.closeResultSet(rs);
        	} catch (Exception e3) {
        	}
        	try {
        		db.closeStatement(stmt);
        	} catch (Exception e2) {
        	}
			throw new Exception("Could not read amount", e);
		}
        try {
    		db.closeResultSet(rs);
    	} catch (Exception e3) {
    		throw new Exception("Could not close result set", e3);
    	}
    	try {
    		db.closeStatement(stmt);
    	} catch (Exception e2) {
    		throw new Exception("Could not close statement", e2);
    	}
    	return amount;
    }    
        

    /**
     * Rebuilds a PlayList from the song rows of the mapped name, then sets its position from
     * PLAYLIST_POSITION.
     */
    public static PlayList loadPlayList(Injuk injuk, String playListNameParam) throws Exception {
    	PlayList result = new PlayList();
		SqlDatabase db = null;
		db = injuk.getDatabase();
        Connection conn = null;
        try {
        	conn = db.connect();
        } catch (Exception e1) {
			throw new Exception("Could not get connection", e1);
		}
        Statement stmt = null;
        try {
        	stmt = db.createStatement(conn);
        } catch (Exception e1) {
			throw new Exception("Could not get statement", e1);
		}
        String playListName = playListNameParam;
		if (playListName == null){
			playListName = "default";
		} else {
			playListName = "s_"+playListName;
		}
        // ORDER BY index restores the save order, since savePlayList wrote indices 1 to n.
        String sql = "SELECT distinct artist, album, title, tracknumber, index, LENGTH_IN_SECONDS, BITRATE FROM playlist WHERE name = '"+db.escape(playListName)+"'" + " ORDER BY index";
        ResultSet rs = null;
        try {
            rs = db.executeQuery(stmt, sql);
        } catch (Exception e) {
           	try {
				db.closeStatement(stmt);
			} catch (Exception e2) {
			}
			throw new Exception("Could not exequte query '"+sql+"'");
		}
        try {
            rs = db.executeQuery(stmt, sql);
            String aktArtist = null;
            String aktAlbum = null;
            String aktTitle = null;
            int aktTrackNumber = 0;
            long aktLengthInSeconds = 0;
            int aktBitrate = 0;
            while (rs.next()){
            	aktArtist = db.unescape(rs.getString("artist"));
            	aktAlbum = db.unescape(rs.getString("album"));
            	aktTitle = db.unescape(rs.getString("title"));
            	aktTrackNumber = rs.getInt("tracknumber");
                aktLengthInSeconds = rs.getInt("LENGTH_IN_SECONDS");
                aktBitrate = rs.getInt("bitrate");
                result.songs.add(new SongInfo(aktArtist, aktAlbum, aktTitle, aktTrackNumber, aktLengthInSeconds, aktBitrate));
            }
        } catch (Exception e) {
        	try {
        		db.closeResultSet(rs);
        	} catch (Exception e3) {
        	}
        	try {
        		db.closeStatement(stmt);
        	} catch (Exception e2) {
        	}
			throw new Exception("Could not read amount", e);
		}
		try {
			db.closeResultSet(rs);
		} catch (Exception e) {
			throw new Exception("Could not close result set", e);
		}
       	try {
			db.closeStatement(stmt);
		} catch (Exception e) {
			throw new Exception("Could not close statement", e);
		}
		
		try {
			// readPosition gives -1 when no position row exists. Any value outside the loaded
			// range makes getCurrentSong return null.
			result.position = PlayList.readPosition(injuk, playListNameParam);
        } catch (Exception e) {
			throw new Exception("Could not get play list pos of play list '"+playListNameParam+"'", e);
        }
        return result;
    }


    /**
     * Sorts the content of the play list by artist, album and track number
     */
    public final void sortSongs() {
        // The current song is captured before sorting and looked up again afterwards, so the
        // position follows the song instead of the index.
        SongInfo currentSong = getCurrentSong();
        Comparator myComparator = new Comparator(){

            // Elements that are not SongInfo compare as equal. The order is artist, then album,
            // both by case-sensitive String.compareTo (so "Zebra" sorts before "apple"), then
            // ascending track number, so track 2 comes before track 10.
            public final int compare(Object a, Object b) {
                if (!(a instanceof SongInfo)){
                    return 0;
                }
                if (!(b instanceof SongInfo)){
                    return 0;
                }
                SongInfo aSongInfo = (SongInfo)a;
                SongInfo bSongInfo = (SongInfo)b;
                int result = aSongInfo.getArtist().compareTo(bSongInfo.getArtist());
                if (result != 0){
                    return result;
                }
                result = aSongInfo.getAlbum().compareTo(bSongInfo.getAlbum());
                if (result != 0){
                    return result;
                }
                return aSongInfo.getTrackNumber()-bSongInfo.getTrackNumber();
             }
        };
          
        // Collections.sort is stable, so songs equal in artist, album and track number keep their
        // previous relative order.
        Collections.sort(songs, myComparator);
        restorePosition(currentSong);
    }
    /**
     * Reorders the content of the play list with the artist spacer
     * @throws Exception 
     */
    public final void orderSongs() throws Exception {
        // ArtistSpacer.spread returns the list that replaces songs. The position is then
        // recomputed from the captured current song.
        SongInfo currentSong = getCurrentSong();
        ArtistSpacer artistSpacer = new ArtistSpacer();
        try {
        	songs = artistSpacer.spread(songs);
		} catch (Exception e) {
			throw new Exception("Could not order play list!", e);
		}
        restorePosition(currentSong);
    }

	/**
	 * restores the current position from the currentSong (independent of the current songs content)
	 * @param currentSong
	 */
	private void restorePosition(SongInfo currentSong) {
		if (currentSong == null){
			position = -1; //there was no current song before reordering
			return;
		}
		// indexOf uses SongInfo.equals and returns the first match, or -1 if the song is gone.
		// With several equal songs the position can land on an earlier copy.
		position = songs.indexOf(currentSong);
	} 

    /**
     * Sorts the content of the play list so that the songs are in random order
     */
    public final void shuffle(){
        SongInfo currentSong = getCurrentSong();
        Collections.shuffle(songs);
        restorePosition(currentSong);
    }
    
	/**
	 * Removes the songs at the given indices from the current play list and keeps the position on the current song.
	 * 
	 * @param indicesToRemove
	 */
    public final void removeSongsAt(int[] indicesToRemove) throws Exception {
    	// indices is the caller's array, not a copy, so the index adjustment below rewrites the
    	// caller's values.
    	int[] indices = indicesToRemove;
		for(int i = 0; i < indices.length; ++i){
		    songs.remove(indices[i]);
			// A current song after the removed one moves back with the list. If the current song
			// itself is removed, the position stays and now points at the song that slid into its
			// place.
			if (position > indices[i]){
				position = position-1;
			}
			// Every remaining index above the removed one is decremented so it still names the
			// same song. For indices {1,3} on A,B,C,D,E: B is removed, 3 becomes 2, then D at 2 is
			// removed, leaving A,C,E. A repeated index also removes the song that slid into that
			// place.
			for(int j = 0; j < indices.length; ++j){
				if (indices[j] > indices[i]) indices[j] = indices[j] - 1;
			}
		}
    }

	/**
	 * Sorts the caller's list in place, and reverses it for DOWN. An empty list, or a selection
	 * already touching the edge in the move direction, returns false with nothing moved.
	 */
	public final boolean moveSongs(List indices, MoveDirection moveDirection){
		if (indices.size() == 0){
			return false;
		}
		Collections.sort(indices);
		
		
		// Ascending order makes adjacent selected songs move as a block. For A,B,C,D with indices
		// {2,3}: swapping 2 with 1 gives A,C,B,D, then swapping 3 with 2 gives A,C,D,B.
		if (moveDirection == MoveDirection.UP){
			if (((Integer)indices.get(0)).intValue() == 0){
				return false;
			}
			Iterator it = indices.iterator();
			while(it.hasNext()){
				Integer i = (Integer)it.next();
				Collections.swap(songs, i.intValue(), i.intValue()-1);
				// The position follows the current song: it moves with a swapped selected song, or
				// shifts by one when a selected neighbour passes over it.
				if (this.position == i.intValue()){
					this.position--;
				} else if ( this.position == i.intValue() - 1){
					this.position++;
				}
			}
			return true;
		} else {
			// Descending order for DOWN, so the highest index swaps first. For A,B,C with indices
			// {0,1}: swapping 1 with 2 gives A,C,B, then swapping 0 with 1 gives C,A,B.
			Collections.reverse(indices);
			if (((Integer)indices.get(0)).intValue() == songs.size() -1){
				return false;
			}
			Iterator it = indices.iterator();
			while(it.hasNext()){
				Integer i = (Integer)it.next();
				Collections.swap(songs, i.intValue(), i.intValue()+1);
				if (this.position == i.intValue()){
					this.position++;
				} else if ( this.position == i.intValue() + 1){
					this.position--;
				}
			}
			return true;
		}
	}


	/**
	 * Goes to the next file in the list.<br> 
	 * Returns false if position was already on last entry (no move as it was).<br>
	 * Returns true if position could be moved to next entry.
	 * @return
	 */
	public final boolean next(){
		if (songs.size() < 0) return false;
		// Stops at the last song without wrapping. From -1 on a non-empty list it moves to 0.
		if (position+1 < songs.size()){
			position = position +1;
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Sets position to the first entry of the play list
	 */
	public final void resetPosition(){
		if (songs.size() < 0) return;
		// Sets 0 even for an empty list, where getSong still yields null.
		position = 0;
	}
	
	/**
	 * Goes to the previous file in the list.<br> 
	 * Returns false if position was already on first entry (no move as it was).<br>
	 * Returns true if position could be moved to previous entry.
	 * @return
	 */
	public final boolean previous(){
		if (songs.size() < 0) return false;
		// Does not wrap. At 0 or -1 the method returns false and the position is unchanged.
		if (position-1 >= 0){
			position = position -1;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the reference to the current file in the list.<br> 
	 * @throws Exception 
	 */
	public final File getCurrentFile(Injuk injuk) throws Exception {
		if (songs.size() == 0) return null;
		SongInfo songInfo = this.getSong(position);
		if (songInfo == null) return null; //no current song, e.g. position -1
		// A new MusicFilePathsHandler is built for each call to resolve the path. The returned
		// File is only a reference and is not checked for existence.
		MusicFilePathsHandler musicFilePathHandler = new MusicFilePathsHandler(injuk);
        String path = null;
        try {
			path = musicFilePathHandler.getPath(songInfo);
		} catch (Exception e) {
			throw new Exception("Could not get path", e);
		}
        return new File(path);
	}

	/**
	 * Get the info about the current song
	 * @return
	 */
	public final SongInfo getCurrentSong(){
		return this.getSong(position);
	}
	
	/**
	 * Move to a specific position
	 * @param newPos
	 */
	public final void setPosition(int newPos){
		// Stored without a range check. Out-of-range values make getCurrentSong return null.
		this.position = newPos;
	}

	/**
	 * Get position 
	 * @return
	 */
	public final int getPosition(){
		return this.position;
	}
	
	public final void addAll(PlayList source) {
		// Appends the source's songs at the end, sharing the SongInfo objects, and leaves this
		// list's position unchanged. A list at -1 stays at -1 until the position is set, reset or
		// moved by next.
		Iterator it = source.songs.iterator();
		while(it.hasNext()){
			SongInfo song = (SongInfo)it.next();
			this.songs.add(song);
		}
	}

    private static int readPosition(Injuk injuk, String playListNameParam) throws Exception {
    	// Stays -1 when no PLAYLIST_POSITION row exists for the mapped name. Otherwise it takes
    	// the first row's value.
    	int position = -1;
		SqlDatabase db = injuk.getDatabase();
        Connection conn = null;
        try {
        	conn = db.connect();
        } catch (Exception e1) {
			throw new Exception("Could not get connection", e1);
		}
        Statement stmt = null;
        try {
        	stmt = db.createStatement(conn);
        } catch (Exception e1) {
			throw new Exception("Could not get statement", e1);
		}
        String playListName = playListNameParam;
		if (playListName == null){
			playListName = "default";
		} else {
			playListName = "s_"+playListName;
		}
        String sql = "SELECT distinct POSITION FROM PLAYLIST_POSITION WHERE PLAYLIST_NAME = '"+db.escape(playListName)+"'";
        ResultSet rs = null;
        try {
            rs = db.executeQuery(stmt, sql);
        } catch (Exception e) {
           	try {
				db.closeStatement(stmt);
			} catch (Exception e2) {
			}
			throw new Exception("Could not exequte query '"+sql+"'");
		}
        try {
            rs = db.executeQuery(stmt, sql);
            if (rs.next()){
            	position = rs.getInt("POSITION");
            }
        } catch (Exception e) {
        	try {
        		db.closeResultSet(rs);
        	} catch (Exception e3) {
        	}
        	try {
        		db.closeStatement(stmt);
        	} catch (Exception e2) {
        	}
			throw new Exception("Could not read play list position", e);
		}
		try {
			db.closeResultSet(rs);
		} catch (Exception e) {
			throw new Exception("Could not close result set", e);
		}
       	try {
			db.closeStatement(stmt);
		} catch (Exception e) {
			throw new Exception("Could not close statement", e);
		}
		return position;
	}

    private void addSong(SongInfo song){
    	this.songs.add(song);
    }
    
	/**
	 * @param files (only the files with "mp3" extension will be used)
     * @throws Exception 
	 */
	public final void appendSongs(Injuk injuk, List files) throws Exception {
		MusicFilePathsHandler musicFilePathHandler = null;
		try {
			musicFilePathHandler = new MusicFilePathsHandler(injuk);
		} catch (Exception e) {
			throw new Exception("Could not create music fila path handler!", e);
		}
		
		// Songs are collected in a separate list and appended with one addAll at the end, so an
		// exception in the loop leaves this list unchanged.
		PlayList newPlayList = new PlayList();
		Iterator it = files.iterator();
		while(it.hasNext()){
			File fileObj = (File)it.next();
			// Entries that are not regular files, such as directories or missing paths, are
			// skipped, as are names not ending in .mp3 in any case. "Song.MP3" passes and
			// "song.ogg" does not.
			if (!fileObj.isFile()) continue;
			if (!fileObj.getAbsolutePath().toUpperCase().endsWith(".MP3")) continue;
			// A null from getSong for the absolute path is logged and the file skipped.
			SongInfo songInfoObj = musicFilePathHandler.getSong(fileObj.getAbsolutePath());
			if (songInfoObj == null){
				DebugLog.logDebugNamed("PlayList.java", "appendAllSongs", "Could not get entry from path '"+fileObj.getAbsolutePath()+"'");
				continue;
			}
			newPlayList.addSong(songInfoObj);
		}
		addAll(newPlayList);
	}

	/**
	 * Returns the total time (in seconds) of all songs in this play list. <br>
	 * The length of a song is put into the sum only if it has a positive length (in seconds) 
	 * @return
	 */
	public final long getTotalLength(){
		long result = 0;
		Iterator it = songs.iterator();
		while(it.hasNext()){
			SongInfo song = (SongInfo)it.next();
			// Math.max drops negative lengths, so songs of 200, -1 and 180 seconds sum to 380.
			result = result+Math.max(0L, song.getLength());
		}
		return result;
	}
	
	/**
	 * Get the length of the song at (zero based) given index
	 * @param index
	 * @return
	 */
	public final long getSongLength(int index){
		// Unlike getSong, this calls List.get directly, so an index outside 0..size-1 throws
		// IndexOutOfBoundsException.
		SongInfo songAtIndex = (SongInfo)this.songs.get(index);
		return songAtIndex.getLength();
	}

}
