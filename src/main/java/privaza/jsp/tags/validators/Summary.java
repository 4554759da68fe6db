package privaza.jsp.tags.validators;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import weblogic.servlet.security.Utils;

public class Summary extends TagSupport{

  private boolean isValid = false;	
  boolean statePrinted = false;
  private boolean addQueryParams;
  private boolean doProcess = false;

  static boolean debug = false;


  // this is the count that will equal the number of hidden fields
  // that have been generated;
  private int hiddenFieldCount;
  private Vector validators = new Vector();
  private String redirectPage;
  private Vector errorVector = new Vector();
  private String name;
  private String headerText;
  private String formAction;
  private String formName;

  /**
   * Sets name.
   * @param name The name to set
   * @see ErrorSummary
   */
  public void setName(String name) {
    this.name = name;
  }
  
  /**
   * Sets headerText.
   * @param headerText The headerText to set
   * @see ErrorSummary
   */
  public void setHeaderText(String headerText) {
    this.headerText = headerText;
  }

  /**
   * Sets redirectPage.
   * @param redirectPage The redirectPage to set
   */
  public void setRedirectPage(String redirectPage) {
    this.redirectPage = redirectPage;
  }

  /**
   * Sets the addQueryParams attribute of the Summary object
   * @param addQueryParams The new addQueryParams value
   */
  public void setAddQueryParams(boolean addQueryParams) {
    this.addQueryParams = addQueryParams;
  }
  
  /**
   * Indicates if the posted wlPageName matched the requested page, so that the validations
   * are done for this Summary.
   * @return boolean true we do the validations for this Summary
   */
  public boolean doProcessValidation() {
      return doProcess;
  }

  /**
   * Gets the formName, the name of the form for which this summary will do validation processing.
   * @return String 
   */
  public String getFormName() {
    return formName;
  }

  /**
   * Gets name.
   * @return String name
   */
  public String getName() {
    return name;
  }
  
  /**
   * Checks to see if the page that submitted this request is the same page that this summary
   * tag is associated with by comparing the value of the wlPageName field with the current
   * page name (obtained by the request).  If this is the case the field names and the rules 
   * that are associated with a tag are collected from the hidden values that were serialized 
   * along with the forms data and stored in the fields whose names start with wlhidden.  Each
   * validator's validate() method is called to test form data.  Once all 
   * the validations are done, based on the results of the validation, either the wlRedirectPage 
   * location is redirected to (if valid) or the page evaluates the body of the Summary tag.
   * @return int
   * @throws JspTagException
   */
   public int doStartTag() throws JspTagException {

     try {
       if(debug)
         p("doStartTag of :"+((HttpServletRequest)pageContext.getRequest()).getRequestURI());

       // a pooled tag is used again: each request starts with no rules, errors or fields
       validators.removeAllElements();
       errorVector.removeAllElements();
       hiddenFieldCount = 0;
       statePrinted = false;
       formAction = null;
       processValidation();

       if( isValid ) {
         processRedirect();
         return SKIP_BODY;
       } else {
         // does not pass validation, evaluate the body
         // reset name if necessary
         if (name == null)
           name = "errorVector";

         pageContext.setAttribute(name, errorVector, PageContext.PAGE_SCOPE);
         if (headerText == null)
           headerText = "";
         pageContext.setAttribute("headerText", headerText, PageContext.PAGE_SCOPE);

         return EVAL_BODY_INCLUDE;
       }

     } catch(Exception e) {

       if( debug )
         e.printStackTrace();
       
       throw new JspTagException(e.getMessage());

     }

   }

  /**
   * If the page passed validation the rest of the page is skipped. Otherwise the wlPageName
   * hidden field is written, unless a form tag has already written it.
   * @return int SKIP_PAGE or EVAL_PAGE
   * @throws JspTagException
   */
  public int doEndTag() throws JspTagException {
    if( isValid ) {
      isValid = false;
      return SKIP_PAGE;
    }
    try {
      if(debug)
        p("doEndTag of"+((HttpServletRequest)pageContext.getRequest()).getRequestURI());
      if (!statePrinted) {
        pageContext.getOut().write(
          "<INPUT TYPE=\"hidden\" NAME=\"wlPageName\" VALUE=\""
            + Utils.encodeXSS(((HttpServletRequest) pageContext.getRequest()).getRequestURI())
            + "\"> ");
      }
    } catch (Exception e) {
      throw new JspTagException(e.getMessage());
    }

    return EVAL_PAGE;

  }

  /**
   * The Summary tag is released from memory, and all data members are reset to their 
   * initial values.
   */ 
  public void release(){
    if(debug)
      p("release() ");

    this.isValid = false;
    this.name = "";
    this.redirectPage = "";
    this.hiddenFieldCount = 0;
    validators.removeAll(validators);
    validators = null;
    formAction = null;
    formName = null;
    addQueryParams = false;
  }

