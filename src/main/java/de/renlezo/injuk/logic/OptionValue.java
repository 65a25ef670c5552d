/*
 * Holds one restriction on a property definition: a Boolean value for Boolean properties, or a
 * minimum and maximum percent for any other type, plus whether the condition may stay unset. The
 * text methods render the condition for display and fill in defaults for missing values. hasValue
 * decides whether the condition restricts anything. The definition's type is read on each call to
 * pick the branch.
 */
package de.renlezo.injuk.logic;

/**
 * A restriction condition on a property: either a boolean value or a percent range,
 * which may be allowed to stay unset.
 */
public final class OptionValue {
	/**
	 * booleanText, minText, maxText and toString read this on every call and throw
	 * NullPointerException when it is null. hasValue reads it only when unset is allowed.
	 */
	private PropertyDefinition definition;
	private boolean unsetAllowed = true;
	private Boolean booleanValue = null;
	private Integer minPercent = null;
	private Integer maxPercent = null;
	
	public OptionValue(PropertyDefinition definition, Boolean booleanValue, Integer minPercent, Integer maxPercent, boolean unsetAllowed) {
		this.definition = definition;
		this.unsetAllowed = unsetAllowed;
		this.booleanValue = booleanValue;
		this.minPercent = minPercent;
		this.maxPercent = maxPercent;
	}
	
	/**
	 * initialize an unset value.
	 */
	public OptionValue(PropertyDefinition definition) {
		this.definition = definition;
		this.unsetAllowed = true;
		this.booleanValue = null;
		this.minPercent = null;
		this.maxPercent = null;
	}
	
	/**
	 * Null means no value is chosen and is shown as "true or false"; a non-Boolean property gets
	 * "".
	 */
	public final String booleanText() {
		if (definition.type == PropertyType.Boolean){
			if (booleanValue == null) {
				return "true or false";
			}else {
				return booleanValue.toString();
			}
		}
		return "";
	}
	

	/**
	 * A missing minimum is shown as 0% and a missing maximum as 100%, the full range; properties
	 * that are not Percent get "".
	 */
	public final String minText() {
		if (definition.type == PropertyType.Percent){
			if (minPercent == null) {
				return "0%";
			}else {
				return minPercent.toString() + "%";
			}
		}
		return "";
	}
	

	public final String maxText() {
		if (definition.type == PropertyType.Percent){
			if (maxPercent == null) {
				return "100%";
			}else {
				return maxPercent.toString() + "%";
			}
		}
		return "";
	}
	

	public final String unsetAllowedText() {
		if (unsetAllowed) {
			return "yes";
		}else {
			return "no";
		}
	}
	
	/**
	 * @return true if the restriction condition is allowed to not be set at all.
	 */
	public final boolean isUnsetAllowed() {
		return unsetAllowed;
	}
	
	public final void setUnsetAllowed(boolean unsetAllowed){
		this.unsetAllowed = unsetAllowed; 
	}
	
	public final PropertyDefinition getDefinition() {
		return definition;
	}

	public final Boolean getBooleanValue() {
		return booleanValue;
	}

	public final void setBooleanValue(Boolean booleanValue) {
		this.booleanValue = booleanValue;
	}

	public final Integer getMaxPercent() {
		return maxPercent;
	}

	public final void setMaxPercent(Integer maxPercent) {
		this.maxPercent = maxPercent;
	}

	public final Integer getMinPercent() {
		return minPercent;
	}

	public final void setMinPercent(Integer minPercent) {
		this.minPercent = minPercent;
	}



	/**
	 * @return true if the value must be set or has been set.
	 */
	public final boolean hasValue(){
		// A condition that may not be unset always counts as having a value, whatever its fields
		// hold.
		if (!isUnsetAllowed()) {
			return true;
		}
		if (this.definition.type == PropertyType.Boolean) {
			if (this.booleanValue != null){
				return true;
			}
		}else {
			// Any non-Boolean type takes this percent branch. A bound counts only when it is above
			// zero, so min 0 with max null counts as unset, while min 0 with max 100 counts as set
			// because 100 > 0.
			if (this.minPercent != null){
				if (minPercent > 0){
					return true;
				}
			}
			if (this.maxPercent != null){
				if (maxPercent > 0){
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public final String toString() {
		StringBuffer result = new StringBuffer();
		result.append("{");
		result.append(definition.getName());
		result.append(":");
		
		// Every non-Boolean type is printed as PERCENT, and null fields print as the word null.
		if (this.definition.type == PropertyType.Boolean) {
			result.append("Type=BOOLEAN,");
			result.append(this.booleanValue);
			result.append(",");
		}else {
			result.append("Type=PERCENT,");
			result.append("min=");
			result.append(this.minPercent);
			result.append(",");
			result.append("max=");
			result.append(this.maxPercent);
			result.append(",");
		}
		result.append("unset allowed=");
		result.append(this.unsetAllowed);
		
		
		result.append("}");
		return result.toString();
	}
	
}
