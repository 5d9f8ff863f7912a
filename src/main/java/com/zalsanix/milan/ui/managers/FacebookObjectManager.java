/*
 * Lazily created process-wide holder for one Facebook client; each setFacebook call replaces the
 * one held before.
 */
package com.zalsanix.milan.ui.managers;

import com.facebook.android.Facebook;

/**
 * Holds the Facebook client between the share screens.
 */
public class FacebookObjectManager {

	private static FacebookObjectManager instance = null;

	/**
	 * Null until setFacebook is called.
	 */
	private Facebook facebook;

	private FacebookObjectManager() {
	}

	public static FacebookObjectManager getInstance() {
		if (instance == null) {
			instance = new FacebookObjectManager();
		}
		return instance;
	}

	public void setFacebook(Facebook facebook) {
		this.facebook = facebook;
	}
}
