/*
 * Holds one record of four string columns, each a 20-character field, and exposes them through
 * typed getters and setters, a string-keyed get and set pair, and JAXB and Jackson bindings. Each
 * typed setter also raises a private flag for its column, which the protected isSet accessors
 * read. The keyed get and set route the four column names to the typed accessors and send any
 * other name to a per-instance Hashtable. Equality, hashing, cloning, toString and the predicted
 * message length cover only the four columns.
 */
package domain;

import bxm.omm.annotation.BxmOmm_Field;
import bxm.omm.exception.CloneFailedException;
import bxm.omm.predict.FieldInfo;
import bxm.omm.predict.Predictable;
import bxm.omm.root.IOmmObject;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the XML element order, and it matches the order used by getFieldNames, hashCode,
 * equals and toString.
 */
@XmlType(propOrder = { "columnOne", "columnTwo", "columnThree", "column1Four"  }, name = "TEST10IO")
@XmlRootElement(name = "TEST10IO")
public class TEST10IO implements IOmmObject, Predictable, FieldInfo {
	private static final long serialVersionUID = 418046209L;

	@XmlTransient
	public static final String OMM_DESCRIPTION = "";

	// ==========================================================================
	@XmlTransient
	private boolean isSet_columnOne = false;

	protected boolean isSet_columnOne() {
		return this.isSet_columnOne;
	}

	// Changes only the flag and leaves the column value as it is, so the flag can disagree with
	// whether the value is null.
	protected void setIsSet_columnOne(boolean value) {
		this.isSet_columnOne = value;
	}

	// The length of 20 here is the amount predictMessageLength adds for this column.
	@BxmOmm_Field(referenceType = "reference", description = "", formatType = "", format = "", align = "left", length = 20, decimal = 0, arrayReference = "", fill = "", comment = "", validationRule = "")
	private String columnOne = null;

	public String getColumnOne() {
		return this.columnOne;
	}

	// Jackson binds the JSON property through this setter, so deserialized input also raises the
	// flag, and setting null still counts as set.
	@JsonProperty("columnOne")
	public void setColumnOne(String columnOne) {
		this.isSet_columnOne = true;
		this.columnOne = columnOne;
	}

	// ==========================================================================
	@XmlTransient
	private boolean isSet_columnTwo = false;

	protected boolean isSet_columnTwo() {
		return this.isSet_columnTwo;
	}

	protected void setIsSet_columnTwo(boolean value) {
		this.isSet_columnTwo = value;
	}

	// Same pattern as columnOne: a flag, an annotated field of length 20, a getter, and a setter
	// that raises the flag.
	@BxmOmm_Field(referenceType = "reference", description = "", formatType = "", format = "", align = "left", length = 20, decimal = 0, arrayReference = "", fill = "", comment = "", validationRule = "")
	private String columnTwo = null;

	public String getColumnTwo() {
		return this.columnTwo;
	}

	@JsonProperty("columnTwo")
	public void setColumnTwo(String columnTwo) {
		this.isSet_columnTwo = true;
		this.columnTwo = columnTwo;
	}

	// ==========================================================================
	@XmlTransient
	private boolean isSet_columnThree = false;

	protected boolean isSet_columnThree() {
		return this.isSet_columnThree;
	}

	protected void setIsSet_columnThree(boolean value) {
		this.isSet_columnThree = value;
	}

	@BxmOmm_Field(referenceType = "reference", description = "", formatType = "", format = "", align = "left", length = 20, decimal = 0, arrayReference = "", fill = "", comment = "", validationRule = "")
	private String columnThree = null;

	public String getColumnThree() {
		return this.columnThree;
	}

	@JsonProperty("columnThree")
	public void setColumnThree(String columnThree) {
		this.isSet_columnThree = true;
		this.columnThree = columnThree;
	}

	// ==========================================================================
	@XmlTransient
	private boolean isSet_column1Four = false;

	protected boolean isSet_column1Four() {
		return this.isSet_column1Four;
	}

	protected void setIsSet_column1Four(boolean value) {
		this.isSet_column1Four = value;
	}

	@BxmOmm_Field(referenceType = "reference", description = "", formatType = "", format = "", align = "left", length = 20, decimal = 0, arrayReference = "", fill = "", comment = "", validationRule = "")
	private String column1Four = null;

	public String getColumn1Four() {
		return this.column1Four;
	}

	@JsonProperty("column1Four")
	public void setColumn1Four(String column1Four) {
		this.isSet_column1Four = true;
		this.column1Four = column1Four;
	}

	// ==========================================================================
	@Override
	public TEST10IO clone() {
		TEST10IO object = null;
		try {
			// Object.clone copies every field, including the isSet flags and the htDynamicVariable
			// reference, so the copy shares one Hashtable with the original. Strings are
			// immutable, so shared column references cannot change through either object.
			object = (TEST10IO) super.clone();
			if (this.columnOne == null)
				object.columnOne = null;
			else
				object.columnOne = this.columnOne;
			if (this.columnTwo == null)
				object.columnTwo = null;
			else
				object.columnTwo = this.columnTwo;
			if (this.columnThree == null)
				object.columnThree = null;
			else
				object.columnThree = this.columnThree;
			if (this.column1Four == null)
				object.column1Four = null;
			else
				object.column1Four = this.column1Four;
		} catch (Exception e) {
			// Any exception from the copy is rethrown unchecked, wrapped in CloneFailedException.
			throw new CloneFailedException(e);
		}
		return object;
	}

