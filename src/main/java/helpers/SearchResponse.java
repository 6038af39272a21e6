package helpers;

import java.util.List;

/**
 * A feed or search reply, as Gson reads it.
 */
public class SearchResponse {
	/**
	 * Null when the reply has no children key.
	 */
	public List<Result> children;
}
