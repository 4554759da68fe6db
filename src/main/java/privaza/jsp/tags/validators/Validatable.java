package privaza.jsp.tags.validators;

import javax.servlet.ServletRequest;

/**
 * A validation rule that the Summary tag rebuilds from a hidden field and runs on a post.
 **/
public interface Validatable {

  public boolean validate(ServletRequest req) throws Exception;

  public boolean isValid();

  public void setIsValid(boolean stat);

  public String getErrorMessage();

  public Validatable decodeHiddenField(String hiddenField) throws Exception;

}
