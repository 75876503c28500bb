<%@ page contentType="text/html; charset=UTF-8" %><!DOCTYPE html>
<html>
<head>
<title>VestWeb sample</title>
<script src="static/app.js"></script>
</head>
<body>
<h1>Transfer</h1>
<form id="transfer" method="post" action="index.jsp">
	<label>Account <input type="text" id="account" name="account"></label>
	<label>Amount <input type="text" id="amount" name="amount"></label>
	<input type="submit" value="Send">
</form>
<p>Last amount: <span id="last"><%= request.getParameter("amount") == null ? "" : request.getParameter("amount").replace("<", "&lt;") %></span></p>
<script>
	document.getElementById('account').value = 'demo';
</script>
</body>
</html>
