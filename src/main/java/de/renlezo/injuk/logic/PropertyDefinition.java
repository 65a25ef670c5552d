/*
 * Names one user attribute and its type. Two definitions are equal only when both name and type
 * match, and the name also forms part of the column names in DenormalizedPropertiesHandler.
 */
package de.renlezo.injuk.logic;

public final class PropertyDefinition {
    /**
     * Read by equals and hashCode, so both need it to be non-null.
     */
    private String name = "";
    public PropertyType type = PropertyType.Boolean;
    
    public PropertyDefinition() {
        name = "";
        type = PropertyType.Boolean;
    }
    
    public PropertyDefinition (String name, PropertyType type){
        this.name = name;
        this.type = type;
    }

    public final String getName() {
        return name;
    }
    
    public final void setName(String name) {
        this.name = name;
    }
    
    @Override
    public final boolean equals(Object other){
        if (other instanceof PropertyDefinition) {
            PropertyDefinition otherDef = (PropertyDefinition)other;
            if (!otherDef.name.equals(this.name)) return false;
            if (!otherDef.type.equals(this.type)) return false;
            return true;
        };
        
        return false;
    }
    
    /**
     * Equal definitions have equal names, so the name's hash code keeps to equals.
     */
    @Override
    public final int hashCode() {
        return name.hashCode();
    }
    
    @Override    
    public final String toString() {
        return "{type = " + type + ", name = '" + name + "'}";
    }
    
    
}
