<%@ taglib uri="/WEB-INF/validators.tld" prefix="v" %>
<html>
<body>
<v:summary headerText="Please correct the following:" redirectPage="welcome.jsp" addQueryParams="true">
<v:errorSummary/>

<h3>Sign up</h3>
<v:form method="POST" action="welcome.jsp">
  Name: <input type="text" name="name">
  <v:validator fieldToValidate="name" errorMessage="Please enter your name"
      validatorClass="privaza.jsp.tags.validators.RequiredFieldValidator">*</v:validator><br>
  Zip: <input type="text" name="zip">
  <v:validator fieldToValidate="zip" errorMessage="The zip must be five digits" expression="\d{5}"
      validatorClass="privaza.jsp.tags.validators.RegExpValidator">*</v:validator><br>
  Password: <input type="password" name="pw"><br>
  Password again: <input type="password" name="pw2">
  <v:validator fieldToValidate="pw2,pw" errorMessage="The passwords do not match"
      validatorClass="privaza.jsp.tags.validators.CompareValidator">*</v:validator><br>
  <input type="submit" value="Sign up">
</v:form>

<h3>Newsletter</h3>
<v:form>
  E-mail: <input type="text" name="email">
  <v:validator fieldToValidate="email" errorMessage="Please enter your e-mail address"
      validatorClass="privaza.jsp.tags.validators.RequiredFieldValidator">*</v:validator><br>
  <input type="submit" value="Subscribe">
</v:form>
</v:summary>
</body>
</html>