  /**
   *Retrieves the validators and their rules from the hidden field set before the page was posted.
   */ 
  void initializeValidators() throws Exception {
    if(debug)
      p("initializeValidators");

    // this call comes after check was made for page equivalence

    String redirectName = pageContext.getRequest().getParameter("wlRedirectPage");
    formName = pageContext.getRequest().getParameter("wlFormName");
    
    if(redirectPage == null && redirectName == null) {
      throw new IllegalArgumentException("Either the redirectPage attribute must be set on the summary tag OR the formTag must be used with a valid action attribute withing the summary tag");
    } else if (redirectName != null && !"".equals(redirectName)){
      // the posted action must name a page that a browser may request from this application:
      // no scheme, host, escape, WEB-INF or META-INF
      String path = redirectName.replaceFirst("(?s)\\?.*", "");
      if (path.startsWith("//") || path.matches("(?i).*([:%\\\\]|WEB-INF|META-INF).*"))
        throw new IllegalArgumentException("action attribute of the Form tag must be legal");
      formAction = Utils.encodeXSS(redirectName);
    }

    Enumeration allFormElements = pageContext.getRequest().getParameterNames();
    // get all the wlhidden tags that were sent back and form the validators

    while (allFormElements.hasMoreElements()) {
      String element = (String) allFormElements.nextElement();

      if (element.startsWith("wlhidden")) {
        String serializedValidator =
          pageContext.getRequest().getParameter(element);
        Validatable val = constructObject(serializedValidator);
        if (val != null)
          validators.addElement(val);
      }
    }

  }

  Validatable constructObject(String serializedValidator) throws Exception {
    Validatable val = null;
    String objName =
      serializedValidator.substring(
        serializedValidator.indexOf("className=") + "className=".length(),
        serializedValidator.indexOf("-wlsep-"));
    Class cls =
      Class.forName(objName, false, pageContext.getPage().getClass().getClassLoader());
    if( !Validatable.class.isAssignableFrom(cls) )
      throw new IllegalArgumentException(objName + " is not a privaza.jsp.tags.validators.Validatable");
    val = (Validatable) cls.newInstance();
    // de-serialize the object
    val = val.decodeHiddenField(serializedValidator);
    return val;
  }
  
  public synchronized void incrementCount() {
    this.hiddenFieldCount++;
  }
 
  public int getCount() {
    return this.hiddenFieldCount;
  }

  /**
   *Forward to the next page if the redirect page exists, otherwise redirect to the page.
   */ 
  int processRedirect() throws ServletException, IOException {
    
    if(debug)
      p("processRedirect");

    // true when the location is expected to come from the action of a Form tag
    boolean legalAction = true;
    String location;

    if( formAction != null && !formAction.equals("") ) {
      location = formAction;
      legalAction = true;
    } else {
      if(getFormName() != null) {
        legalAction = true;
      } else {
        legalAction = false;
      }
      location = (redirectPage == null) ? "" : redirectPage;
    }
    
    if(addQueryParams) {
        String queryString = pageContext.getRequest().getParameter("wlQueryString");
        if(queryString != null) {
          queryString = URLDecoder.decode(queryString, "UTF-8");
          location += (location.indexOf("?") > 0) ? 
                                     "&" + Utils.encodeXSS(queryString) :
                                     "?" + Utils.encodeXSS(queryString);
        }
    }
    
    if( isValid ) {
      if("".equals(location)) {
        String s= "";
        if(legalAction) {
          s = "action attribute of the Form tag must be legal";
        } else {
          s = "redirectPage attribute of the summary tag must be legal ";
        }
        throw new IllegalArgumentException(s);
      }
      RequestDispatcher rd =
        pageContext.getRequest().getRequestDispatcher(location);
      if( rd != null ) {
        rd.forward(pageContext.getRequest(), pageContext.getResponse());
      } else {
        ( (HttpServletResponse) pageContext.getResponse()).sendRedirect(location);
      }
    } else {
      return EVAL_PAGE;
    }
    return SKIP_PAGE;

  }
  /**
   * A test is made to verify that the page name passed is the same as the page name stored
   * with the hidden fields collected with the page; if so all validators are run.
   */ 
  void processValidation() throws Exception {
    if( debug )
      p("processValidation");

    // if the request contains a page name which has the same name as the name of this form page, initialize and run the validation
    if( !checkDoProcessValidation() ) {
      isValid = false;
      return;
    }
    initializeValidators();
    
    for( Iterator i = validators.iterator(); i.hasNext(); ) {
      Validatable v = (Validatable) i.next();
      boolean result = v.validate(pageContext.getRequest());
      v.setIsValid(result);
      if( !result )
        errorVector.addElement(v.getErrorMessage());
    }
    if( errorVector.isEmpty() )
      isValid = true;
  }
  /**
   * A check is made for page name equivalence, no wlPageName means no form data posted.
   */
  
    
  private boolean checkDoProcessValidation() {
    final String wlPageName = pageContext.getRequest().getParameter("wlPageName");
    String URI = ((HttpServletRequest) pageContext.getRequest()).getRequestURI();
    
    if( wlPageName == null || URI == null ) {
      doProcess = false; 
      return false;
    }
    
     final String wlDoValidate = pageContext.getRequest().getParameter("wlDoValidate");
     if( ( wlDoValidate != null ) && ( wlDoValidate.equalsIgnoreCase("false") ) ) {
       doProcess = false;
       return false;
     }  
            
    if( URI.trim().equalsIgnoreCase( wlPageName.trim() ) ) {
      doProcess = true;
      return true;
    } 
    else {
      doProcess = false;
      return false;
    }
    
  } // end of checkDoProcessValidation
  
  /**
   * Registers a validator with this Summary. If an equal validator is already registered,
   * that one is returned instead, otherwise the given validator is added and returned.
   */
  
  public Validatable register(Validatable val){
    if(!validators.contains(val)) {
      validators.addElement(val);
      return val;
    }
    int index = -1;
    for(int j = 0; j < validators.size(); j++) {
      if(val.equals(validators.elementAt(j))) {
        index = j;
        break;
      }
    }
    if(index == -1)
      return null;
    return (Validatable) validators.elementAt(index);
  }
  
  static void p(String s){
    System.out.println("[Summary]" + s);
  }
  
}
