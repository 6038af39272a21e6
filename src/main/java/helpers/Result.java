package helpers;

/**
 * One item of a feed or of the search results, as Gson reads it.
 */
public class Result {
	/**
	 * Field names match the JSON keys; a field stays null when its key is absent.
	 */
	public String id;
	public String title;
	public String excerpt;
	public String thumb;
	public String url;
	public String text;
	public String data_pub;
	public String url_video;
}
