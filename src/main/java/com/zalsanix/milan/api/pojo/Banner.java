package com.zalsanix.milan.api.pojo;

/**
 * Banner read from the banner feed; its html text is shown above a list.
 */
public class Banner {
	private String id;
	private String htmltext;
	private String name;

	public void setId(String id) {
		this.id = id;
	}

	public String getHtmltext() {
		return htmltext;
	}

	public void setHtmltext(String htmltext) {
		this.htmltext = htmltext;
	}

	public void setName(String name) {
		this.name = name;
	}

}
