/*
 * Keeps one shared manager per process that starts and tracks four kinds of background AsyncTask
 * loaders: categories, top-ten offers, limited offers and location lists. It also holds the
 * listener each loader reports to. Each start method stores a non-null listener, then launches a
 * fresh loader unless the previous one is still running. Loaders read their listener back from
 * this manager during their callbacks, so swapping or removing a listener while a task runs
 * changes who is notified. The singleton must first be obtained with a non-null Application,
 * because later calls with null only return what already exists.
 */
package com.zalsanix.milan.api.taskrunners;

import android.app.Application;
import android.os.AsyncTask;

import com.zalsanix.milan.api.pojo.Category;
import com.zalsanix.milan.api.pojo.Loc;

import java.util.ArrayList;
import java.util.Date;

public class MilanTaskRunnerManager {
	/**
	 * Created lazily by getInstance and reset by destroyInstance; a later getInstance with a
	 * non-null Application then builds a new manager with no listeners and no tasks.
	 */
	private static MilanTaskRunnerManager instance = null;
	private Application _app;
	private MilanCategoryLoader loadCategories;
	private MilanLocationsListLoader loadLocationList;
	private MilanLimitedOffersLoader loadLimitedOffers;
	private LoadingLocationsListener loadingLocationsListener;

	/**
	 * Set to the construction time; nothing in this class updates it afterward.
	 */
	public Date lastCategoryUpdate;

	/**
	 * Only changed through setCategoriesUpdated; this class never sets or clears it on its own.
	 */
	private boolean updatedCategories;

	private LoadingDataListener categoriesListener;

	private MilanTopTenOfferLoader loadTopTenOffers;
	private LoadingDataListener loadingTop10Listener;

	private LoadingDataListener loadingLimitedOffersListener;

	private MilanTaskRunnerManager(Application app) {
		_app = app;
		lastCategoryUpdate = new Date();
	}

	/**
	 * Returns null when called with null before any instance exists; once created, the app
	 * argument of later calls is ignored.
	 */
	public static MilanTaskRunnerManager getInstance(Application app) {
		if (app != null && instance == null) {
			instance = new MilanTaskRunnerManager(app);
		}
		return instance;
	}

	public boolean hasCategoriesUpdated() {
		return updatedCategories;
	}

	public void setCategoriesUpdated(boolean updated) {
		updatedCategories = updated;
	}

	/**
	 * Only Status.RUNNING counts, so a finished or cancelled task, or one never started, reports
	 * false.
	 */
	public boolean isLoadCategoriesRunning() {
		if (null == loadCategories)
			return false;
		return loadCategories.getStatus() == AsyncTask.Status.RUNNING;
	}

	/**
	 * A null listener keeps the previous one, so passing null reruns the load for whoever listened
	 * last. If a load is already RUNNING, no new task starts, but a new listener still replaces
	 * the old one and receives the running task's callbacks. An AsyncTask can execute only once,
	 * which is why each run builds a new loader.
	 */
	public void startGetCategories(LoadingDataListener listener) {
		if (null != listener) {
			categoriesListener = listener;
		}
		if (null != loadCategories) {
			if (loadCategories.getStatus() != AsyncTask.Status.RUNNING) {
				loadCategories = new MilanCategoryLoader(_app);
				loadCategories.execute();
			}
		} else {
			loadCategories = new MilanCategoryLoader(_app);
			loadCategories.execute();
		}

	}

	public void setCategoryListener(LoadingDataListener listener) {
		categoriesListener = listener;
	}

	public void removeCategoryListener() {
		categoriesListener = null;
	}

	public LoadingDataListener getCategoryListener() {
		return categoriesListener;
	}

	/**
	 * Does nothing when no task exists or it is not running; cancel(true) may interrupt the worker
	 * thread.
	 */
	public void cancelLoadCategories() {
		if (null != loadCategories) {
			if (loadCategories.getStatus() == AsyncTask.Status.RUNNING) {
				loadCategories.cancel(true);
			}
		}
	}

