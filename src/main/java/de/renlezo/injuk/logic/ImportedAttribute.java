/*
 * Pairs a property definition with the column header it came from and that column's position in
 * the import file, and adds a flag for dropping it from the import; its type and name reads, and
 * renames, pass straight through to the wrapped definition.
 */
package de.renlezo.injuk.logic;

final class ImportedAttribute {
	private PropertyDefinition attribute = null;
	private String nameInImportFile = null;
	private int index = 0;
	private boolean markedForRemoval = false;

	public final void markForRemoval(){
		this.markedForRemoval = true;
	}

	public final boolean isMarkedForRemoval(){
		return markedForRemoval;
	}

	public ImportedAttribute(PropertiesImporter importer, String nameInImportFile, PropertyDefinition attribute, int index){
		this.nameInImportFile = nameInImportFile;
		this.attribute = attribute;
		this.index = index;
	}

	public final PropertyType getType(){
		return this.attribute.type;
	}

	/**
	 * Renaming changes the wrapped definition itself, so later name lookups and database writes
	 * see the new name.
	 */
	public final void setName(String value){
		this.attribute.setName(value);
	}

	public final String getName(){
		return this.attribute.getName();
	}

	@Override
	public final String toString(){
		return "{nameInImportFile='" + nameInImportFile + "', propertyAttribute = " + attribute.toString() + "}";
	}  

	public final int getIndex(){
		return index;
	}

}
