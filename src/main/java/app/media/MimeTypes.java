package app.media;

/**
 * Guesses a MIME type from the end of a path, ignoring case, and classifies types by substring.
 */
public class MimeTypes {
	/**
	 * Only the trailing characters are compared and no dot is required. For example, "photo.JPG"
	 * gives "image/jpeg".
	 */
	public static String getMimeType(String path) {
		path = path.toLowerCase();
		if (path.endsWith("jpg") || path.endsWith("jpeg"))
			return "image/jpeg";
		else if (path.endsWith("png"))
			return "image/png";
		else if (path.endsWith("gif"))
			return "image/gif";
		else if (path.endsWith("mp4") || path.endsWith("mpeg4"))
			return "video/mp4";
		else if (path.endsWith("3gp"))
			return "video/3gp";
		// Unknown endings give an empty string, which isImage and isVideo both reject, so callers
		// treat the file as unsupported.
		return "";
	}

	public static boolean isImage(String mimeType) {
		return mimeType != null && mimeType.contains("image");
	}

	public static boolean isVideo(String mimeType) {
		return mimeType != null && mimeType.contains("video");
	}
}
