/*
 * Represents one selectable genre with an id, name, description, sort order and selection flag,
 * loaded from cursor rows or from a Parcel. Cursor rows fill only the id and name. The Parcel
 * layout (long id, byte selected, name, description, int sortOrder) carries all five fields, so
 * description and sortOrder survive parceling only when they were set through their setters.
 */
package tv.caldalin.android.lime.mobile.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SerialGenreItem implements Parcelable {
	boolean mSelected = false;
	long id;

	int sortOrder;
	String description;
	String name;

	public SerialGenreItem() {}

	protected SerialGenreItem(Parcel in) {
		id = in.readLong();
		mSelected = in.readByte() != 0;
		name = in.readString();
		description = in.readString();
		sortOrder = in.readInt();
	}

	/**
	 * is2Lang picks the name column: content_bundle_genre_name when true, name when false, and
	 * both branches read _id. A missing column throws IllegalArgumentException, and items always
	 * start unselected.
	 */
	protected SerialGenreItem(Cursor cursor, boolean is2Lang) {
		if(is2Lang) {
			setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
			setName(cursor.getString(cursor.getColumnIndexOrThrow("content_bundle_genre_name")));
		} else {
			setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
			setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
		}
		setSelected(false);
	}

	/**
	 * Same as passing is2Lang false, so the row must have a name column.
	 */
	protected SerialGenreItem(Cursor cursor) {
		this(cursor, false);
	}

	/**
	 * Rewinds to before the first row so that all rows are read, then builds one item per row with
	 * the same is2Lang choice. It closes the cursor before returning; an empty cursor gives an
	 * empty list.
	 */
	public static List<SerialGenreItem> getList(Cursor cursor, boolean is2Lang) {
		List<SerialGenreItem> list = new ArrayList<>();
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			list.add(new SerialGenreItem(cursor, is2Lang));
		}
		cursor.close();
		return list;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeByte((byte) (mSelected ? 1 : 0));
		dest.writeString(name);
		dest.writeString(description);
		dest.writeInt(sortOrder);
	}

	@SuppressWarnings("unused")
	public static final Creator<SerialGenreItem> CREATOR = new Creator<SerialGenreItem>() {
		@Override
		public SerialGenreItem createFromParcel(Parcel in) {
			return new SerialGenreItem(in);
		}

		@Override
		public SerialGenreItem[] newArray(int size) {
			return new SerialGenreItem[size];
		}
	};

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelected() {
		return mSelected;
	}

	public void setSelected(boolean selected) {
		mSelected = selected;
	}
}
