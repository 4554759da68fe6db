package privaza.jsp.tags.validators;

import javax.servlet.ServletRequest;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

public class RegExpValidator extends CustomizableAdapter{

  private static boolean debug = false;
  private static void p(String s){
    System.err.println("[RegExpValidator]" + s);
  }
    
  /**
   * Checks whether the value of one field matches a regular expression.
   * A regular expression is used to define a valid string.
   * Strings that are within the definition of the regular expression are considered valid and
   * all others are considered invalid.  The behavior of the expression is that defined by the
   * Perl5 syntax. Each expression has an assocciated error message. A missing or blank value
   * is considered valid.
   * 
   * @param req ServletRequest
   * @return boolean true, if valid, otherwise false
   * @throws Exception
   **/
  public boolean validate(ServletRequest req) throws Exception{
    String fieldValue = req.getParameter(fieldToValidate);
    
    if( fieldValue == null || "".equals(fieldValue) ) {
      return true;
    }
    
    if(fieldValue.trim().equals("")) {
      return true;
    }
    
    return isValidString(expression, fieldValue);
  }
 
  /**
   * Checks to see if this object matches incoming object.  This method overides the default 
   * equals() method in Object.  A RegExpValidator object is considered to be equal to 
   * incoming object only if they are both from the same class, and 
   * their fieldToValidate and errorMessage members are equal.
   * @param o Object
   * @return boolean
   */
  public boolean equals(Object o) {
    if( o == null )
      return false;
    if( o instanceof RegExpValidator ) {
      RegExpValidator v = (RegExpValidator)o;
      if(getFieldToValidate().equals(v.getFieldToValidate()) && 
         getErrorMessage().equals(v.getErrorMessage()) )
        return true;
    }
    return false;
  }
  
  /**
  * Validates a string against regex pattern.
  * @param pattern String the regular expression
  * @param theString String string to match
  * @return boolean true, if valid, otherwise false
  * @throws MalformedPatternException 
  */
  private boolean isValidString(String pattern, String theString)
  throws MalformedPatternException {
      
    if( theString == null || theString.equals("") ) {
      return false;
    }
    
    if(debug) {
      p("******************************************");
      p("pattern : " + pattern);
      p("value   : " + theString);
    }
    
    Pattern p = new Perl5Compiler().compile(pattern);
    return new Perl5Matcher().matches(theString,p );
  }
  
}
