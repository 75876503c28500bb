/*
 * Decrypts a message from a client and returns it encrypted again as Base64 text. All four HTTP
 * methods go through process. Input comes either as a JSON body with URL-encoded Base64 fields _ev
 * and _ec, or as request parameters _ev and _ec. The reply, or the error text, is written as the
 * plain response body.
 */
package test.seltavel.com;

import com.seltavel.javarose.util.encoders.SGBase64;
import com.seltavel.vestweb.enc.VestKey;
import com.seltavel.vestweb.exception.VestWebException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class VestServlet extends HttpServlet {

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		System.out.println("method : get");
		process(req, resp);
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		System.out.println("method : post");
		process(req, resp);
	}
	
	protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		System.out.println("method : delete");
		process(req, resp);
	}
	
	protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		System.out.println("method : put");
		process(req, resp);
	}
	
	private void process(HttpServletRequest request, HttpServletResponse response) throws IOException {
		
		PrintWriter out = response.getWriter();
		VestKey vestkey = null;
		// Stays empty when the parameter path gets _ev without _ec, so the client then receives an
		// empty body.
		String result = "";
		
		String _ev = request.getParameter("_ev");
		String _ec = "";
		// without an _ev parameter the envelope and cipher text come in a JSON request body
		if(_ev == null || _ev.equals("")){
			JSONParser jsonParser = null;
			JSONObject jsonObject = null;
			try {
				StringBuffer json = new StringBuffer();
				String line = null;
				BufferedReader reader = request.getReader();
				// Lines are joined with no separator. JSON treats newlines outside strings as
				// whitespace, so this does not change the parsed result.
				while( (line = reader.readLine()) != null )
					json.append(line);
				
				jsonParser = new JSONParser();
				jsonObject = (JSONObject) jsonParser.parse(json.toString());
			} catch (Exception e) {
				e.printStackTrace();
				result = "Json parse exception.";
				result += e.toString();
			}
			try {
				if(jsonObject!=null){
					// A missing _ev or _ec key makes get return null, so toString throws. That
					// NullPointerException ends up in the generic catch, and its text is returned.
					_ev = URLDecoder.decode(jsonObject.get("_ev").toString());
					_ec = URLDecoder.decode(jsonObject.get("_ec").toString());
					System.out.println("_ev ::: " + _ev);
					System.out.println("_ec ::: " + _ec);
					vestkey = new VestKey();
					// The envelope is unwrapped on this same VestKey instance before the decrypt
					// and encrypt calls that follow.
					vestkey.deEnvelope(SGBase64.decode(_ev));
					
					String decStr = new String(vestkey.decrypt(SGBase64.decode(_ec)));
					System.out.println("client msg ( decStr ):::: " + decStr);
					// The decrypted text is URL-decoded, then encoded again for the reply. For
					// example, "a%20b" becomes "a b" and then "a+b".
					String sMsg = URLDecoder.decode(decStr);
					System.out.println("client msg ( dec ):::: " + sMsg);
					
					// URLEncoder output is plain ASCII, so the default charset used by getBytes
					// does not change the bytes that are encrypted.
					result = new String(SGBase64.encode(vestkey.encrypt(URLEncoder.encode(sMsg, "UTF-8").getBytes())));
				}
			} catch (VestWebException vwe) {
				vwe.printStackTrace();
				result = "decrypt or encrypt fail.";
				result += vwe.toString();
			} catch (Exception e) {
				e.printStackTrace();
				result = e.toString();
			}
		}else{
			Map<String, String> reqMap = new HashMap<String, String>();
			_ec = request.getParameter("_ec");
			JSONObject jsonObject = null;
			if(_ev != null && _ec != null){
				try {
					vestkey = new VestKey();
					
					// The two-argument decrypt takes the envelope and the cipher text as strings
					// and returns plaintext directly.
					String decString = vestkey.decrypt(_ev, _ec);
					decString = URLDecoder.decode(decString, "UTF-8");
					// The plaintext is treated as a query string such as PARAM1=1&PARAM2=2.
					reqMap = parse(decString);
					System.out.println(reqMap.get("PARAM1"));
					System.out.println(reqMap.get("PARAM2"));
					
					jsonObject = getJsonStringFromMap(reqMap);
					System.out.println(jsonObject.get("PARAM1"));
					System.out.println(jsonObject.get("PARAM2"));
					
					// The reply is the map as JSON text, URL-encoded with UTF-8, encrypted and
					// Base64-encoded.
					result = new String(SGBase64.encode(vestkey.encrypt(URLEncoder.encode(jsonObject.toString(), "UTF-8").getBytes())));
				} catch (VestWebException vwe) {
					vwe.printStackTrace();
					result = "decrypt or encrypt fail.";
					result += vwe.toString();
				} catch (Exception e) {
					e.printStackTrace();
					result = e.toString();
				}
			}
		}
		out.print(result);
	}
	
	/**
	 * Splits on "&" and then on the first "=" only, so values may contain "=". A pair without "="
	 * gets an empty value, and for a repeated key the last one wins. For example,
	 * "PARAM1=a%3Db&PARAM2" gives PARAM1 "a=b" and PARAM2 "". An empty input gives one entry with
	 * an empty key.
	 */
	private Map<String, String> parse(String req) throws UnsupportedEncodingException {
		Map<String, String> params = new HashMap<String, String>();
		
		for (String param : req.split("&")) {
			String pair[] = param.split("=", 2);
			
		    String key = URLDecoder.decode(pair[0], "UTF-8");
		    String value = "";
		    if (pair.length > 1) {
		    	value = URLDecoder.decode(pair[1], "UTF-8");
		    }			
		    params.put(key, value);
		}
		
		return params;
	}
	
	/**
	 * Every value is a String, so the JSON output quotes numbers too, as in {"PARAM1":"1"}. Key
	 * order follows the HashMap's order.
	 */
	private JSONObject getJsonStringFromMap(Map<String, String> map) {
        JSONObject jsonObject = new JSONObject();
        for( Map.Entry<String, String> entry : map.entrySet() ) {
            String key = entry.getKey();
            String value = entry.getValue();

            jsonObject.put(key, value);
        }
        return jsonObject;
    }

}