	public void startLoadTopTenOffers(LoadingDataListener listener) {

		if (null != listener) {
			loadingTop10Listener = listener;
		}
		if (null != loadTopTenOffers) {
			if (loadTopTenOffers.getStatus() != AsyncTask.Status.RUNNING) {
				loadTopTenOffers = new MilanTopTenOfferLoader(_app);
				loadTopTenOffers.execute();
			}
		} else {
			loadTopTenOffers = new MilanTopTenOfferLoader(_app);
			loadTopTenOffers.execute();
		}

	}

	public boolean isLoadingTopTenOffers() {
		if(null == loadTopTenOffers) return false;
		return loadTopTenOffers.getStatus() == AsyncTask.Status.RUNNING;
	}

	public void setTopTenOffersListener(LoadingDataListener listener) {
		loadingTop10Listener = listener;
	}

	public LoadingDataListener getTopTenOffersListener() {
		return loadingTop10Listener;
	}

	public void removeTopTenOffersListener() {
		loadingTop10Listener = null;
	}

	public void startLoadLimitedOffers(LoadingDataListener listener) {
		if (null != listener) {
			loadingLimitedOffersListener = listener;
		}
		if (null != loadLimitedOffers) {
			if (loadLimitedOffers.getStatus() != AsyncTask.Status.RUNNING) {
				loadLimitedOffers = new MilanLimitedOffersLoader(_app);
				loadLimitedOffers.execute();
			}
		} else {
			loadLimitedOffers = new MilanLimitedOffersLoader(_app);
			loadLimitedOffers.execute();
		}
	}
	
	public boolean isLoadingLimitedOffers() {
		if(null == loadLimitedOffers) return false;
		return loadLimitedOffers.getStatus() == AsyncTask.Status.RUNNING;
	}

	public void setLimitedOffersListener(LoadingDataListener listener) {
		loadingLimitedOffersListener = listener;
	}

	public LoadingDataListener getLimitedOffersListener() {
		return loadingLimitedOffersListener;
	}

	public void removeLimitedOffersListener() {
		loadingLimitedOffersListener = null;
	}

	/**
	 * Category and page are fixed when the loader is built, so a call made while an earlier page
	 * is still loading is dropped, not queued, and its cat and page are lost.
	 */
	public void startLoadLocationsList(LoadingLocationsListener listener,
			Category cat, int page) {
		if (null != listener) {
			loadingLocationsListener = listener;
		}
		if (null != loadLocationList) {
			if (loadLocationList.getStatus() != AsyncTask.Status.RUNNING) {
				loadLocationList = new MilanLocationsListLoader(cat, _app, page);
				loadLocationList.execute();
			}
		} else {
			loadLocationList = new MilanLocationsListLoader(cat, _app, page);
			loadLocationList.execute();
		}
	}

	public boolean isLoadingLocationsList() {
		if(null == loadLocationList) return false;
		return loadLocationList.getStatus() == AsyncTask.Status.RUNNING;
	}

	public void setLocationListListener(LoadingLocationsListener listener) {
		loadingLocationsListener = listener;
	}

	public LoadingLocationsListener getLocationListListner() {
		return loadingLocationsListener;
	}

	public void removeLocationsListListener() {
		loadingLocationsListener = null;
	}

	/**
	 * Only clears the static reference; loaders already built keep the manager they captured.
	 */
	public static void destroyInstance() {
		instance = null;
	}

	public interface LoadingDataListener {
		public void onPreExecute();

		public void onPostExecute();

		public void onProgressUpdate(String result);
	}

	/**
	 * Unlike LoadingDataListener, the finish callback carries the loaded locations directly.
	 */
	public interface LoadingLocationsListener {
		public void onPreExecute();

		public void onPostExecute(ArrayList<Loc> locations);

	}
}
