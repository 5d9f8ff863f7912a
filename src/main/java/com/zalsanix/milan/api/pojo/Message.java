/*
 * Holds a feed item with a link, title, description and date. The date is parsed from and
 * formatted back to an RFC 822-style pattern in the US locale. Equality and hashing look only at
 * the title, while ordering looks at the date.
 */
package com.zalsanix.milan.api.pojo;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Message implements Comparable<Message>, Serializable {
	private static final long serialVersionUID = -6802265120952711525L;
	private URL link;
	private String title;
	private String description;
	private Date date;
	/**
	 * One static formatter is shared by every instance for both parsing and formatting.
	 */
	static SimpleDateFormat FORMATTER = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

	public void setLink(String link) {
		try {
			// A malformed link is rethrown as a RuntimeException, and the previously set link is
			// kept.
			this.link = new URL(link);
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}


	public String getDate() {
		return FORMATTER.format(date);
	}

	public void setDate(String date) {
		// pad with zeros until the string ends in "00"
		while (!date.endsWith("00")) {
			// For example, a zone written as "+01" becomes "+0100" after two passes, which the Z
			// pattern accepts.
			date +="0";
		}
		try {
			// Trimming happens after padding, so the padding loop sees the untrimmed text.
			this.date = FORMATTER.parse(date.trim());
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		StringBuilder textBuilder = new StringBuilder();
		textBuilder.append(title);
		textBuilder.append(" - ");
		textBuilder.append(link);
		textBuilder.append(" - ");
		textBuilder.append(description);
		textBuilder.append(" - ");
		textBuilder.append(date);
		return textBuilder.toString();
	}

	@Override
	public int hashCode() {
		return title.toString().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Message && title.equals(((Message) obj).title);
	}

	public int compareTo(Message another) {
		// Comparing the other's date with this one reverses the natural order, so a sort puts
		// later dates first. A null argument returns 1.
		return another == null ? 1 : another.date.compareTo(date);
	}
}
