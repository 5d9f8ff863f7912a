/*
 * Process-wide holder for the category list and tree kept between screens; the setters store the
 * given references and the getters return those same objects, so null stands for not loaded.
 */
package com.zalsanix.milan.api.managers;

import com.zalsanix.milan.api.pojo.Category;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Holds the category list shown on the home screen and the category tree (top-level categories
 * keyed by display order) that the category loader built.
 */
public class CategoryListManager {
	private static CategoryListManager instance = null;
	private ArrayList<Category> categoryList;
	private TreeMap<Integer, Category> categoryTree;

	private CategoryListManager() {
	}

	/**
	 * Created on the first call; after destroyInstance, the next call makes a new holder with both
	 * values null.
	 */
	public static CategoryListManager getInstance() {
		if (instance == null) {
			instance = new CategoryListManager();
		}
		return instance;
	}

	public static void destroyInstance() {
		instance = null;
	}

	public ArrayList<Category> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(ArrayList<Category> categoryList) {
		this.categoryList = categoryList;
	}

	public TreeMap<Integer, Category> getCategoryTree() {
		return categoryTree;
	}

	public void setCategoryTree(TreeMap<Integer, Category> categoryTree) {
		this.categoryTree = categoryTree;
	}

	/**
	 * True once any list is set, even an empty one.
	 */
	public boolean getHasList() {
		return categoryList != null;
	}

	public boolean getHasTree() {
		return categoryTree != null;
	}

	public void destroyList() {
		categoryList = null;
	}

	public void destroyTreeMap() {
		categoryTree = null;
	}
}
