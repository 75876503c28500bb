<%@ page contentType="text/plain; charset=UTF-8" import="java.util.*,java.io.*,com.seltavel.vestweb.log.VestWebAuditExt" %><%
	// what the application receives behind the filters: the "vest" mark, the parameters, a JSON body
	out.print("vest=" + request.getAttribute("vest") + "\n");
	out.print("VestWeb=" + session.getAttribute("VestWeb") + "\n");
	TreeMap<String, String[]> params = new TreeMap<String, String[]>(request.getParameterMap());
	for (Map.Entry<String, String[]> e : params.entrySet()) {
		out.print(e.getKey() + "=" + Arrays.asList(e.getValue()) + "\n");
	}
	if (request.getContentType() != null && request.getContentType().contains("json")) {
		BufferedReader reader = request.getReader();
		StringBuilder body = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			body.append(line);
		}
		out.print("body=" + body + "\n");
	}
	if (request.getParameter("err") != null) {
		// the forwardUrl of additionalAuth: the report as VestWebAuditExt reads it for the application
		VestWebAuditExt audit = new VestWebAuditExt(request);
		out.print("check=" + audit.getCheck() + "\n");
		out.print("errMode=" + audit.getErrMode() + "\n");
		out.print("errDetailMsg=" + audit.getErrDetailMsg() + "\n");
	}
%>
