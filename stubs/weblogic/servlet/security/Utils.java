/*
 * Stand-in for the application server's weblogic.servlet.security.Utils, which no registry
 * serves. Only the member that FormTag, Summary and welcome.jsp call: encodeXSS.
 */
package weblogic.servlet.security;

public class Utils {

  /**
   * Returns the string with <, >, " and ' replaced by HTML character references; every other
   * character, & = ? and / among them, passes through unchanged.
   */
  public static String encodeXSS(String s) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
