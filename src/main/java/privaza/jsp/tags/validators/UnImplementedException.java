package privaza.jsp.tags.validators;

/**
 * The developer's extension of the Customizable tag did not implement the required
 * Customizable interface which would be required to make validation of his method.
**/

public class UnImplementedException extends Exception{

  private String interfaceName;
  private String className;
  
  public UnImplementedException(String iName, String cName){
    super();
    this.interfaceName = iName;
    this.className = cName;
  }

  /**
   * returns the error message to be used by the validator object in case
   * of failure
   **/
  public String getMessage(){
    return className + " does not Implement " + interfaceName;
  }
}
