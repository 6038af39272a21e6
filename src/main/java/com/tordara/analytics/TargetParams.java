package com.tordara.analytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

class TargetParams {

	/**
	 * Serializes targeting pairs as URL-encoded key=value joined by &amp;. URL encoding turns '~'
	 * into %7E, so no AdEvents marker can appear in the result.
	 */
	static String serialize(Map<String, Object> params) throws UnsupportedEncodingException {
		StringBuilder dataSB = new StringBuilder();

		for (Map.Entry<String, Object> entry : params.entrySet()) {
			// A separator goes only between pairs: {a=1, b=2} gives "a=1&b=2", and an empty map
			// gives "".
			if (dataSB.length() > 0)
				dataSB.append('&');

			dataSB.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			dataSB.append('=');
			// String.valueOf turns a null value into the text "null"; pairs follow the map's
			// iteration order.
			dataSB.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		}
		return dataSB.toString();
	}
}
