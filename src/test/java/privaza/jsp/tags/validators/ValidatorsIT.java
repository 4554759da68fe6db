/*
 * Integration tests that drive the running webapp over HTTP and check the HTML it returns. The
 * request method sends a GET or POST and stores the status code in a shared field, which tests
 * read right after the call. The hiddenFields method scrapes a form's state fields, and postForm
 * posts them back with overrides, so each post carries the state the page wrote. The errors and
 * marked methods pull the error summary and the per-field markers out of a response for the
 * assertions.
 */
package privaza.jsp.tags.validators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;

import org.junit.Test;

/**
 * Drives the example webapp, started by jetty-maven-plugin for the integration-test phase.
 */
public class ValidatorsIT {

  /**
   * The port comes from the it.port system property and defaults to 8080.
   */
  static final String BASE = "http://localhost:" + System.getProperty("it.port", "8080") + "/";
  /**
   * This is the summary's opening text after CRLF has been turned into LF.
   */
  static final String HEADER = "<FONT COLOR=#CC0000>\nPlease correct the following:<br>\n";

  /**
   * Each request call overwrites this. After postForm, which makes two requests, it holds the
   * status of the post.
   */
  int status;

  String request(String path, String body) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
    // A non-null body makes HttpURLConnection send a POST, because setDoOutput is set. A null body
    // leaves it as a GET.
    if (body != null) {
      c.setDoOutput(true);
      try (OutputStream out = c.getOutputStream()) {
        out.write(body.getBytes("UTF-8"));
      }
    }
    status = c.getResponseCode();
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // For codes of 400 and above, getInputStream throws, so the error stream is read instead. This
    // lets tests search the text of a 500 page.
    try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
      for (int b; (b = in.read()) != -1;)
        buf.write(b);
    }
    // Line endings are normalised so the assertions match whatever the server writes.
    return buf.toString("UTF-8").replace("\r\n", "\n");
  }

  /** The hidden fields that the page writes into the named form. */
  static Map<String, String> hiddenFields(String page, String form) {
    // If the form is absent, start is -1 and substring throws StringIndexOutOfBoundsException.
    int start = page.indexOf("<form name=\"" + form + "\"");
    String html = page.substring(start, page.indexOf("</form>", start));
    Map<String, String> fields = new LinkedHashMap<String, String>();
    // The pattern matches only the upper-case NAME and VALUE attributes, with an optional space
    // before the "=". A value may be empty, and a repeated name keeps its last value. The
    // LinkedHashMap keeps page order, which one test checks.
    Matcher m = java.util.regex.Pattern.compile("NAME=\"([^\"]+)\" VALUE ?=\"([^\"]*)\"").matcher(html);
    while (m.find())
      fields.put(m.group(1), m.group(2));
    return fields;
  }

  static String encode(Map<String, String> fields) throws Exception {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, String> e : fields.entrySet())
      sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=')
        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
    return sb.toString();
  }

  /** Opens index.jsp with the query, then posts the form's hidden fields with the given values. */
  String postForm(String query, String form, String... values) throws Exception {
    Map<String, String> fields = hiddenFields(request("index.jsp" + query, null), form);
    // The values are alternating name and value pairs that replace or add fields. An odd count
    // throws ArrayIndexOutOfBoundsException.
    for (int i = 0; i < values.length; i += 2)
      fields.put(values[i], values[i + 1]);
    // The query goes only on the GET. The post reaches it only through the hidden fields the page
    // wrote.
    return request("index.jsp", encode(fields));
  }

  String postSignUp(String name, String zip, String pw, String pw2) throws Exception {
    return postForm("", "wlform0", "name", name, "zip", zip, "pw", pw, "pw2", pw2);
  }

  /** The error summary's block, with one message a line, or "" where the page has none. */
  static String errors(String page) {
    int start = page.indexOf("<FONT");
    // Removing each "\n<br>" leaves one message per line, the form assertOnlyError compares
    // against.
    return start < 0 ? "" : page.substring(start, page.indexOf("</FONT>", start)).replace("\n<br>", "");
  }

  /** True when the validator's body, the marker, follows the field. */
  static boolean marked(String page, String field) {
    // The (?s) flag lets .* cross lines. A field is marked when a "*" sits between its tag's
    // closing ">" and the next <INPUT.
    return page.matches("(?s).*name=\"" + field + "\">\\s*\\*<INPUT.*");
  }

  /** The error summary lists only the message, and the field carries the marker. */
  static void assertOnlyError(String page, String message, String field) {
    // Exact equality fails if any second message appears.
    assertEquals(HEADER + message + "\n", errors(page));
    assertTrue(marked(page, field));
  }

  @Test
  public void getRendersBothFormsWithTheirStateFields() throws Exception {
    String page = request("index.jsp", null);
    assertEquals(200, status);
    assertEquals("[wlhidden1, wlhidden2, wlhidden3, wlPageName, wlFormName, wlRedirectPage, wlQueryString]",
                 hiddenFields(page, "wlform0").keySet().toString());
    assertEquals("welcome.jsp", hiddenFields(page, "wlform0").get("wlRedirectPage"));
    assertTrue(hiddenFields(page, "wlform4").containsKey("wlhidden5"));
    assertEquals("", errors(page));
  }

  @Test
  public void blankOrSpacesNameIsReportedAndMarked() throws Exception {
    // An empty name and an all-spaces name must both be rejected.
    for (String name : new String[] {"", "   "}) {
      String page = postSignUp(name, "12345", "pw", "pw");
      assertOnlyError(page, "Please enter your name", "name");
      assertFalse(marked(page, "zip") || marked(page, "pw2") || marked(page, "email"));
    }
  }

  @Test
  public void zipMustMatchThePatternUnlessBlank() throws Exception {
    String page = postSignUp("Ann", "12a", "pw", "pw");
    assertOnlyError(page, "The zip must be five digits", "zip");
    assertFalse(marked(page, "name"));
    // A blank zip skips the pattern check, so the post succeeds.
    assertTrue(postSignUp("Ann", "", "pw", "pw").contains("Welcome Ann"));
  }

  @Test
  public void passwordsMustMatchUnlessTheFirstComparedIsEmpty() throws Exception {
    String page = postSignUp("Ann", "12345", "pw", "other");
    assertOnlyError(page, "The passwords do not match", "pw2");
    // An empty pw2 passes the comparison.
    assertTrue(postSignUp("Ann", "12345", "pw", "").contains("Welcome Ann"));
  }

  @Test
  public void eachFormAnswersOnlyForItsOwnValidators() throws Exception {
    String page = postForm("", "wlform4", "email", "");
    assertOnlyError(page, "Please enter your e-mail address", "email");
    assertFalse(marked(page, "name"));
  }

  @Test
  public void validPostIsForwardedToTheFormAction() throws Exception {
    String page = postSignUp("Ann", "12345", "pw", "pw");
    assertEquals(200, status);
    assertTrue(page, page.contains("Welcome Ann"));

    // Pointing wlRedirectPage at a path under WEB-INF must be refused with a 500.
    page = postForm("", "wlform0", "name", "Ann", "zip", "12345", "wlRedirectPage", "WEB-INF/web.xml");
    assertEquals(500, status);
    assertTrue(page.contains("action attribute of the Form tag must be legal"));
  }

  @Test
  public void validPostRelaysThePageQueryString() throws Exception {
    // The query given on the GET must reach the welcome page as name and value lines.
    String page = postForm("?id=7&lang=en", "wlform0", "name", "Ann", "zip", "12345", "pw", "pw", "pw2", "pw");
    assertTrue(page, page.contains("id: 7,\nlang: en"));
  }

  @Test
  public void formWithoutActionIsForwardedToTheRedirectPage() throws Exception {
    String page = postForm("", "wlform4", "email", "ann@example.org");
    assertEquals(200, status);
    assertTrue(page, page.contains("Welcome ann@example.org"));
  }

  @Test
  public void errorPathsAndSkippedValidation() throws Exception {
    // These are the state fields the server needs to treat the post as coming from wlform0 on
    // /index.jsp.
    String state = "&wlPageName=%2Findex.jsp&wlFormName=wlform0&wlRedirectPage=welcome.jsp";
    // The hidden field spells out a validator as key=value pairs split by -wlsep-. Here
    // validatorClass names a class that does not implement Customizable.
    String notCustomizable = request("index.jsp", "wlhidden1=" + URLEncoder.encode(
        "className=privaza.jsp.tags.validators.CustomValidator-wlsep-fieldToValidate=name-wlsep-"
        + "errorMessage=x-wlsep-validatorClass=java.lang.String-wlsep-", "UTF-8") + state);
    assertEquals(500, status);
    assertTrue(notCustomizable.contains(
        "java.lang.String does not Implement privaza.jsp.tags.validators.Customizable"));

    // With no comma in fieldToValidate, CompareValidator cannot name both fields, so the post must
    // fail.
    String noComma = request("index.jsp", "wlhidden1=" + URLEncoder.encode(
        "className=privaza.jsp.tags.validators.CustomValidator-wlsep-fieldToValidate=pw-wlsep-errorMessage=x-wlsep-"
        + "validatorClass=privaza.jsp.tags.validators.CompareValidator-wlsep-", "UTF-8") + state);
    assertEquals(500, status);
    assertTrue(noComma.contains("fieldToValidate must be of the form fieldToBeCompared, fieldToBeComparedAgainst"));

    // Either wlDoValidate=false or a wlPageName other than this page must leave the blank name
    // unchecked. The form is then rendered again with no summary and no marker.
    for (String[] skip : new String[][] {{"wlDoValidate", "false"}, {"wlPageName", "/other.jsp"}}) {
      String page = postForm("", "wlform0", "name", "", skip[0], skip[1]);
      assertEquals(200, status);
      assertEquals("", errors(page));
      assertFalse(marked(page, "name"));
      assertTrue(page.contains("name=\"wlform0\""));
    }
  }
}
