package privaza.jsp.tags.validators;

import javax.servlet.ServletRequest;

/**
 * A rule class that a CustomValidator tag names in its validatorClass attribute.
 **/
public interface Customizable {

  public boolean validate(ServletRequest req) throws Exception;

  public void setFieldToValidate(String fieldToValidate);

  public void setErrorMessage(String errorMessage);

  public void setExpression(String expression);

}
