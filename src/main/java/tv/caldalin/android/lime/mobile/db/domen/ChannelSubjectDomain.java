/*
 * Wraps a subject Dictionary with a sort order and a selection flag, and moves it between cursor
 * rows, Parcels and ContentValues for the channel subject table. The load and getList methods read
 * prefixed join columns. The instance save updates by id and inserts when nothing matched, while
 * the static save pushes a list of dictionaries through a ContentResolverInserter built with 1000
 * and flushes it at the end. The selection flag is neither parceled nor stored.
 */
package tv.caldalin.android.lime.mobile.db.domen;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.provider.ChannelSubjectContract;
import tv.caldalin.android.lime.mobile.db.provider.ContentResolverInserter;
import tv.caldalin.android.sdk.sdp.objects.Dictionary;

public class ChannelSubjectDomain implements Parcelable {
    public Dictionary subject;
    private int sortOrder;

    boolean mSelected = false;

    /**
     * Returns null for an id of zero or below, or when no row matches. The cursor is closed in
     * finally.
     */
    public static ChannelSubjectDomain load(ContentResolver contentResolver, long id){
		Cursor cursor = null;
		ChannelSubjectDomain s = null;
		if(id > 0)
		{
			try {
				cursor = contentResolver.query(ChannelSubjectContract.buildUri(id), ChannelSubjectContract.PROJECTION, null, null, null);
				if(cursor != null && cursor.moveToFirst())
				{
					s = new ChannelSubjectDomain(cursor);
				}
			} finally {
				if(cursor != null)
					cursor.close();
			}
		}
		return s;
	}

	public ChannelSubjectDomain() {
	}

    /**
     * Reads columns with the channel_subject_ prefix (the id column is channel_subject__id), so
     * the same constructor serves joined rows. A SQL NULL name becomes null rather than being read
     * as a string.
     */
    public ChannelSubjectDomain(Cursor cursor) {
        subject = new Dictionary();
		int columnIndex = cursor.getColumnIndexOrThrow("channel_subject_name");
		subject.setId(cursor.getLong(cursor.getColumnIndexOrThrow("channel_subject__id")));
		subject.setName(cursor.isNull(columnIndex) ? null : cursor.getString(columnIndex));
		sortOrder = cursor.getInt(cursor.getColumnIndexOrThrow("channel_subject_sort_order"));
	}

    /**
     * Mirrors writeToParcel: the id, a presence int for the name, the name only when that int is
     * 1, and then sortOrder.
     */
    public ChannelSubjectDomain(Parcel parcel) {
		subject = new Dictionary();
		subject.setId(parcel.readLong());
		subject.setName(parcel.readInt() == 1 ? parcel.readString() : null);
		sortOrder = parcel.readInt();
	}

	/**
	 * sortOrder stays 0 and the selection flag stays false.
	 */
	public ChannelSubjectDomain(Dictionary subject) {
		this.subject = subject;
	}

    public boolean isSelected() {
		return mSelected;
	}

	public void setSelected(boolean selected) {
		this.mSelected = selected;
	}
    
	/**
	 * Requires subject to be set. The cursor, Parcel and Dictionary constructors set it, but the
	 * no-argument constructor does not.
	 */
	public Uri buildUri(){
		return ChannelSubjectContract.buildUri(subject.getId());
	}

	public ContentValues toContentValues(){
		ContentValues values = new ContentValues();

		// An id of 0 maps to a null _id so an insert does not write 0 as the key. The entry from
		// createPopularGenre, with id 0, therefore produces a null _id.
		values.put("_id", subject.getId().equals(0L) ? null : subject.getId());
		values.put("name", subject.getName());
		values.put("sort_order", sortOrder);

		return values;
	}

    /**
     * Dictionaries written this way always get sort order 0.
     */
    public static ContentValues toContentValues(Dictionary dictionary) {
        ContentValues values = new ContentValues();
        values.put("_id", dictionary.getId().equals(0L) ? null : dictionary.getId());
        values.put("name", dictionary.getName());
        values.put("sort_order", 0);
        return values;
	}

	public void save(ContentResolver contentResolver){		
		int count = contentResolver.update(buildUri(), toContentValues(), null, null);
		if(count == 0 ){
			contentResolver.insert(ChannelSubjectContract.CONTENT_URI, toContentValues());
		}
	}

	/**
	 * A null list counts as size 0, so in that case only flushAll runs. Rows go through the
	 * inserter as inserts only, with no update attempt.
	 */
	public static void save(List<Dictionary> subjectList, ContentResolver contentResolver) {
        ContentResolverInserter contentResolverInserter = new ContentResolverInserter(contentResolver, 1000);
        int size = subjectList != null ? subjectList.size() : 0;
        for (int i = 0; i < size; i++) {
            contentResolverInserter.insert(ChannelSubjectContract.CONTENT_URI, toContentValues(subjectList.get(i)));
        }
        contentResolverInserter.flushAll();
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The id goes first and sortOrder last; the Parcel constructor depends on this order.
		dest.writeLong(this.subject.getId());
		// Presence flag for the nullable name
		if (this.subject.getName() == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeString(this.subject.getName());
		}
		dest.writeInt(this.sortOrder);
	}

	@Override
	public String toString() {
		return "ChannelSubject [id=" + subject.getId() + ", name=" + subject.getName()
				+ ", sortOrder=" + sortOrder + "]";
	}

    /**
     * Rewinds to before the first row so every row is read, then closes the cursor, so the caller
     * must not reuse it.
     */
    public static List<ChannelSubjectDomain> getList(Cursor cursor)
    {
        List<ChannelSubjectDomain> channels = new ArrayList<ChannelSubjectDomain>();
        cursor.moveToPosition(-1);
        while(cursor.moveToNext())
            channels.add(new ChannelSubjectDomain(cursor));
        cursor.close();
        return channels;
    }

	/**
	 * The list must not be null. Names keep list order and may include null for entries without a
	 * name.
	 */
	public static List<String> getNames(List<ChannelSubjectDomain> list){
		List<String> channelSubjectsNames = new ArrayList<String>();

		for (ChannelSubjectDomain channelSubjectDomain: list){
			channelSubjectsNames.add(channelSubjectDomain.subject.getName());
		}
		return channelSubjectsNames;
	}

	/**
	 * load rejects an id of 0, so this entry comes only from here, with a localized name and sort
	 * order 0.
	 */
	public static ChannelSubjectDomain createPopularGenre(Context context) {
		Dictionary dictionary = new Dictionary();
		dictionary.setId(0L);
		dictionary.setName(context.getString(R.string.popup_genre_popular));
        return new ChannelSubjectDomain(dictionary);
    }

    public static final Parcelable.Creator<ChannelSubjectDomain> CREATOR = new Parcelable.Creator<ChannelSubjectDomain>() {
		public ChannelSubjectDomain createFromParcel(Parcel in) {
            return new ChannelSubjectDomain(in);
        }

		public ChannelSubjectDomain[] newArray(int size) {
            return new ChannelSubjectDomain[size];
        }
	};

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
}
