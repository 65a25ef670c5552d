/*
 * Imports property values from a CSV file into a PropertyDatabase, one record per readLine call.
 * The constructor checks the file's first line, opens the CSV reader and counts its data lines. It
 * then matches the file's columns against the database's existing attributes and may clear old
 * data. Problems while opening are recorded in failed and failure rather than thrown. Callers then
 * call readLine until it returns false, can poll getProgress, and call close at the end.
 * keepExisting, addMissing and updateExisting decide whether stored values are kept, unknown
 * attributes are created, and attributes whose type clashes are renamed or dropped.
 */
package de.renlezo.injuk.logic;

import de.renlezo.generalclasses.CsvReader;
import de.renlezo.generalclasses.FileUtils;
import de.renlezo.generalclasses.StopWatch;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PropertiesImporter {
	private PropertyDatabase database = null;

	private boolean done = false;
	private int lineIndex = -1;
	private int lineCount = -1;
	private String fileName = "";
	private boolean failed = false;
	private Exception failure = null;
	private boolean keepExisting = false;
	private boolean addMissing = false;
	private boolean updateExisting = false;
	private StopWatch timer = new StopWatch();
	private CsvReader csvReader = null;
	private List attributes = null;
	private List currentAttributes = null;

	public PropertiesImporter(PropertyDatabase database, String fileName, boolean clearOld, boolean keepExisting, boolean addMissing, boolean updateExisting) throws Exception{
		timer.start();
		this.database = database;
		this.fileName = fileName;
		this.addMissing = addMissing;
		this.keepExisting = keepExisting;
		this.updateExisting = updateExisting;

		try{
			openImportFile();
		}catch(Exception ex){
			throw new Exception("Could not open import file " + fileName + "!", ex);
		}
		if (failed){
			return; //readLine reads nothing and getFailure tells why
		}

		try{
			loadAttributes();
		}catch(Exception ex){
			try{ csvReader.close(); }catch(Exception ex2){}
			throw new Exception("Could not process attributes of import file " + fileName + "!", ex);  
		}

		if (clearOld){
			try{
				database.clear();
			}catch(Exception ex){
				try{ csvReader.close(); }catch(Exception ex2){}
				throw new Exception("Could not clear old property data", ex); 
			}
		}

		timer.stop();
		// Setting lineIndex to 0 marks the importer ready; readLine compares it against lineCount
		// to stop.
		lineIndex = 0;

	}

	private void loadAttributes() throws Exception {
		List namesToImport = csvReader.getColumnNames();

		attributes = new ArrayList();
		// These three columns identify the record rather than holding properties, so they are not
		// imported as attributes.
		namesToImport.remove("artist");
		namesToImport.remove("album");
		namesToImport.remove("title");

		for(int i = 0; i < namesToImport.size(); i++){
			// Strips two characters from each end of the header, so a 10-character header yields
			// the 6 characters at positions 2 to 7; headers shorter than four characters make
			// substring throw.
			String attributeName = ((String)namesToImport.get(i)).substring(2, ((String)namesToImport.get(i)).length() - 2);
			PropertyType type = PropertyType.Boolean;
			if (((String)namesToImport.get(i)).endsWith("p")){
				type = PropertyType.Percent;
			}			

			// The i-th remaining header is read from column 3 + i, which holds only while artist,
			// album and title are the file's first three columns.
			attributes.add(new ImportedAttribute(this, (String)namesToImport.get(i), new PropertyDefinition(attributeName, type), 3 + i)); //skip first three columns
		}

		// remove the attributes that already exist with a different type (or rename them)
		try{
			currentAttributes = database.getAttributes();
		}catch(Exception ex){
			throw new Exception("Could not get current property attributes", ex); 
		}
		
		for(ImportedAttribute i : (List<ImportedAttribute>) attributes){
			PropertyDefinition existing = findAttribute(i.getName(), currentAttributes);
			if (existing != null){
				// Names match case-insensitively; only a type mismatch triggers renaming or
				// dropping.
				if (existing.type != i.getType()){
					if (updateExisting){
						//use a unique name so that the attribute does not clash with the existing one:
						i.setName(uniqueName(i.getName(), attributes, currentAttributes));
					} else {
						//ignore attribute
						i.markForRemoval();
					}
				}
			}//if atribute exists
		}
		// Marked entries are removed after the loop because removing inside a for-each would break
		// its iterator.
		removeMarked(attributes);

		// remove those that are not available if addMissing is not set. In that case add the missing ones
		for(ImportedAttribute i : (List<ImportedAttribute>) attributes){
			// A renamed attribute, for example Mood renamed to Mood1, is not found here. It is
			// therefore created when addMissing is set and dropped otherwise.
			PropertyDefinition existing = findAttribute(i.getName(), currentAttributes);
			if (existing == null){
				if (addMissing){
					try{
						addToDatabase(i);         
					}catch(Exception ex){
						throw new Exception("Could not add attribute '" + i.getName() + " to the database", ex);
					}
				} else {
					i.markForRemoval();
				}
			}//if atribute exists
		}
		removeMarked(attributes);
	}

	private void addToDatabase(ImportedAttribute i) throws Exception{
		if (i.getType() == PropertyType.Percent){
			database.addPercentAttribute(i.getName());
		} else {
			database.addBooleanAttribute(i.getName());
		}
	}

	/**
	 * Checks case-insensitively against both the imported list and the database's attributes, so a
	 * new name clashes with neither.
	 */
	private static boolean nameExists(String name, List attributes, List currentAttributes){
		for(ImportedAttribute i : (List<ImportedAttribute>) attributes){
			if (i.getName().equalsIgnoreCase(name)){
				return true;
			}
		}

		for(PropertyDefinition a : (List<PropertyDefinition>)currentAttributes){
			if (a.getName().equalsIgnoreCase(name)){
				return true;
			}
		}

		return false;
	}

	/**
	 * Appends the smallest free positive number: with Mood1 taken, "Mood" becomes "Mood2".
	 */
	private String uniqueName(String name, List attributes, List currentAttributes){
		int index = 1;

		while(nameExists(name + index, attributes, currentAttributes)){
			index = index + 1;
		}

		return name + index;
	}


	private static PropertyDefinition findAttribute(String name, List attributes){
		for(PropertyDefinition i : (List<PropertyDefinition>)attributes){
			if (i.getName().equalsIgnoreCase(name)){
				return i;
			}
		}
		return null;
	}


	/**
	 * values must be in the same order as attributes, as produced by database.getValues; the value
	 * is null when values is null, the name is unknown, or the list is too short.
	 */
	private static Object getValueFor(String name, List attributes, List values){
		if (values == null){
			return null;
		}

		for(int i = 0; i < attributes.size(); i++){
			if (((PropertyDefinition)attributes.get(i)).getName().equalsIgnoreCase(name)){
				if (values.size() > i){
					return values.get(i);
				} else {
					return null;
				}
			}
		}
		return null;
	}

	public final boolean readLine() throws Exception{
		// At most lineCount records are read. With lineCount 10, the eleventh call returns false.
		if (lineIndex >= lineCount){
			done = true;
			return false;
		}

		try{
			boolean success = csvReader.readRecord();
			if (!success){
				throw new Exception("No more lines found!  Expected lines: " + lineCount + ". Current line: " + lineIndex);
			}
		}catch(Exception ex){
			throw new Exception("Could not read line # " + lineIndex, ex);
		}

		////Audio Properties
		String artistName = null;
		// A field holding "*" is treated the same as a missing field: its name is null.
		if (!(csvReader.isNull("artist"))){            
			artistName = database.unescape(csvReader.getString("artist"));
			if (artistName.equals("*")){
				artistName = null;
			}
		}      

		String albumName = null;
		if (!(csvReader.isNull("album"))){            
			albumName = database.unescape(csvReader.getString("album"));
			if (albumName.equals("*")){
				albumName = null;
			}
		}      

		String titleName = null;
		if (!(csvReader.isNull("title"))){            
			titleName = database.unescape(csvReader.getString("title"));
			if (titleName.equals("*")){
				titleName = null;
			}
		}

		// The values are fetched for currentAttributes, so their positions line up with
		// getValueFor's lookup.
		List values = database.getValues(currentAttributes, artistName, titleName, albumName);

		PropertyDefinition definitionCopy = null;
		Object value = null;
		Object existingValue = null;
		for(ImportedAttribute i : (List<ImportedAttribute>) attributes){
			// Empty cells leave the database untouched for that attribute.
			if (!(csvReader.isEmpty(i.getIndex()))){
				if (i.getType() == PropertyType.Boolean){
					String v = csvReader.unquote(i.getIndex());
					// The comparison ignores case: "n" stores null, "t" stores true, and any other
					// text stores false.
					if (!(v.equalsIgnoreCase("n"))){
						if (v.equalsIgnoreCase("t")){
							value = Boolean.TRUE;
						} else {
							value = Boolean.FALSE;
						}
					} else {
						value = null;
					}
					definitionCopy = new PropertyDefinition(i.getName(), PropertyType.Boolean); 
				} else {
					int percent = csvReader.parseInt(i.getIndex());
					value = new Integer(percent);
					definitionCopy = new PropertyDefinition(i.getName(), PropertyType.Percent);
				}

				//check if there is already a value:
				existingValue = getValueFor(i.getName(), currentAttributes, values);

				// Only a non-null stored value is kept; a null stored value is always overwritten.
				if ((keepExisting) && (existingValue != null)){
					//pass
				} else {
					database.setValue(definitionCopy, artistName, titleName, albumName, value);
				}                                 
			}//if not null                            
		}//for all columns to import

		// lineIndex counts the records processed, which feeds both the end check and getProgress.
		lineIndex = lineIndex + 1;
		return true;
	}



	/**
	 * Each step records the first failure in failed and failure and stops. The first line must
	 * equal the expected header exactly.
	 */
	private void openImportFile() throws Exception {
		StopWatch timer = new StopWatch();
		timer.start();

		String magicWord = null;    
		boolean wrongFile = false;
		try{
			magicWord = FileUtils.readFirstLine(fileName);
		}catch(Exception ex){
			failed = true;
			failure = new Exception("Could not open import file '" + fileName + "'", ex);
			return;
		}
		
		if (!magicWord.equals("INJUK PROPERTIES DATA VERSION 001")){
			wrongFile = true;
		}    
		if (wrongFile){
			failed = true;
			failure = new Exception("Illegal file type. Could not open import file '" + fileName + "'");
			return;
		}
		
		timer.stop();
		timer.start();

		try{
			csvReader = new CsvReader(new File(fileName), ",", "\"", false, 2);
		}catch(Exception ex){
			failed = true;
			failure = new Exception("Could not open import file '" + fileName + "' as a csv file", ex);
			return;
		}
		
		timer.stop();
		timer.start();
		
		try{
			lineCount = csvReader.countLines();
		}catch(Exception ex){
			failed = true;
			failure = new Exception("Could not get the number of data lines of file '" + fileName + "'", ex);
			return;
		}  
		
		timer.stop();

	}

	public final boolean isFinished(){
		return done;
	}

	/**
	 * Example: 45 of 90 gives 50.
	 */
	public final int getProgress(){
		// With zero data lines, 0 / 0 gives NaN and Math.round returns 0.
		return (int) Math.round(((double)lineIndex / (double)lineCount) * 100);
	}

	public final boolean isFailed(){
		return failed;
	}

	public final Exception getFailure(){
		return failure;
	}

	public final void close() throws Exception{
		try{
			if (csvReader != null) csvReader.close();
		}catch(Exception ex){
			throw new Exception("Could not close import file!");
		}
	}

	/**
	 * The index advances only when nothing is removed, so each shifted element is still checked:
	 * [A*, B*, C] removes A at 0, then B at 0, and keeps C.
	 */
	private static void removeMarked(List list){
		int i = 0;
		int count = list.size();
		while(i < count){
			if (((ImportedAttribute)list.get(i)).isMarkedForRemoval()){
				list.remove(i);
				count = count - 1;
			} else {
				i = i + 1;
			}
		}
	}
}
