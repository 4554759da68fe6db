package privaza.jsp.tags.validators;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import weblogic.servlet.security.Utils;

public class FormTag extends TagSupport {

  private String method = "POST";
  private String action = "";
  private String name;
  // true while name holds the name derived from the summary's count, for this use only
  private boolean derivedName;

  /**
   * Sets name.
   * @param name The name to set
   */
  public void setName(String name) {
    this.name = name;
  }
  
  /**
   * Sets action.
   * @param action The action to set
   */
  public void setAction(String action) {
    this.action = action;
  }

  /**
   * Sets method.
   * @param method The method to set. e.g. GET|POST
   */
  public void setMethod(String method) {
    this.method = method;
  }
  
  /**
   * Gets name.
   * @return String name
   */
  public String getName() {
    return name == null ? "" : name;
  }
  
  /**
   * If no name is set, derives one from the count of the parent summary tag and increments
   * that count. The name acts as identifier for the form so that under multiple forms scenario,
   * one form does not interfere with the other. Then writes the opening form tag.
   * @return int
   * @throws JspTagException
   * @see Summary
   */
  public int doStartTag() throws JspTagException {
    String fullURI = Utils.encodeXSS( ( (HttpServletRequest) pageContext.getRequest()).getRequestURI() );
    String base = fullURI.substring(fullURI.lastIndexOf("/") + 1, fullURI.length());
    
    derivedName = name == null || name.equals("");
    if( derivedName ){
      Summary p = (Summary) findAncestorWithClass(this, Summary.class);
      if (p == null) {
        throw new JspTagException("FormTag can be used only with the Summary tag as parent");
      } else {
        name = "wlform" + p.getCount();
        p.incrementCount();
      }
    }
    
    StringBuffer sb = new StringBuffer();
    sb.append("<form");
    if( name != null && !"".equals(name) ) {
       sb.append(" name=\"");
       sb.append(name);
       sb.append("\"");
    }
    sb.append(" method=\"");
    sb.append(method);
    sb.append("\" action=\"");
    sb.append(base);
    sb.append("\" >");
    try {
       JspWriter out = pageContext.getOut();
       out.write(sb.toString());
    } catch (IOException io) {
       throw new JspTagException(io.getMessage());
    }
    return EVAL_BODY_INCLUDE;

  }

  /**
   * Writes wlPageName, wlFormName, wlRedirectPage and wlQueryString and closes the form tag.
   * @return int
   * @throws JspTagException
   */
  public int doEndTag() throws JspTagException {
    Summary
      p = (Summary) findAncestorWithClass(this, Summary.class);
    if( p == null ) {
      throw new JspTagException(
        "FormTag can be used only with the Summary tag as parent");
    }

    HttpServletRequest req =
      (HttpServletRequest) pageContext.getRequest();
    StringBuffer sb = new StringBuffer();
    
    sb.append( "<INPUT TYPE=\"hidden\" NAME=\"wlPageName\" VALUE=\"" );
    sb.append(Utils.encodeXSS(req.getRequestURI()) + "\">\n");
    
    sb.append("<INPUT TYPE=\"hidden\" NAME=\"wlFormName\" VALUE=\"");
    sb.append(getName());
    sb.append("\">\n");
    
    sb.append("<INPUT TYPE=\"hidden\" NAME=\"wlRedirectPage\" VALUE=\"");
    sb.append(action);
    sb.append("\">\n");
    
    String queryString = req.getQueryString();
    String relayQueryString = req.getParameter("wlQueryString");
    if(relayQueryString != null){
        try{
          relayQueryString = URLDecoder.decode(relayQueryString, "UTF-8");
        }catch (UnsupportedEncodingException ue){
          relayQueryString = URLDecoder.decode(relayQueryString);
        }
    }
    StringBuffer finalQueryString = new StringBuffer();
    if(queryString != null )
      if(relayQueryString == null)
        finalQueryString.append(queryString);
      else {
        finalQueryString.append(queryString);
        finalQueryString.append("&");
        finalQueryString.append(relayQueryString);
      }
    else if (relayQueryString != null)
      finalQueryString.append(relayQueryString);
    String finalQS = finalQueryString.toString();
    if(finalQS != null){
      try{
        finalQS = URLEncoder.encode(finalQS, "UTF-8");
      }catch (UnsupportedEncodingException ue2){
        finalQS = URLEncoder.encode(finalQS);
      }
      sb.append("<INPUT TYPE=\"hidden\" NAME=\"wlQueryString\" VALUE=\"");
      sb.append(finalQS);
      sb.append("\">\n");
    }
    
    sb.append("</form>");

    try {
      pageContext.getOut().write(sb.toString());
    } catch (IOException io) {
      throw new JspTagException(io.getMessage());
    }

    // the wlPageName field has been written here, so the summary tag need not write it again
    p.statePrinted = true;
    // a pooled tag derives a new name for its next form
    if (derivedName)
      name = null;

    return EVAL_PAGE;
  }
  
  /**
   * The tag is released from memory, and all data members are reset to their default values.
   */
  public void release(){
    name = "";
    method = "POST";
    action = "";
  }


}
