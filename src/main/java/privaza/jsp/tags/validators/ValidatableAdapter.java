package privaza.jsp.tags.validators;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletRequest;

public abstract class ValidatableAdapter implements Validatable, Serializable {

	protected String fieldToValidate;
	protected String errorMessage;
	protected boolean isValid;

	public boolean isValid() {
		return isValid;
	}
	
	public void setIsValid( boolean stat ) { isValid = stat; }

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getFieldToValidate() {
		return fieldToValidate;
	}

	public String writeHiddenField() {
		return defaultWriteHiddenField(new Hashtable());
	}

	public Validatable decodeHiddenField(String hiddenField) throws Exception {
		return null;
	}

	public abstract boolean validate(ServletRequest req) throws Exception;

	public void setFieldToValidate(String fieldToValidate) {
		this.fieldToValidate = fieldToValidate;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = CustomizableAdapter.attributeDequote(errorMessage);
	}

	private static final String _SEPARATOR = "-wlsep-";

	/**
	 * Returns a hidden field representation of the class name, the field to validate,
	 * the error message and the given custom attributes. This representation can later
	 * be converted back using "defaultDecodeHiddenField".
	 * All the attributes would be delimited by _SEPARATOR.
	 *
	 */

	public String defaultWriteHiddenField(Hashtable customAttrs) {

		StringBuffer hiddenField = new StringBuffer("");
		hiddenField.append("className=");
		hiddenField.append(this.getClass().getName());
		hiddenField.append(_SEPARATOR + "fieldToValidate=");
		hiddenField.append(this.fieldToValidate);
		hiddenField.append(_SEPARATOR);
		hiddenField.append("errorMessage=");
		hiddenField.append(this.errorMessage);
		// A null table writes no custom attributes. Hashtable enumeration order is unspecified, so
		// decoders must look values up by key, not by position.
		if (customAttrs != null) {
			for (Enumeration t = customAttrs.keys(); t.hasMoreElements();) {
				String attrName = (String) t.nextElement();
				String attrValue = (String) customAttrs.get(attrName);
				hiddenField.append(_SEPARATOR);
				hiddenField.append(attrName + "=");
				hiddenField.append(attrValue);
			}
		}
		// The trailing separator lets defaultDecodeHiddenField read the last value. The closing
		// quote and bracket end the VALUE attribute that getHiddenField in ValidatableTagAdapter
		// leaves open.
		hiddenField.append(_SEPARATOR);
		hiddenField.append("\">");
		return hiddenField.toString();

	}

	/**
	 * Returns a Hashtable with the contents of the hiddenfield
	 * the keys will have the attribute name.
	 * the values be the attribute value.
	 */

	public Hashtable defaultDecodeHiddenField(String hiddenField) {
		Hashtable ht = new Hashtable();

		int s1 = 0;
		int s2 = 0;
		String key = null, val = null;

		// Each pair is key=value followed by the separator, so "a=1-wlsep-b=2-wlsep-" gives {a=1,
		// b=2}. An "=" with no separator after it makes substring throw. Keys must not contain
		// "=", and values must not contain the separator.
		s1 = hiddenField.indexOf("=");
		s2 = hiddenField.indexOf(_SEPARATOR);

		while (s1 >= 0){

			key = hiddenField.substring(0, s1);
			val = hiddenField.substring(s1 + 1, s2);
			if (key != null && val != null)
				ht.put(key, val);

			hiddenField =
				hiddenField.substring(s2 + _SEPARATOR.length(), hiddenField.length());

			s1 = hiddenField.indexOf("=");
			s2 = hiddenField.indexOf(_SEPARATOR);
		}

			return ht;
	}

	static void p(String msg) {
	}

}
