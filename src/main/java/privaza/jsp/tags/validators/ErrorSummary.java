/*
 * Prints the error messages gathered by the enclosing Summary tag inside a colored font block,
 * after optional header text, one message per line. It reads the message vector from page scope
 * under the Summary's name and the header from the headerText attribute, both set by Summary only
 * when validation did not pass.
 */
package privaza.jsp.tags.validators;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class ErrorSummary extends TagSupport{

  private String color;

  public void setColor(String color) {
    this.color = color;
  }

  public String getColor(){
    // A null or empty color falls back to #CC0000 and is kept in the field for later calls.
    if(color == null || "".equals(color))
      color = "#CC0000";
    return color;
  }

  public int doStartTag() throws JspException{
    // find Summary parent
    Summary p = (Summary)findAncestorWithClass(this, Summary.class);
    if( p == null )
        throw new JspTagException("Tag can be used only with the Summary tag as parent");
    Vector errorMessageVector = (Vector)pageContext.getAttribute(p.getName());
    // the summary tag only stores the error vector in the page context when validation
    // did not pass, so its existence has to be tested for
    if(errorMessageVector == null)
      return EVAL_BODY_INCLUDE;

    try {
      JspWriter out = pageContext.getOut();
      String headerText = (String)pageContext.getAttribute("headerText");
      // An empty vector writes nothing, not even the header.
      if(errorMessageVector.size() > 0) {
        out.println("<FONT COLOR="+getColor()+">");
        if(headerText != null && !"".equals(headerText)){
          out.println(headerText + "<br>");
        }
        for(int i=0; i<errorMessageVector.size(); i++) {
          out.println((String)errorMessageVector.elementAt(i));
          out.println("<br>");
        }
        out.println("</FONT>");
      }

    } catch (IOException io){
    }

    return EVAL_BODY_INCLUDE;

  }

}
