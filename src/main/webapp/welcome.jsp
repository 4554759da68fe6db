<%@ page import="weblogic.servlet.security.Utils" %>
<html>
<body>
Welcome <%= Utils.encodeXSS(String.valueOf(request.getParameter(request.getParameter("email") != null ? "email" : "name"))) %>
<br>id: <%= Utils.encodeXSS(String.valueOf(request.getParameter("id"))) %>,
lang: <%= Utils.encodeXSS(String.valueOf(request.getParameter("lang"))) %>
</body>
</html>
