package app.media;

import android.net.Uri;

/**
 * Holds one media store entry: its row id, content URI, modification time in milliseconds as the
 * queries convert it, and MIME type.
 */
public class MediaItem {
	public long id;
	public Uri uri;
	public long dateModified;
	public String mimeType;

	public MediaItem(long id, Uri uri, long dateModified, String mimeType) {
		this.id = id;
		this.uri = uri;
		this.dateModified = dateModified;
		this.mimeType = mimeType;
	}

	public long getDateModified() {
		return dateModified;
	}

	public long getId() {
		return id;
	}

	public Uri getUri() {
		return uri;
	}

	public String getMimeType() {
		return mimeType;
	}

	/**
	 * The check looks for a substring, so "image/png" counts as an image. A null type makes both
	 * this and isVideo false.
	 */
	public boolean isImage() {
		return mimeType != null && mimeType.contains("image");
	}

	public boolean isVideo() {
		return mimeType != null && mimeType.contains("video");
	}
}
