/*
 * Reads a delimited text file one record at a time and hands out fields by header name. The
 * constructor skips to the header line, splits it into column names and maps each name to its
 * position. After that, each readRecord call replaces the current row's values, and the get, is
 * and parse methods read from that row until the next call. Fields keep their qualifier
 * characters, so getString strips them while getInt and getBoolean see the raw text.
 */
package de.renlezo.generalclasses;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CsvReader{
	
	// COLUMNS
	private List columnNames = new ArrayList<>(); 
	/**
	 * Maps a name to its zero-based position; buildColumnIndex fills it once and getColumnIndex
	 * reads it.
	 */
	private Map columnIndexes = new HashMap<>(); // String -> Integer
	private List problems = new ArrayList<>();
	private String stringQualifier = "\"";
	private String separator = ",";
	private boolean headerQualified = false;
	private BufferedReader reader = null;
	private String currentLine = "";
	/**
	 * Incremented on every readRecord call, including the one that hits end of file, so it counts
	 * records read after the header rather than physical lines; error messages report it.
	 */
	private int lineNumber = 0;
	private String filePath = "";
	private int firstDataLine = 0; 
	/**
	 * Field texts of the row last read, trimmed but still wrapped in the qualifier; empty after a
	 * blank line.
	 */
	private List currentValues = null; // String
	
	public CsvReader(File f, String separator, String stringQualifier, boolean headerQualified, int firstDataLine) throws Exception{
		this(f, separator, stringQualifier, headerQualified, firstDataLine, "dd.MM.yyyy", "HH:mm:ss", "dd.MM.yyyy HH:mm:ss");
	}
	private CsvReader(File f, String separator, String stringQualifier, boolean headerQualified, int firstDataLine, String dateFormat, String timeFormat, String dateTimeFormat) throws Exception{
		if(firstDataLine <= 0){
			throw new Exception("firstLineOfDataAndColumnNames must be 1 or higher!");
		}
		SimpleDateFormat sdf4dateFormat = new SimpleDateFormat(dateFormat);
		SimpleDateFormat sdf4timeFormat = new SimpleDateFormat(timeFormat);
		SimpleDateFormat sdf4dateTimeFormat = new SimpleDateFormat(dateTimeFormat);
		
		
		this.filePath = f.getAbsolutePath();
		this.separator = separator;
		// A null qualifier becomes the empty string, which switches both header and record parsing
		// to the plain split mode.
		this.stringQualifier = stringQualifier != null ? stringQualifier : "";
		this.headerQualified = headerQualified;
		this.firstDataLine = firstDataLine;
		
		try{
			this.reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(new FileInputStream(f))));
		}catch(Exception e){
			throw new Exception("Could not open file '" + f.getAbsolutePath(), e);
		}
		for(int i = 0; i < firstDataLine - 1; i++){
			this.reader.readLine();
		}
		String line;
		// A file shorter than the header position closes the reader before throwing, since the
		// caller never receives an instance to close.
		if((line = this.reader.readLine()) == null){
			this.reader.close();
			throw new Exception("The file '" + f.getAbsolutePath() + "' contains no heading line");
		}
		this.parseHeader(line);
		// parseHeader must run first, since this indexes the names it collected.
		this.buildColumnIndex();
	}
	
	/**counts the lines in the file.
	@return number of lines in the file. Note, that the header is not counted.
	*/
	public int countLines() throws Exception{
		int numLines;
		try{
			numLines = FileUtils.countLines(this.filePath);
		}catch(Exception e){
			throw new Exception("Could not get number of lines from file '" + this.filePath + "'", e);
		}
		// For example, 10 lines with the header on line 2 give 10 - 2 = 8.
		int result = numLines - this.firstDataLine;
		return result;
	}
	
	/**
	 * A repeated header name maps to its last position, since put replaces the earlier entry.
	 */
	private void buildColumnIndex(){
		for(int i = 0; i < this.columnNames.size(); i++){
			this.columnIndexes.put(this.columnNames.get(i), new Integer(i));
		}
	}
	
	public void close() throws Exception{
		if(this.reader != null){
			try{
				this.reader.close();
			}catch(Exception e){
				throw new Exception("Could not close input stream", e);
			}
		}
	}
	
	@Override
	public void finalize() {
		try {
			this.close();
		} catch (Exception e) {
			e.printStackTrace(); 
		}
	}
	
	/**
	 * An empty header line leaves no columns, so every lookup by name fails.
	 */
	private void parseHeader(String line){
		if(line.length() == 0){
			return;
		}
		int ix = 0;
		int ix2 = 0;
		
		// Plain mode, also used when a qualifier is set but headerQualified is false, splits at
		// each separator and trims. For example "a, b ,c" gives a, b and c, and a trailing
		// separator as in "a,b," adds no empty last name.
		if(!this.headerQualified || this.stringQualifier.length() == 0){
			while(true){
				if((ix2 = line.indexOf(this.separator, ix)) < 0){
					break;
				}
				this.columnNames.add(line.substring(ix, ix2).trim());
				ix = ix2 + 1;
				if(ix >= line.length()){
					break;
				}
			}
			int endIndex = Math.max(ix2, line.length());
			if((endIndex > ix) && ((line = line.substring(ix, endIndex).trim()).length() > 0)){
				this.columnNames.add(line);
			}
			return;
		}
		
		// Qualified mode takes the untrimmed text between each pair of qualifiers, then jumps to
		// the next separator after the closing one. It stops at the first missing qualifier or
		// separator, so "\"a\",\"b\"" gives a and b.
		while(true){
			int ix3;
			if((ix2 = line.indexOf(this.stringQualifier, ix)) < 0){
				break;
			}
			if((ix3 = line.indexOf(this.stringQualifier, ix2 + 1)) < 0){
				break;
			}
			this.columnNames.add(line.substring(ix2 + 1, ix3));
			if((ix = line.indexOf(this.separator, ix3 + 1)) < 0){
				break;
			}
		}
	}
	
	public List getColumnNames(){
		return new ArrayList<>(this.columnNames);
	}
	
	private int getColumnIndex(String columnName) throws Exception{
		Integer i;
		if((i = (Integer)this.columnIndexes.get(columnName)) == null){
			throw new Exception("There is not such column name:'" + columnName + "'");
		}
		else {
			return i.intValue();
		}
	}
	
	/**
	 * Returns false only at end of file and true for every other line. A blank line leaves no
	 * values, so isNull reports every column empty and the typed getters throw.
	 */
	public boolean readRecord() throws Exception{
		this.currentValues = new ArrayList<>();
		int startIx = 0;
		int endIx = 0;
		boolean stopParsing = false;
		try{
			this.currentLine = this.reader.readLine();
		}catch(Exception e){
			throw new Exception("Could not read line", e);
		}
		this.lineNumber++;
		
		if(this.currentLine == null){
			return false;
		}
		if(this.currentLine.length() == 0){
			return true;
		}
		// Plain mode splits at separators and trims, stopping once there are as many values as
		// columns, so "a,b,c" under two columns keeps a and b; a line ending in a separator yields
		// one value fewer.
		if(this.stringQualifier.length() <= 0){
			do{
				if((endIx = this.currentLine.indexOf(this.separator, startIx)) >= 0){
					this.currentValues.add(this.currentLine.substring(startIx, endIx).trim());
					startIx = endIx + 1;
					if(startIx >= this.currentLine.length()){
						break;
					}
				}else{
					endIx = this.currentLine.length();
					String lastColumnValue = this.currentLine.substring(startIx, endIx).trim();
					this.currentValues.add(lastColumnValue);
					break;
				}
			}while(this.currentValues.size() < this.columnNames.size());
			return true;
		}
		// Qualified mode finds the end of one field per pass. A field starting at a separator is
		// empty. If the next qualifier comes before the next separator, the field extends past the
		// closing qualifier, so separators inside it stay in the value: "\"x,y\",5" gives
		// "\"x,y\"" and 5.
		while(true){
			if(stopParsing){
				return true;
			}
			int ix2 = this.currentLine.indexOf(this.separator, startIx);
			int ix3 = this.currentLine.indexOf(this.stringQualifier, startIx);
			if(startIx >= this.currentLine.length()){
				return true;
			}
			if((ix2 < 0) && (ix3 < 0)){
				endIx = this.currentLine.length();
			}else if(startIx == ix2){
				endIx = startIx;
			}else if(((ix2 >= 0) && (ix3 >= 0) && (ix3 < ix2)) || (ix2 < 0)){
				// An opening qualifier without a closing one records a problem and returns the
				// values collected so far.
				if((endIx = this.currentLine.indexOf(this.stringQualifier, ix3 + 1)) >= 0){
					endIx = this.currentLine.indexOf(this.separator, endIx + 1);
				}else{
					this.problems.add("String ended on line #" + this.lineNumber);
					return true;
				}
			}else{
				endIx = this.currentLine.indexOf(this.separator, startIx + 1);
			}
			// No separator follows, so this field runs to the end of the line, and the loop ends
			// after it is stored.
			if(endIx < 0){
				endIx = this.currentLine.length();
				stopParsing = true;
			}
			String nextColumnValue = this.currentLine.substring(startIx, endIx).trim();
			this.currentValues.add(nextColumnValue);
			startIx = endIx + 1;
			if(this.currentValues.size() >= this.columnNames.size()){
				break;
			}
		}
		return true;
	}
	
	public String getString(String columnName) throws Exception{
		try{
			return this.unquote(this.getColumnIndex(columnName));
		}catch(Exception e){
			throw new Exception("Could not get string for column with name '" + columnName + "' at line #" + this.lineNumber + ".", e);
		}
	}
	
	public Boolean getBoolean(String columnName) throws Exception{
		try{
			return this.toBoolean(this.getColumnIndex(columnName));
		}catch(Exception e){
			throw new Exception("Could not get boolean for column with name '" + columnName + "' at line #" + this.lineNumber + ".", e);
		}
	}
	
	/**
	 * Compares the raw value: true, t, yes and y in any case, or exactly 1, count as true.
	 * Everything else, including a value still wrapped in the qualifier, is false.
	 */
	private boolean toBoolean(int ix) throws Exception{
		if(ix < 0){
			throw new Exception("Column index < 0!");
		}
		if(ix >= this.columnNames.size()){
			throw new Exception("Column index exceeds number of columns");
		}
		if(ix >= this.currentValues.size()){
			throw new Exception("Column index > exeeds number of columns in line " + this.lineNumber);
		}
		String value = (String)this.currentValues.get(ix);
		if(value.equalsIgnoreCase("true")) return true;
		if(value.equalsIgnoreCase("t")) return true;
		if(value.equalsIgnoreCase("yes")) return true;
		if(value.equalsIgnoreCase("y")) return true;
		if(value.equals("1")) return true;
		return false;
	}
	
	/**
	 * Parses the raw field, so a value still wrapped in the qualifier fails with the format
	 * exception.
	 */
	public int parseInt(int ix) throws Exception{
		if(ix < 0){
			throw new Exception("Column index < 0!");
		}
		if(ix >= this.columnNames.size()){
			throw new Exception("Column index exceeds number of columns");
		}
		if(ix >= this.currentValues.size()){
			throw new Exception("Column index > exeeds number of columns in line " + this.lineNumber);
		}
		String value = (String)this.currentValues.get(ix);
		try{
			return Integer.parseInt(value);
		}catch(NumberFormatException e){
			throw new Exception("Wrong int number format: '" + value + "'", e);
		}
	}
	
	public int getInt(String columnName) throws Exception{
		try{
			return this.parseInt(this.getColumnIndex(columnName));
		}catch(Exception e){
			throw new Exception("Could not get int for column with name '" + columnName + "' at line #" + this.lineNumber + ".", e);
		}
	}
	
	public boolean isNull(String columnName) throws Exception{
		try{
			return this.isEmpty(this.getColumnIndex(columnName));
		}catch(Exception e){
			throw new Exception("Could not get isNull for column with name '" + columnName + "' at line #" + this.lineNumber + ".", e);
		}
	}
	
	/**
	 * Unlike the other index checks, a row shorter than the header is not an error here, and
	 * missing fields count as empty. A quoted empty field keeps its two qualifiers and so is not
	 * empty.
	 */
	public boolean isEmpty(int ix) throws Exception{
		if(ix < 0){
			throw new Exception("Column index < 0!");
		}
		if(ix >= this.columnNames.size()){
			throw new Exception("Column index exceeds number of columns of the csv file (There are " + this.columnNames.size() + " columns in the file and column " + ix + "(index from 0 to number of columns) was requested");
		}
		if(ix >= this.currentValues.size()){
			return true;
		}
		String value = (String)this.currentValues.get(ix);
		if(value.length() == 0){
			return true;
		}
		return false;
	}
	
	/**
	 * With a qualifier configured, the value must start and end with it: "\"abc\"" becomes abc and
	 * "\"\"" becomes the empty string, while an unquoted or blank field throws. Without a
	 * qualifier the value is returned as stored.
	 */
	public String unquote(int ix) throws Exception{
		if(ix < 0){
			throw new Exception("Column index < 0!");
		}
		if(ix >= this.columnNames.size()){
			throw new Exception("Column index exceeds number of columns");
		}
		if(ix >= this.currentValues.size()){
			throw new Exception("Column index > exeeds number of columns in line " + this.lineNumber);
		}
		String value = (String)this.currentValues.get(ix);
		if(this.stringQualifier.length() > 0){
			if(value.length() < this.stringQualifier.length() * 2){
				throw new Exception("Data does contain string qualifier: '" + value + "' " + "(Line # " + this.lineNumber + ", coulmn # " + ix + ")");
			}
			if(!value.startsWith(this.stringQualifier)){
				throw new Exception("Data does not start with string qualifier: '" + value + "' " + "(Line # " + this.lineNumber + ", column # " + ix + ")");
			}
			if(!value.endsWith(this.stringQualifier)){
				throw new Exception("Data does not end with string qualifier: '" + value + "' " + "(Line # " + this.lineNumber + ", column # " + ix + ")");
			}
			value = value.substring(this.stringQualifier.length(), value.length() - this.stringQualifier.length());
		}
		return value;
	}
	
	
}
