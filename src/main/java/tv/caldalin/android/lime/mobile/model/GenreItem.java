/*
 * Represents one selectable genre with an id, an external id, a name and a selection flag, built
 * either from database cursor rows or from a Parcel. getList turns a whole cursor into items.
 * writeToParcel and the Parcel constructor share the layout: long id, byte selected flag, name,
 * then external id.
 */
package tv.caldalin.android.lime.mobile.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class GenreItem implements Parcelable {
	boolean mSelected = false;
	long id;
	String externalId;
	String name;

	public GenreItem() {}

	public GenreItem(long id, String name, String externalId, boolean selected) {
		this.id = id;
		this.mSelected = selected;
		this.name = name;
		this.externalId = externalId;
	}

	protected GenreItem(Parcel in) {
		id = in.readLong();
		mSelected = in.readByte() != 0;
		name = in.readString();
		externalId = in.readString();
	}

	/**
	 * Reads the current row only. A missing _id, name or external_id column makes
	 * getColumnIndexOrThrow throw IllegalArgumentException, and items loaded from the database
	 * always start unselected.
	 */
	protected GenreItem(Cursor cursor) {
		setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
		setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
		setExternalId(cursor.getString(cursor.getColumnIndexOrThrow("external_id")));
		setSelected(false);
	}

	public static List<GenreItem> getList(Cursor cursor) {
		List<GenreItem> list = new ArrayList<>();
		// Rewinds to before the first row so that every row is read, whatever position the caller
		// left the cursor at; an empty cursor yields an empty list.
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			list.add(new GenreItem(cursor));
		}
		// The cursor is closed here, so callers must not read from it afterwards.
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
		dest.writeString(externalId);
	}

	@SuppressWarnings("unused")
	public static final Creator<GenreItem> CREATOR = new Creator<GenreItem>() {
		@Override
		public GenreItem createFromParcel(Parcel in) {
			return new GenreItem(in);
		}

		@Override
		public GenreItem[] newArray(int size) {
			return new GenreItem[size];
		}
	};

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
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
