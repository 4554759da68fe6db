/*
 * Acts as a JSP body tag that takes part in validation under an enclosing Summary tag. On start it
 * checks that Summary's settings and any enclosing FormTag's name, and, when the subclass's
 * userExit agrees, registers itself with the Summary. If the registration result reports the field
 * invalid, the body is buffered; on end that body is written out, followed by a hidden input that
 * encodes this validator.
 */
package privaza.jsp.tags.validators;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * ValidatableTagAdapter is used by any tag that can register itself
 * with the Summary tag for validation purposes.
 */

public abstract class ValidatableTagAdapter
	extends ValidatableAdapter
	implements BodyTag {

	protected Tag parent = null;
	protected PageContext pageContext = null;
	protected BodyContent bodyContent = null;

	public void setPageContext(PageContext pageContext) {
		this.pageContext = pageContext;
	}

	public void setParent(Tag parent) {
		this.parent = parent;
	}

	public Tag getParent() {
		return parent;
	}

	public void setBodyContent(BodyContent bodyContent) {
		this.bodyContent = bodyContent;
	}

	public int doStartTag() throws JspException {

		// the container hands in a body only for a use that buffers it
		bodyContent = null;
		Summary sum = (Summary) TagSupport.findAncestorWithClass(this, Summary.class);
		FormTag formTag = (FormTag) TagSupport.findAncestorWithClass(this, FormTag.class);

		if (sum == null)
			throw new JspException(
				" This tag cannot be used wihtout the summary tag as parent ");

		if (!sum.doProcessValidation())
			return SKIP_BODY;

		// With no enclosing form the check passes; inside a form whose name differs from the
		// summary's form name, the tag does nothing at start.
		if (formTag != null && !formTag.getName().equals(sum.getFormName()))
			return SKIP_BODY;

		// The body is buffered only when userExit returns true and the object returned by register
		// reports invalid; otherwise the body is skipped.
		if (userExit() && !sum.register(this).isValid())
			return BodyTag.EVAL_BODY_BUFFERED;

		return SKIP_BODY;
	}

	public void doInitBody() {

		return;

	}

	public int doAfterBody() {

		return SKIP_BODY;

	}

	public int doEndTag() throws JspException {
		try {
			if (bodyContent != null) { // Some tags like editField do not have body content

				bodyContent.writeOut(bodyContent.getEnclosingWriter());
			}
			// The hidden field is written even when the body was skipped at start.
			pageContext.getOut().write(getHiddenField());
			return EVAL_PAGE;
		} catch (IOException ioe) {
			throw new JspException(ioe.getMessage());
		}

	}

	public void release() {
		fieldToValidate = "";
		errorMessage = "";
		isValid = false;
		if (bodyContent != null)
			bodyContent.clearBody(); // release the buffer from memory
	}

	public String getHiddenField() throws JspException {

		Summary sum = (Summary) TagSupport.findAncestorWithClass(this, Summary.class);

		if (sum == null)
			throw new JspException(
				this.getClass().getName()
					+ " cannot be used "
					+ "without the summary tag as parent");

		// The count is read before incrementing, so hidden fields under one Summary get distinct
		// names, e.g. wlhidden0 and then wlhidden1.
		int i = sum.getCount();
		sum.incrementCount();

		StringBuffer retVal = new StringBuffer();

		retVal.append("<INPUT TYPE =\"hidden\" NAME=\"");
		retVal.append("wlhidden");
		retVal.append(i);
		retVal.append("\"");
		retVal.append(" VALUE =\"");
		// writeHiddenField ends with the closing quote and bracket, which complete the VALUE
		// attribute and the INPUT element.
		retVal.append(writeHiddenField());

		return retVal.toString();

	}

	public abstract boolean userExit() throws JspException;

	static boolean debug = false;
}
