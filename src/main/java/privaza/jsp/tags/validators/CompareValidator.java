package privaza.jsp.tags.validators;

import javax.servlet.ServletRequest;

public class CompareValidator extends CustomizableAdapter {

  /**
   * Checks whether the value of one field is equal to that of another field.
   * <ul>
   * <li>If the value of the first field is empty then the validation succeeds.</li>
   * <li>A missing value of either field is compared as an empty string.</li>
   * </ul>
   * @param req ServletRequest
   * @return boolean true, if valid, otherwise false
   * @throws Exception 
   **/
  public boolean validate(ServletRequest req) throws Exception{

    // see if the comma exists
    int i = fieldToValidate.indexOf(",");
    // if not, throw an exception and return
    if( i < 0 )
      throw new IllegalArgumentException("fieldToValidate must be of the form fieldToBeCompared, fieldToBeComparedAgainst");

    // chop up the fields 
    String firstParam = fieldToValidate.substring(0,i);
    String secondParam = fieldToValidate.substring(i+1,fieldToValidate.length());

    // get the form value of each field from the servlet request object. 
    String firstValue = req.getParameter(firstParam.trim());
    String secondValue = req.getParameter(secondParam.trim());

    // an empty first value needs no comparison
	  if( "".equals(firstValue) )
      return true;
        
    // null pointer protection
    firstValue = firstValue == null ? "" : firstValue;
    secondValue = secondValue == null ? "" : secondValue;
    
    // return the result of the comparison
    if(firstValue.equals(secondValue))
      return true;
    return false;

  }

  /**
   * Checks to see if this object matches incoming object.  This method overides the default
   * equals() method in Object.  A CompareValidator object is considered to be equal to
   * incoming object only if they are both from the same class, and
   * their fieldToValidate and errorMessage members are equal.
   * @param o Object
   * @return boolean 
   **/
  public boolean equals(Object o) {
    if( o == null )
      return false;
    if( o instanceof CompareValidator ) {
      CompareValidator v = (CompareValidator)o;
      if(getFieldToValidate().equals(v.getFieldToValidate()) &&
         getErrorMessage().equals(v.getErrorMessage()))
        return true;
    }
    return false;
  }

}
