/*
 * Base for field validators that holds the field name, error message and expression a rule needs
 * and leaves validate to subclasses. Error messages are stored with double quotes escaped so they
 * can sit inside the hidden data. Two instances count as equal when their field names and messages
 * match.
 */
package privaza.jsp.tags.validators;

import javax.servlet.ServletRequest;

public abstract class CustomizableAdapter implements Customizable {

  protected String fieldToValidate;
  protected String errorMessage;
  protected String expression;


  public void setFieldToValidate(String value) {
    fieldToValidate = value;
  }

  /**
   * Escapes double quotes in user entered error messages thus preventing them from corrupting
   * the embedded hidden data
   **/
  public void setErrorMessage(String s) {
    errorMessage = attributeDequote(s);
  }

  public void setExpression(String value) {
    expression = value;
  }

  public String getExpression() {
    return expression;
  }

  public String getFieldToValidate() {
    return fieldToValidate;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public abstract boolean validate(ServletRequest req)
      throws Exception;

  /**
   * The expression is not compared, so two rules that differ only in expression are equal.
   */
  public boolean equals(Object o) {
    if( o == null )
      return false;
    if( o instanceof CustomizableAdapter ) {
      CustomizableAdapter v = (CustomizableAdapter) o;
      if( getFieldToValidate().equals(v.getFieldToValidate()) &&
          getErrorMessage().equals(v.getErrorMessage()) ) {
        return true;
      }
    }
    return false;
  }

  public static String attributeDequote(String s) {
    if( s == null ) {
      return null;
    }
    // Each pass rebuilds the string with the first remaining quote replaced, and the loop ends
    // because the replacement holds no quote; for example say "hi" becomes say &quot;hi&quot;.
    for( int c = -1; (c = s.indexOf("\"")) != -1; ) {
      s = new StringBuffer()
        .append( s.substring(0, c) )
        .append("&quot;")
        .append( s.substring(c + 1) )
        .toString();
    }

    return s;
  }

  static void pp(String s) {
  }
}
