package privaza.jsp.tags.validators;

import javax.servlet.ServletRequest;

public class RequiredFieldValidator extends CustomizableAdapter{
  /**
   * Overides default implementation.
   * Checks to make sure that the field value corresponding to the 
   * fieldToValidate is not empty.
   * @param req ServletRequest
   * @return boolean true, if valid, otherwise false
   * @throws Exception
   **/
  public boolean validate(ServletRequest req) throws Exception{
    String fieldValue = req.getParameter(fieldToValidate);
    
    if(fieldValue == null){
      return false;
    }
        
     if(fieldValue.trim().equals("")) {
       return false;
     }
     
     return true;
  }
        
  /**
   * Checks to see if this object matches incoming object.  This method overides the default
   * equals() method in Object.  A RequiredFieldValidator object is considered to be equal to
   * incoming object only if they are both from the same class, and
   * their fieldToValidate and errorMessage members are equal.
   * @param o Object
   * @return boolean
   */
  public boolean equals(Object o) {
    if( o == null )
      return false;
    if( o instanceof RequiredFieldValidator ) {
      RequiredFieldValidator v = (RequiredFieldValidator)o;
      if(getFieldToValidate().equals(v.getFieldToValidate()) &&
         getErrorMessage().equals(v.getErrorMessage()))
        return true;
    }
    return false;
 }

}
