/*
 * Lazily created process-wide holder that passes one Twitter client from screen to screen; the
 * getter returns exactly the reference last set.
 */
package com.zalsanix.milan.ui.managers;

import twitter4j.Twitter;

/**
 * Holds the Twitter client that TwitterAuthActivity builds and TwitterTweetActivity posts with.
 */
public class TwitterObjectManager {

	private static TwitterObjectManager instance = null;

	private Twitter twitterObj;

	private TwitterObjectManager() {
	}

	public static TwitterObjectManager getInstance() {
		if (instance == null) {
			instance = new TwitterObjectManager();
		}
		return instance;
	}

	public void setTwitterObj(Twitter twitterObj) {
		this.twitterObj = twitterObj;
	}

	/**
	 * Null until setTwitterObj has been called.
	 */
	public Twitter getTwitterObj() {
		return twitterObj;
	}
}
