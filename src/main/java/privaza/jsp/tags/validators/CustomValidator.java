package privaza.jsp.tags.validators;

import java.util.Hashtable;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;

public class CustomValidator extends ValidatableTagAdapter{

  private String expression;
  private String validatorClass;
  private Customizable custom;

  public CustomValidator(){
    super();
    this.fieldToValidate = "";
    this.errorMessage = "";
    this.expression = "";
    this.validatorClass = "";
  }

  /**
   * Sets the expression attribute of the CustomValidator object
   * @param expression 
   **/
  public void setExpression(String expression){
    this.expression = expression;
  }
  
  /**
   * Sets the validatorClass attribute of the CustomValidator object
   * @param validatorClass 
   **/
  public void setValidatorClass(String validatorClass){
    this.validatorClass = validatorClass;
  }

  
  /**
   * Gets the expression attribute of the CustomValidator object
   * @return The expression value
   **/
  public String getExpression(){
    return expression == null ? "" : expression;
  }
  
  /**
   * Gets the validatorClass attribute of the CustomValidator object
   * @return The validatorClass value
   **/
  public String getValidatorClass(){
    return validatorClass == null ? "" : validatorClass;
  }
  
  /**
   * Instantiates and uses class specified by validatorClass attribute. The class needs to implement
   * privaza.jsp.tags.validators.Customizable.
   * @param req ServletRequest
   * @return boolean 
   * @throws Exception 
   * @see Customizable
   **/
  public boolean validate(ServletRequest req) throws Exception{
    // instanciate the class by name incase we are called from a deserialized instance
    if(custom == null)
      instantiateCustomClass(validatorClass);
    
    return custom.validate(req);
  }
    
  /**
   * Writes a hidden field containing the class name and all the attribute settings required to 
   * create this instance from its jsp calling tag.
   * @return String The hidden field tag to be serialized in the form and sent to the client
   * @see CustomValidator
   **/
  public String writeHiddenField(){
    Hashtable hiddenAttributes = new Hashtable();
    hiddenAttributes.put("expression", expression);
    hiddenAttributes.put("validatorClass", validatorClass);
    return defaultWriteHiddenField(hiddenAttributes);
  }

  /**
   * Instantiates a CustomValidator object with the attributes contained in the hidden field.
   * @param hiddenField a String sent from the client containing the serialized CustomValidator instance
   * @return CustomValidator A deserialized instance of this object
   * @throws Exception 
   **/
  public Validatable decodeHiddenField(String hiddenField) throws Exception {
    Hashtable hiddenAttributes = defaultDecodeHiddenField(hiddenField);
    
    CustomValidator validator = new CustomValidator();
    validator.setFieldToValidate((String)hiddenAttributes.get("fieldToValidate"));
    validator.setExpression((String)hiddenAttributes.get("expression"));
    validator.setErrorMessage((String)hiddenAttributes.get("errorMessage"));
    validator.setValidatorClass((String)hiddenAttributes.get("validatorClass"));
    // get the custom object
    validator.instantiateCustomClass((String)hiddenAttributes.get("validatorClass"));
    // the decoded validator starts out as valid
    validator.setIsValid(true);
    return validator;
  }

  /**
   * Instantiates the class named by the validatorClass attribute, so that a class that cannot
   * be used as a Customizable is reported when the tag is processed.
   * @return boolean true if the class could be instantiated
   * @throws JspException if the class could not be instantiated
   **/
  public boolean userExit() throws JspException{
    try{
      instantiateCustomClass(validatorClass);
    }catch (Exception c){
        throw new JspException(c.getMessage());
    }
    return true;
  }
  
  /**
   * Checks to see if this object matches incoming object.  This method overides the default
   * equals() method in Object.  A CustomValidator object is considered to be equal to 
   * incoming object only if they are both from the same class, and
   * their fieldToValidate, errorMessage, expression and validatorClass members are equal.
   * @return true if the two are equal, otherwise false.
   **/
   
  public boolean equals(Object o) {
    if( o == null )
      return false;
    if( o instanceof CustomValidator ) {
      CustomValidator v = (CustomValidator)o;
      if(getFieldToValidate().equals(v.getFieldToValidate()) &&
         getErrorMessage().equals(v.getErrorMessage()) &&
         getExpression().equals(v.getExpression()) &&
         getValidatorClass().equals(v.getValidatorClass())
         )
        return true;
    }
    return false;
  }

   
  /**
   * Instantiates an instance of the clazz specified, and makes sure that this instance implements
   * the privaza.jsp.tags.validators.Customizable interface.
   * @throws UnImplementedException if the clazz doesn't implement the above interface
   **/
  public void instantiateCustomClass(String clazz)
  throws ClassNotFoundException, InstantiationException, IllegalAccessException, UnImplementedException{
    if(clazz == null || clazz.equals(""))
      throw new IllegalArgumentException("validatorClass must be specified");
    
    Class cls = Class.forName(clazz, false, CustomValidator.class.getClassLoader());
    if( !Customizable.class.isAssignableFrom(cls) )
      throw new UnImplementedException("privaza.jsp.tags.validators.Customizable",clazz);
    Object obj = cls.newInstance();
    if( obj instanceof Customizable ) {
      custom = (Customizable)obj;
      custom.setFieldToValidate(this.fieldToValidate);
      custom.setErrorMessage(this.errorMessage);
      custom.setExpression(this.expression);
    } else {
      throw new UnImplementedException("privaza.jsp.tags.validators.Customizable",clazz);
    }
  }

  /**
   *The tag is released from memory, and all data members are reset to their default values.
   **/
  public void release(){
    super.release();
    custom = null;
    this.validatorClass = "";
    this.expression = "";
  }
 
} // end of CustomValidator
