/*
 * Parses a fixed string with json-simple's JSONParser and casts the result to JSONObject. A
 * ParseException is caught and printed as a stack trace, and nothing else is done with the result.
 */
package test.seltavel.com;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class JsonTest {

	public static void main(String[] args) {
		String json = "{\"_ev\":\"Ta0l/Rf0N6vF/FEzEsEj3wlIC/zekUzF6pNA7FWZxmE39JzgG08gj9vvgyDNPa82oAmkncCKP5tsctj+EgXyS6DjUm4AzoiUD6k7pyhGg8k+ZNsbRgAlz7Z8powwlgHexOzbB1gRrvcB8ot/wOafahvgzZqnIOeeHc5QOBLWSzwveit3NRPoVO8MbxXqeavHm7oZmGSbCHt08NiQngc0Os7pSGxDcDM/WJHUUV/ieD4nxCER60P355lzLEdX50rniU/B7DnX02o65VQsNmuH6Njal7zkjMz9IrTeUZdl3C1LHQEUYbeQr5Bb60FXAiXsq7j1VMaGP1yUEmoDzxVdBw==\",\"_ec\":\"028wtCgyKyvHP6Jnf+ypUKkPoS2qOTJfNWqkoClI2fDLVgO9CC9CKhqwl/Dn/PqWg+wSKrGdZ/88Gt2x0hQqpr0zXxLL6ei/btH9Fp4mqo/SU36bYwMM1PKMpcZuLzcmOFdP2ljga19l7PxTCnN9wA==\"}";
		String str = "asdf";
		JSONParser jsonParser = new JSONParser();
		Object obj;
		try {
			obj = jsonParser.parse(str);
			// json-simple returns a JSONArray, String or number for non-object input, so this cast
			// throws an uncaught ClassCastException for those.
			JSONObject jsonObject = (JSONObject)obj;
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

}
