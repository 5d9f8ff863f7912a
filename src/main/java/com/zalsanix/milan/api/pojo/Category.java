package com.zalsanix.milan.api.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Category read from the categories feed. A top-level category (parent id 0) holds its
 * sub-categories as children. Travels between Android components as a Parcelable.
 */
public class Category implements Cloneable,Parcelable {
	/**
	 * Parcelable requires this CREATOR to rebuild categories from a Parcel.
	 */
	public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>(){
		public Category createFromParcel(Parcel in) {
			return new Category(in);
		}

		public Category[] newArray(int size) {
			return new Category[size];
		}

	};
	private int id;
	private String name;
	private int parent_id;
	private int display_order;
	private ArrayList<Category> children = new ArrayList<Category>();

	public Category() {
		super();
	}


	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setId(String Id) {
		try {
			this.id = Integer.parseInt(Id);
		} catch (NumberFormatException e) {
			throw new RuntimeException(e);
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parentId) {
		try {
			this.parent_id = Integer.parseInt(parentId);
		} catch (NumberFormatException e) {
			throw new RuntimeException(e);
		}
	}

	public int getDisplay_order() {
		return display_order;
	}

	public void setDisplay_order(String displayOrder) {
		try {
			this.display_order = Integer.parseInt(displayOrder);
		} catch (NumberFormatException e) {
			throw new RuntimeException(e);
		}
	}

	public ArrayList<Category> getChildren() {
		return children;
	}

	/**
	 * The title bar and list rows show the name.
	 */
	@Override
	public String toString() {
		return name;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Category clone() {
		// The clone gets its own children list, so children added to one category never show up
		// in another cloned from the same working object.
		Category obj = null;
		try {
			obj = (Category)super.clone();
			obj.children = new ArrayList<Category>(children);
		} catch (CloneNotSupportedException e) {
		}
		return obj;
	}


	public int describeContents() {
		return 0;
	}


	/**
	 * The write order here must match the read order in Category(Parcel) field for field.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeInt(parent_id);
		dest.writeInt(display_order);
		dest.writeTypedList(children);
	}

	private Category(Parcel in) {
		id = in.readInt();
		name = in.readString();
		parent_id = in.readInt();
		display_order = in.readInt();
		children = in.createTypedArrayList(Category.CREATOR);
	}


}
