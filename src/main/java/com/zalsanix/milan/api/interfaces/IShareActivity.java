package com.zalsanix.milan.api.interfaces;

/**
 * A screen whose content can be shared from its share menu.
 */
public interface IShareActivity {

	public void shareViaFacebook();

	public void shareViaTwitter();

	public void shareViaEmail();
}
