/*
 * Reads a <categories> feed into a TreeMap of top-level categories, with each sub-category added
 * to its parent's children list. A single mutable Category collects the text of each child
 * element. When a <category> closes, it is cloned either into the map (parent_id 0) or into a
 * pending sub-category list. When the root closes, the pending list is matched to parents by id.
 * Parse errors are printed rather than thrown.
 */
package com.zalsanix.milan.api.parsers;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.zalsanix.milan.api.pojo.Category;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.TreeSet;

public class CategoriesXmlParser extends BaseFeedParser {

	static private final String CATEGORIES = "categories";
	static private final String CATEGORY = "category";
	static private final String NAME = "name";
	static private final String ID = "id";
	static private final String PARENT_ID = "parent_id";
	static private final String DISPLAY_ORDER = "display_order";

	public CategoriesXmlParser(String feedUrl, Context context, String login_name, String login_password) {
		super(feedUrl, context, login_name, login_password);
	}

	public TreeMap<Integer, Category> parse(){
		final Category currentCategory = new Category();
		RootElement root = new RootElement(CATEGORIES);

		// Keyed by display_order, so iteration runs in ascending display order, and two top-level
		// categories with the same order keep only the later one.
		final TreeMap<Integer, Category> categories = new TreeMap<Integer, Category>();

		final ArrayList<Category> sub_categories = new ArrayList<Category>();

		final TreeSet<Integer> parent_order_ids = new TreeSet<Integer>();

		// once the whole document is read, attach each sub-category to its top-level parent
		root.setEndElementListener(new EndElementListener() {
			public void end() {
				// Only one level is linked, so a sub-category whose parent is itself a
				// sub-category is never attached. Example: A (id 5, parent 0, order 2) and B (id
				// 7, parent 5) give {2: A}, with B in A's children.
				for(Integer parent_order_id:parent_order_ids){
					for(Category sub_category:sub_categories){
						if(categories.get(parent_order_id).getId() == sub_category.getParent_id())
							categories.get(parent_order_id).getChildren().add(sub_category);
					}
				}
			}
		});

		Element element = root.getChild(CATEGORY);

		element.setEndElementListener(new EndElementListener(){
			public void end() {
				// Fields are not reset between categories, so a category that omits <parent_id>
				// inherits the previous category's value.
				if(currentCategory.getParent_id()==0){
					categories.put(currentCategory.getDisplay_order(), currentCategory.clone());
					parent_order_ids.add(currentCategory.getDisplay_order());
				}
				else sub_categories.add(currentCategory.clone());
			}
		});

		element.getChild(ID).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentCategory.setId(body);
			}
		});

		element.getChild(PARENT_ID).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentCategory.setParent_id(body);
			}
		});

		element.getChild(NAME).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentCategory.setName(body);
			}
		});

		element.getChild(DISPLAY_ORDER).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentCategory.setDisplay_order(body);
			}
		});

		// If parsing fails before </categories> closes, the root handler never runs and the map
		// comes back with no children attached.
		try {
			Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();  
		}
		
		sub_categories.clear();
		parent_order_ids.clear();
		
		return categories;
	}
}
