/*
 * Keeps an ordered list of per-property filter values and turns it into one SQL condition. It also
 * stores, loads, deletes, imports and exports named filter sets in the properties_filter table,
 * with one row per property. saveFilter first removes every row with the given name and then
 * inserts one row per filter, so a save replaces the stored set. loadFilter rebuilds a set by
 * starting with a default entry for each known property and replacing the entries that have stored
 * rows. exportToFile writes a versioned text file that importFromFile reads back, saving each run
 * of rows with the same name through saveFilter.
 */
package de.renlezo.injuk.logic;

import de.renlezo.generalclasses.CsvReader;
import de.renlezo.generalclasses.FileUtils;
import de.renlezo.injuk.Injuk;
import de.renlezo.injuk.db.SqlDatabase;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public final class PropertyFilters {

	/**
	 * Supplies the database for exportToFile and exportSql; the static methods take their own
	 * Injuk argument instead.
	 */
	private Injuk injuk;
	/**
	 * Position matters: getFilter, findIndex and loadFilter address entries by index, and
	 * buildWhereClause joins the conditions in this order.
	 */
	private List<OptionValue> filters = new ArrayList<OptionValue>();
	
	public PropertyFilters(Injuk injuk){
		this.injuk = injuk;
	}
	
	/**
	 * Returns the list itself, not a copy, so changes made by the caller change this object.
	 */
	public final List<OptionValue> getFilters(){
		return filters;
	}

	public final void clearFilters(){
		filters.clear();
	}
	
	/**
	 * Appends without a duplicate check; two entries for the same property each produce their own
	 * condition and their own saved row.
	 */
	public final void addFilter(OptionValue p){
		filters.add(p);
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to size-1.
	 */
	public final OptionValue getFilter(int index){
		return filters.get(index);
	}

	
	/**
	 * Builds an SQL condition for all filters. A value of level l3 is used if set,
	 * otherwise the value of l2 and then the value of l1.
	 */
	public final String buildWhereClause(){
		// One condition string is collected per filter that actually restricts something, and the
		// strings are joined at the end.
		StringBuffer result = new StringBuffer();
		List<String> orParts = new ArrayList<String>();
		for (OptionValue filter:filters){
			String name = filter.getDefinition().getName();
			// "(1<1)" is always false, so the last OR alternative adds nothing unless unset values
			// are allowed; in that case it matches rows where all three levels are NULL.
			String l4 = "(1<1)";
			if (filter.isUnsetAllowed()){
				l4 = "((l1_"+name+" IS NULL) AND (l2_"+name+" IS NULL) AND (l3_"+name+" IS NULL))";
			}
			// A boolean filter whose value is null adds no condition, so it does not restrict the
			// result.
			if (filter.getDefinition().type == PropertyType.Boolean){
				if (filter.getBooleanValue() != null){
					// Maps the value to the same 't'/'f' codes that saveFilter writes.
					String v = ((filter.getBooleanValue()==null)?"'n'":((filter.getBooleanValue().booleanValue())?"'t'" : "'f'"));
					// Example for name A and value true: a row with l3_A='t' matches; a row with
					// l3_A NULL and l2_A='t' matches; a row with l3_A='f' and l2_A='t' does not,
					// because the set l3 value hides l2.
					String b = "(       (l3_"+name+"="+v+")\n"+
							   "OR     ((l2_"+name+"="+v+") AND (l3_"+name+" IS NULL))\n"+
							   "OR     ((l1_"+name+"="+v+") AND (l2_"+name+" IS NULL) AND (l3_"+name+" IS NULL))\n"+
							   "OR     ("+l4+"))\n";
					orParts.add(b);
				}
			} else {
				// A percent filter contributes only when at least one bound is set; a missing
				// bound falls back to 0 or 100.
				if ((filter.getMinPercent() != null)||(filter.getMaxPercent() != null)){
					int min = 0;
					int max = 100;
					if (filter.getMinPercent() != null) min = filter.getMinPercent();
					if (filter.getMaxPercent() != null) max = filter.getMaxPercent();
					// Example: min 20 and max null give the inclusive range 20 to 100, tested on
					// the first non-NULL of l3, l2, l1.
					String b = "(       ((l3_"+name+">="+min+") AND (l3_"+name+"<="+max+"))\n"+
							   "OR     (((l2_"+name+">="+min+") AND (l2_"+name+"<="+max+")) AND (l3_"+name+" IS NULL))\n"+
							   "OR     (((l1_"+name+">="+min+") AND (l1_"+name+"<="+max+")) AND (l2_"+name+" IS NULL) AND (l3_"+name+" IS NULL))\n"+
							   "OR     ("+l4+"))\n";
					orParts.add(b);
				}
			}
		}
		// The parts are joined with AND, so a row must pass every active filter.
		for (int i=0; i<orParts.size(); i++){
			if (i>0){
				result.append(" AND ");
			}
			result.append(orParts.get(i));
		}
		// With no active filter, the result "(1=1)" is always true, so the string can always be
		// placed after WHERE.
		if (orParts.size() == 0){
			return "(1=1)";
		} else {
			return result.toString();
		}
	}

	/**
	 * Used by saveFilter as the loop bound over the entries.
	 */
	private int size(){
		return filters.size();
	}
	
	/**
	 * Returns each stored filter name once, unescaped, or an empty list when the table has no
	 * rows.
	 */
	public static List<String> loadFilterNames(Injuk injuk) throws Exception{
		SqlDatabase sql = injuk.getDatabase(); 
		Connection connection;
		try {
			connection = sql.connect();
		} catch (Exception e) {
			throw new Exception("Could not get connection", e);
		}
		Statement statement;
		// DISTINCT is needed because every row of a set repeats the set's name.
		String q= "SELECT distinct name FROM properties_filter";
		try {
			statement = sql.createStatement(connection);
		} catch (Exception e) {
			throw new Exception("Could not get statement", e);
		}
		ResultSet rs;
		try {
			rs = sql.executeQuery(statement, q);
		} catch (Exception e) {
			try {
				sql.closeStatement(statement);
			} catch (Exception e1) {}
			throw new Exception("Could not exequte query '"+q+"'");
		}
		List<String> result = new ArrayList<String>();
		try {
			while (rs.next()) {
				result.add(sql.unescape(rs.getString("name")));
			}
		} catch (Exception e) {
			try {
				sql.closeResultSet(rs);
			} catch (Exception e1) {}
			try {
				sql.closeStatement(statement);
			} catch (Exception e1) {}
			throw new Exception("Could not read amount", e);
		}
		
		try {
			sql.closeResultSet(rs);
		} catch (Exception e) {
			throw new Exception("Could not close result set", e);
		}
		
		try {
			sql.closeStatement(statement);
		} catch (Exception e) {
			throw new Exception("Could not close statement", e);
		}
		return result;
	}
	
	/**
	 * Runs a full name query on each call and compares exact strings against the unescaped names.
	 */
	private static boolean hasFilter(Injuk injuk, String filterName) throws Exception{
		List<String> names = loadFilterNames(injuk);
		if (names.contains(filterName)){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Replaces the stored set called filterName with one row per entry of filterValues, including
	 * entries that restrict nothing.
	 */
	public static void saveFilter(Injuk injuk, String filterName, PropertyFilters filterValues) throws Exception{
		SqlDatabase sql = injuk.getDatabase(); 
		try {
			// Deleting first makes the save a replacement. If a later insert fails, the earlier
			// rows of this name are already gone and the rows inserted so far remain.
			deleteFilter(injuk, filterName);
		} catch (Exception e) {
			throw new Exception("Could not delete filter for name '"+filterName+"'", e);
		}
		Connection connection;
		try {
			connection = sql.connect();
		} catch (Exception e) {
			throw new Exception("Could not get connection", e);
		}
		Statement statement;
		String q=null;
		try {
			statement = sql.createStatement(connection);
		} catch (Exception e) {
			throw new Exception("Could not get statement", e);
		}
		for (int i=0; i<filterValues.size(); i++){
			OptionValue filter = filterValues.getFilter(i);
			String booleanValue;
			// A null boolean is stored as 'n', and loadFilter maps 'n' back to null.
			if (filter.getBooleanValue()==null){
				booleanValue = "'n'";
			} else if (Boolean.TRUE.equals(filter.getBooleanValue())){
				booleanValue = "'t'";
			} else if (Boolean.FALSE.equals(filter.getBooleanValue())){
				booleanValue = "'f'";
			} else {
				throw new Exception("Unknown boolean value:"+filter.getBooleanValue());
			}
			// Example: set "f1", percent property SIZE, min 10, max null, unset not allowed gives
			// VALUES ('f1', 'SIZE', 'p', 'n', 10, null, 'f').
			q = "INSERT INTO properties_filter(name, property_name, attribute_type, property_boolean_value, property_min_value, property_max_value, allow_unset)"+
					" VALUES "+
					"('"+sql.escape(filterName)+"'"+
				     ", '"+sql.escape(filter.getDefinition().getName())+"'"+
				     ", '"+((filter.getDefinition().type == PropertyType.Boolean)?"b":"p")+"'"+
					 ", "+booleanValue+
					 ", "+((filter.getMinPercent()==null)?"null":filter.getMinPercent())+
					 ", "+((filter.getMaxPercent()==null)?"null":filter.getMaxPercent())+
					 ", "+((filter.isUnsetAllowed())?"'t'":"'f'")+
					 ")";
			// On failure the statement is closed and the remaining entries are not inserted.
			try {
				sql.executeUpdate(statement, q);
			} catch (Exception e) {
				try {
					sql.closeStatement(statement);
				} catch (Exception e1) {}
				throw new Exception("Could not exequte update '"+q+"'");
			}
		}
		
		try {
			sql.closeStatement(statement);
		} catch (Exception e) {
			throw new Exception("Could not close statement", e);
		}
	}
	
	/**
	 * Returns a set with one entry per property known to PropertyDatabase; the stored values for
	 * filterName overlay the defaults.
	 */
	public static PropertyFilters loadFilter(Injuk injuk, String filterName) throws Exception{
		List<PropertyDefinition> allProperties = null;
		PropertyDatabase propertyDatabase = new PropertyDatabase(injuk);
		try {
			allProperties = propertyDatabase.getAttributes();
		} catch (Exception e) {
			throw new Exception("Could not read property attributes", e);
		}
		PropertyFilters result = new PropertyFilters(injuk);
		
		// Because of these defaults, an unknown filterName yields a full set of default entries
		// rather than an error.
		for (PropertyDefinition pd: allProperties){
			result.addFilter(new OptionValue(pd));
		}
		
		SqlDatabase sql;
		try {
			sql = injuk.getDatabase();
		} catch (Exception e) {
			throw new Exception("Could not get database", e);
		}
		Connection connection;
		try {
			connection = sql.connect();
		} catch (Exception e) {
			throw new Exception("Could not get connection", e);
		}
		Statement statement;
		try {
			statement = sql.createStatement(connection);
		} catch (Exception e) {
			throw new Exception("Could not get statement", e);
		}
		String q = "SELECT distinct * FROM properties_filter WHERE name ='"+sql.escape(filterName)+"'";
        ResultSet rs;
        int index = 0;
		try {
			rs = sql.executeQuery(statement, q);
		} catch (Exception e) {
			try {
				sql.closeStatement(statement);
			} catch (Exception e1) {}
			throw new Exception("Could not exequte query '"+q+"'");
		}
        try {
            while (rs.next()) {
            	String attributeTypeRaw = rs.getString("attribute_type");
            	String booleanValueRaw = rs.getString("property_boolean_value");
            	String minValueRaw = rs.getString("property_min_value");
            	String maxValueRaw = rs.getString("property_max_value");
            	String allowUnsetRaw = rs.getString("allow_unset");
            	// The name is upper-cased before matching against the known properties.
            	String propertyName = rs.getString("property_name").toUpperCase();
            	
            	// allow_unset counts as true only for 't', in either case.
            	boolean allowUnset = allowUnsetRaw.equalsIgnoreCase("t");
            	// 'p' in either case means Percent; any other code is read as Boolean.
            	PropertyType propertyType = (attributeTypeRaw.equalsIgnoreCase("p"))?PropertyType.Percent:PropertyType.Boolean;
            	// 'n' maps to null, 't' to TRUE and any other code to FALSE.
            	Boolean booleanValue = ((booleanValueRaw.equalsIgnoreCase("n"))?null:((booleanValueRaw.equalsIgnoreCase("t"))? Boolean.TRUE:Boolean.FALSE));
            	Integer minValue = null;
            	// An SQL NULL stays null; text that is not an integer aborts the load with the
            	// offending value in the message.
            	if (minValueRaw == null){
            		minValue = null;
            	} else {
            		try {
            			minValue = Integer.parseInt(minValueRaw);
            		} catch (Exception e) {
            			throw new Exception("Could not read number value from '"+minValueRaw+"'", e);
            		}
            	}
            	Integer maxValue = null;
            	if (maxValueRaw == null){
            		maxValue = null;
            	} else {
            		try {
            			maxValue = Integer.parseInt(maxValueRaw);
            		} catch (Exception e) {
            			throw new Exception("Could not read number value from '"+maxValueRaw+"'", e);
            		}
            	}
            	// Rows for properties missing from the attribute list get index -1 and are
            	// skipped. If several rows name the same property, the last one read wins.
            	index = result.findIndex(new PropertyDefinition(propertyName,propertyType));
            	if (index >= 0){
            		OptionValue filter = new OptionValue(new PropertyDefinition(propertyName,propertyType));
            		filter.setUnsetAllowed(allowUnset);
            		filter.setBooleanValue(booleanValue);
            		filter.setMinPercent(minValue);
            		filter.setMaxPercent(maxValue);
            		// Replacing the entry in place keeps the default order of the properties.
            		result.filters.set(index, filter);
            	}
            }
        } catch (Exception e) {
			try {
	            sql.closeResultSet(rs);
			} catch (Exception e1) {}
			try {
	            sql.closeStatement(statement);
			} catch (Exception e1) {}
            throw new Exception("Could not read item", e);
        }
		try {
			sql.closeResultSet(rs);
		} catch (Exception e) {
			throw new Exception("Could not close result set", e);
		}
		try {
			sql.closeStatement(statement);
		} catch (Exception e) {
			throw new Exception("Could not close statement", e);
		}
		return result;
	}
	
	/**
	 * Removes every row whose name equals the escaped filterName; saveFilter relies on this to
	 * replace a set.
	 */
	public static void deleteFilter(Injuk injuk, String filterName) throws Exception{
		SqlDatabase sql = injuk.getDatabase(); 
		Connection connection;
		try {
			connection = sql.connect();
		} catch (Exception e) {
			throw new Exception("Could not get connection", e);
		}
		Statement statement;
		try {
			statement = sql.createStatement(connection);
		} catch (Exception e) {
			throw new Exception("Could not get statement", e);
		}
		String q= "DELETE FROM properties_filter WHERE name ='"+sql.escape(filterName)+"'";
		try {
			sql.executeUpdate(statement, q);
		} catch (Exception e) {
			try {
				sql.closeStatement(statement);
			} catch (Exception e1) {}
			throw new Exception("Could not exequte query '"+q+"'");
		}
		
		try {
			sql.closeStatement(statement);
		} catch (Exception e) {
			throw new Exception("Could not close statement", e);
		}
	}

	/**
	 * Removes every stored set; only importFromFile calls this, and only when asked to clear
	 * first.
	 */
	private static void deleteAllFilters(Injuk injuk) throws Exception{
		SqlDatabase sql = injuk.getDatabase(); 
		Connection connection;
		try {
			connection = sql.connect();
		} catch (Exception e) {
			throw new Exception("Could not get connection", e);
		}
		Statement statement;
		String q= "DELETE FROM properties_filter";
		try {
			statement = sql.createStatement(connection);
		} catch (Exception e) {
			throw new Exception("Could not get statement", e);
		}
		try {
			sql.executeUpdate(statement, q);
		} catch (Exception e) {
			try {
				sql.closeStatement(statement);
			} catch (Exception e1) {}
			throw new Exception("Could not exequte query '"+q+"'");
		}
		
		try {
			sql.closeStatement(statement);
		} catch (Exception e) {
			throw new Exception("Could not close statement", e);
		}
	}


	/**
	 * Linear scan that returns the first entry whose definition equals pd, or -1 when none does.
	 */
	private int findIndex(PropertyDefinition pd) {
		for (int i=0; i<filters.size(); i++){
			if (filters.get(i).getDefinition().equals(pd)){
				return i;
			}
		}
		return -1;
	}

	/**
	 * Writes every stored row to targetFile in the text format that importFromFile expects, with
	 * quote wrapped around the three text fields.
	 */
	public final void exportToFile(File targetFile, String quote, String separator) throws Exception{
		List<String> data = new ArrayList<String>();
		StringBuffer line = null;
		SqlDatabase sql = injuk.getDatabase(); 
		Connection connection;
		try {
			connection = sql.connect();
		} catch (Exception e) {
			throw new Exception("Could not get connection!", e);
		}
		
		// importFromFile compares its first line exactly against this text, so changing it breaks
		// reading existing and new files.
		line = new StringBuffer("INJUK PROPERTIES FILTER DATA VERSION 001");
		data.add(line.toString());
		line = new StringBuffer("name, property_name, attribute_type, property_boolean_value, property_min_value, property_max_value, allow_unset");
		data.add(line.toString());
		Statement statement;
		// Sorting by name keeps each set's rows together, which importFromFile needs because it
		// saves a set when the name changes.
		String q = "SELECT DISTINCT * FROM properties_filter ORDER by NAME";
		try {
			statement = sql.createStatement(connection);
		} catch (Exception e) {
			throw new Exception("Could not create statement.", e);
		}
        ResultSet rs;
        try {
			rs = sql.executeQuery(statement, q);
		} catch (Exception e) {
			try {
				sql.closeStatement(statement);
			} catch (Exception e1) {}
			throw new Exception("Could not execute query '"+q+"'", e);
		}
        try {
            while (rs.next()) {
            	line = new StringBuffer();
            	String propertyBooleanValue = rs.getString("property_boolean_value");
            	String propertyMinValue = rs.getString("property_min_value");
            	String propertyMaxValue = rs.getString("property_max_value");
            	
            	String allowUnsetValue = rs.getString("allow_unset");
            	
            	// Example with quote " and separator ",": a row f1, SIZE, p, n, 10, NULL, f
            	// becomes "f1","SIZE","p",,10,,FALSE.
            	line.append(quote);
            	line.append(rs.getString("name"));
            	line.append(quote);
            	line.append(separator);
            	line.append(quote);
            	line.append(rs.getString("property_name"));
            	line.append(quote);
            	line.append(separator);
            	line.append(quote);
            	line.append(rs.getString("attribute_type"));
            	line.append(quote);
            	line.append(separator);
            	// 'n' and NULL become an empty field, 't' in either case becomes TRUE and any
            	// other code becomes FALSE.
            	if ((propertyBooleanValue != null) && (!propertyBooleanValue.equals("n"))){
            		if (propertyBooleanValue.equalsIgnoreCase("t")){
            			line.append("TRUE");
            		} else {
            			line.append("FALSE");
            		}
            	}
            	line.append(separator);
            	if (propertyMinValue != null){
                	line.append(propertyMinValue);
            	}
            	line.append(separator);
            	if (propertyMaxValue != null){
                	line.append(propertyMaxValue);
            	}
            	line.append(separator);
            	// Only an exact "t" becomes TRUE.
            	if (allowUnsetValue.equals("t")){
            		line.append("TRUE");
            	} else {
            		line.append("FALSE");
            	}
            	data.add(line.toString());
            }
        } catch (Exception e) {
            try {
                sql.closeResultSet(rs);
            } catch (Exception e1) {}
            try {
                sql.closeStatement(statement);
            } catch (Exception e1) {}
            throw new Exception("Could not read result set.", e);
        }
        try {
            sql.closeResultSet(rs);
        } catch (Exception e1) {
            throw new Exception("Could not close result set.", e1);
        }
        try {
            sql.closeStatement(statement);
        } catch (Exception e1) {
            throw new Exception("Could not close statement.", e1);
        }
        // The file is written only after all rows are read, so a read failure leaves no partial
        // file.
        try {
			FileUtils.writeLines(targetFile.getAbsolutePath(), data);
		} catch (Exception e1) {
			throw new Exception("Could not write data to file '"+targetFile.getAbsolutePath()+"'", e1);
		}
	}
	

	/**
	 * Reads a file written by exportToFile with comma separators and double quotes, and saves each
	 * set through saveFilter.
	 */
	public final void importFromFile(Injuk injuk, String srcFilePath, boolean deleteAllBeforeImport, boolean overwriteDoubleEntries) throws Exception{
		SqlDatabase sql = injuk.getDatabase();
		String lastName = null;
		String name = null;
		String propertyName = null;
		String typeAsChar = null;
		Boolean booleanValue = null;
		Integer minValue = null;
		Integer maxValue = null;
		boolean allowUnset = false;
		String line = null;
		try {
			line = FileUtils.readFirstLine(srcFilePath);
		} catch (Exception e1) {
			throw new Exception("Could not read first line from file '"+srcFilePath+"'", e1);
		}
		// The version line is checked before anything is deleted, so a wrong file leaves the table
		// unchanged.
		if (!line.equals("INJUK PROPERTIES FILTER DATA VERSION 001")){
			throw new Exception("Wrong file type for property filter data!");
		}
		// Clearing happens before any record is read; if reading fails later, the table stays
		// cleared.
		if (deleteAllBeforeImport){
			try{
				PropertyFilters.deleteAllFilters(injuk);
			} catch (Exception e){
				throw new Exception("Could not delete property filters.", e);
			}
		}
		CsvReader importedProperties = null;
		try {
			importedProperties = new CsvReader(new File(srcFilePath), ",", "\"",false, 2);
		} catch (Exception e) {
			throw new Exception("Could not open import file '"+srcFilePath+"'", e);
		}
		PropertyFilters pf = new PropertyFilters(injuk);
		try {
			while (importedProperties.readRecord()){
				name = sql.unescape(importedProperties.getString("name"));
				// A set is saved when the name changes. Example: rows f1, f1, f2 save f1 on
				// reaching the third row, and f2 is saved after the loop.
				if (!name.equals(lastName)){
					try {
						// When overwriting is off, sets whose name already exists are skipped.
						// After deleteAllBeforeImport no name exists, so every set is saved.
						if ((lastName != null) && (overwriteDoubleEntries || !PropertyFilters.hasFilter(injuk, lastName))){
							saveFilter(injuk, lastName,pf);
						}
					} catch (Exception e) {
						try {
							importedProperties.close();
						} catch (Exception e1) {}
						throw new Exception("Could not save filter '"+lastName+"'", e);
					}
					// Starts a fresh set for the new name, so rows never leak into the previous
					// set.
					pf = new PropertyFilters(injuk);
				}
				propertyName = sql.unescape(importedProperties.getString("property_name"));
				typeAsChar = sql.unescape(importedProperties.getString("attribute_type"));
				if (importedProperties.isNull("property_boolean_value")){
					booleanValue=null;
				} else {
					booleanValue = new Boolean(importedProperties.getBoolean("property_boolean_value"));	
				}
				if (importedProperties.isNull("property_min_value")){
					minValue=null;
				} else {
					minValue = new Integer(importedProperties.getInt("property_min_value"));	
				}
				if (importedProperties.isNull("property_max_value")){
					maxValue=null;
				} else {
					maxValue = new Integer(importedProperties.getInt("property_max_value"));	
				}
				allowUnset = importedProperties.getBoolean("allow_unset");
				
				PropertyType type = PropertyType.Boolean;
				// Here only a lowercase 'p' means Percent, unlike loadFilter, which ignores case.
				if (typeAsChar.equals("p")){
					type = PropertyType.Percent;
				}
				OptionValue filter = new OptionValue(new PropertyDefinition(propertyName, type), booleanValue, minValue, maxValue, allowUnset);
				pf.addFilter(filter);
				lastName = name;
			}
		} catch (Exception e) {
			try {
				importedProperties.close();
			} catch (Exception e1) {}
			throw new Exception("Could not read import file '"+srcFilePath+"'", e);
		}

		try {
			// The last group is saved here, because the loop saves a set only when it sees a
			// following name.
			if ((lastName != null) && (overwriteDoubleEntries || !PropertyFilters.hasFilter(injuk, lastName))){
				saveFilter(injuk, lastName,pf);
			}
		} catch (Exception e) {
			try {
				importedProperties.close();
			} catch (Exception e1) {}
			throw new Exception("Could not save filter '"+lastName+"'", e);
		}
		
		try {
			importedProperties.close();
		} catch (Exception e) {
			throw new Exception("Could not close import file '"+srcFilePath+"'", e);
		}
	}

	/**
	 * Writes a CREATE TABLE statement followed by one INSERT statement per stored row, copying the
	 * stored codes unchanged.
	 */
	public final void exportSql(File targetFile) throws Exception{
		List<String> data = new ArrayList<String>();
		StringBuffer line = null;
		SqlDatabase sql = injuk.getDatabase(); 
		Connection connection;
		try {
			connection = sql.connect();
		} catch (Exception e) {
			throw new Exception("Could not get connection!", e);
		}
		
		line = new StringBuffer();
		line.append("create table properties_filter (name varchar(50), property_name varchar(50), attribute_type varchar(1), property_boolean_value varchar(1), property_min_value int, property_max_value int, allow_unset varchar(1));");
		data.add(line.toString());
		Statement statement;
		String q = "SELECT DISTINCT * FROM properties_filter";
		try {
			statement = sql.createStatement(connection);
		} catch (Exception e) {
			throw new Exception("Could not create statement.", e);
		}
        ResultSet rs;
        try {
			rs = sql.executeQuery(statement, q);
		} catch (Exception e) {
			try {
				sql.closeStatement(statement);
			} catch (Exception e1) {}
			throw new Exception("Could not execute query '"+q+"'", e);
		}
		StringBuffer insertHeader = new StringBuffer("INSERT INTO properties_filter(name, property_name, attribute_type, property_boolean_value, property_min_value, property_max_value, allow_unset)");
		insertHeader.append("VALUES (");
        try {
            while (rs.next()) {
            	line = new StringBuffer(insertHeader.toString());
            	String propertyBooleanValue = rs.getString("property_boolean_value");
            	// A NULL boolean code becomes the SQL literal null; otherwise the code is put in
            	// single quotes.
            	if (propertyBooleanValue == null){
            		propertyBooleanValue = "null";
            	} else {
            		propertyBooleanValue = "'"+propertyBooleanValue+"'";
            	}
            	
            	String propertyMinValue = rs.getString("property_min_value");
            	if (propertyMinValue == null){
            		propertyMinValue = "null";
            	}
            	String propertyMaxValue = rs.getString("property_max_value");
            	if (propertyMaxValue == null){
            		propertyMaxValue = "null";
            	}
            	
            	// Example: a row f1, SIZE, p, n, 10, NULL, f yields the values ('f1', 'SIZE', 'p',
            	// 'n', 10, null, 'f').
            	line.append("'");
            	line.append(rs.getString("name"));
            	line.append("', '");
            	line.append(rs.getString("property_name"));
            	line.append("', '");
            	line.append(rs.getString("attribute_type"));
            	line.append("', ");
            	line.append(propertyBooleanValue);
            	line.append(", ");
            	line.append(propertyMinValue);
            	line.append(", ");
            	line.append(propertyMaxValue);
            	line.append(", '");
            	line.append(rs.getString("allow_unset"));
            	line.append("'");
            	line.append(");");
            	data.add(line.toString());
            }
        } catch (Exception e) {
            try {
                sql.closeResultSet(rs);
            } catch (Exception e1) {}
            try {
                sql.closeStatement(statement);
            } catch (Exception e1) {}
            throw new Exception("Could not read result set.", e);
        }
        try {
            sql.closeResultSet(rs);
        } catch (Exception e1) {
            throw new Exception("Could not close result set.", e1);
        }
        try {
            sql.closeStatement(statement);
        } catch (Exception e1) {
            throw new Exception("Could not close statement.", e1);
        }
        try {
			FileUtils.writeLines(targetFile.getAbsolutePath(), data);
		} catch (Exception e1) {
			throw new Exception("Could not write data to file '"+targetFile.getAbsolutePath()+"'", e1);
		}
	}

	@Override
	public final String toString(){
		StringBuffer result = new StringBuffer();
		for (OptionValue p: filters){
			result.append(p.toString()+"\n");
		}
		return result.toString();
	}
	
}