	@Override
	public int hashCode() {
		// A 31-multiplier fold over the four columns, with null counting as 0. With all four null
		// the result goes 31, 961, 29791, then 923521.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((columnOne == null) ? 0 : columnOne.hashCode());
		result = prime * result + ((columnTwo == null) ? 0 : columnTwo.hashCode());
		result = prime * result + ((columnThree == null) ? 0 : columnThree.hashCode());
		result = prime * result + ((column1Four == null) ? 0 : column1Four.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because getClass is compared, an instance of a subclass never equals a TEST10IO. The
		// isSet flags and dynamic variables take no part in equality, which keeps it consistent
		// with hashCode.
		if (getClass() != obj.getClass())
			return false;
		TEST10IO other = (TEST10IO) obj;
		if (columnOne == null) {
			if (other.columnOne != null)
				return false;
		} else if (!columnOne.equals(other.columnOne))
			return false;
		if (columnTwo == null) {
			if (other.columnTwo != null)
				return false;
		} else if (!columnTwo.equals(other.columnTwo))
			return false;
		if (columnThree == null) {
			if (other.columnThree != null)
				return false;
		} else if (!columnThree.equals(other.columnThree))
			return false;
		if (column1Four == null) {
			if (other.column1Four != null)
				return false;
		} else if (!column1Four.equals(other.column1Four))
			return false;
		return true;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		// Each column goes on its own tab-indented line, with null printed as the text null,
		// inside a block that starts and ends with a newline.
		sb.append("\n[domain.TEST10IO:\n");
		sb.append("	columnOne: ");
		sb.append(this.columnOne == null ? "null" : this.getColumnOne());
		sb.append("\n");
		sb.append("	columnTwo: ");
		sb.append(this.columnTwo == null ? "null" : this.getColumnTwo());
		sb.append("\n");
		sb.append("	columnThree: ");
		sb.append(this.columnThree == null ? "null" : this.getColumnThree());
		sb.append("\n");
		sb.append("	column1Four: ");
		sb.append(this.column1Four == null ? "null" : this.getColumn1Four());
		sb.append("\n");
		sb.append("]\n");
		return sb.toString();
	}

	@Override
	public long predictMessageLength() {
		// The sum of the fixed field lengths: 4 columns of 20 give 80.
		long messageLen = 0L;
		messageLen += 20L; // columnOne
		messageLen += 20L; // columnTwo
		messageLen += 20L; // columnThree
		messageLen += 20L; // column1Four
		return messageLen;
	}

	@JsonIgnore
	public List<String> getFieldNames() {
		// Builds a new list of size 4 on each call, in declared column order.
		List<String> fieldNames = new ArrayList<>();
		fieldNames.add("columnOne");
		fieldNames.add("columnTwo");
		fieldNames.add("columnThree");
		fieldNames.add("column1Four");
		return fieldNames;
	}

	@JsonIgnore
	public Map<String, Object> getFieldValues() {
		// Values come through get, so each entry equals the typed getter's result. A HashMap gives
		// no iteration order, and dynamic variables are left out.
		Map<String, Object> fieldValueMap = new HashMap<>();
		fieldValueMap.put("columnOne", this.get("columnOne"));
		fieldValueMap.put("columnTwo", this.get("columnTwo"));
		fieldValueMap.put("columnThree", this.get("columnThree"));
		fieldValueMap.put("column1Four", this.get("column1Four"));
		return fieldValueMap;
	}

	// Holds values for keys that are not one of the four columns. Hashtable rejects null keys and
	// values, so calling set with an unknown key and a null value throws NullPointerException.
	@XmlTransient
	@JsonIgnore
	private Hashtable<String, Object> htDynamicVariable = new Hashtable<>();

	public Object get(String key) {
		// Dispatch uses key.hashCode() alone, so a null key throws NullPointerException. A name
		// that is not a column falls through to the dynamic table, and a missing entry returns
		// null.
		switch (key.hashCode()) {
		case -845248536: // columnThree
			return getColumnThree();
		case -2146133200: // columnOne
			return getColumnOne();
		case -2146128106: // columnTwo
			return getColumnTwo();
		case -878587039: // column1Four
			return getColumn1Four();
		}
		if (htDynamicVariable.containsKey(key)) {
			return htDynamicVariable.get(key);
		}
		return null;
	}

	@Override
	public void set(String key, Object value) {
		switch (key.hashCode()) {
		case -845248536: // columnThree
			// Because of the cast, a non-String value for a column name throws ClassCastException.
			// Null is accepted and still marks the column as set.
			setColumnThree((String) value);
			return;
		case -2146133200: // columnOne
			setColumnOne((String) value);
			return;
		case -2146128106: // columnTwo
			setColumnTwo((String) value);
			return;
		case -878587039: // column1Four
			setColumn1Four((String) value);
			return;
		default:
			// Unknown keys never touch the isSet flags.
			htDynamicVariable.put(key, value);
			return;
		}
	}
}
