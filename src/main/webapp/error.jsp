<%@ page contentType="text/html; charset=UTF-8" %><!DOCTYPE html>
<html><body><h1>Blocked</h1><p>VestWeb error code: <%= request.getParameter("c") == null ? "" : request.getParameter("c").replace("<", "&lt;") %></p></body></html>
