/*
 * Pairs a subject id and name with an integer count and carries them between Android components as
 * a Parcelable. The Parcel layout is a long id, an int flag (1 when a name follows, 0 when it is
 * null), the optional name string and then the count.
 */
package tv.caldalin.android.lime.mobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import tv.caldalin.android.lime.mobile.db.domen.ChannelSubjectDomain;
import tv.caldalin.android.sdk.sdp.objects.Dictionary;

public class ChannelSubjectWithCounter implements Parcelable {
	/**
	 * Copies only the id and name from the domain object into a fresh Dictionary, so count stays
	 * 0.
	 */
	public ChannelSubjectWithCounter(ChannelSubjectDomain channeluckSubject) {
		this.subject = new Dictionary();
		this.subject.setName(channeluckSubject.subject.getName());
		this.subject.setId(channeluckSubject.subject.getId());
	}

	private int count;
	public Dictionary subject;

	/**
	 * Leaves subject null, so it must be assigned before writeToParcel or toString is called,
	 * because both dereference it.
	 */
	public ChannelSubjectWithCounter(){
		
	}

	public ChannelSubjectWithCounter(Parcel parcel){
		this.subject = new Dictionary();
		this.subject.setId(parcel.readLong());
		this.subject.setName(parcel.readInt() == 1 ? parcel.readString() : null);
		this.count = parcel.readInt();
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Writes in exactly the order the Parcel constructor reads; changing one side without the
		// other shifts every later field.
		parcel.writeLong(subject.getId());

		if (subject.getName() == null) {
			parcel.writeInt(0);
		}
		else {
			parcel.writeInt(1);
			parcel.writeString(subject.getName());
		}

		parcel.writeInt(count);
	}

	public static final Creator<ChannelSubjectWithCounter> CREATOR = new Creator<ChannelSubjectWithCounter>() {
		@Override
		public ChannelSubjectWithCounter createFromParcel(Parcel parcel) {
			return new ChannelSubjectWithCounter(parcel);
		}

		@Override
		public ChannelSubjectWithCounter[] newArray(int i) {
			return new ChannelSubjectWithCounter[i];
		}
	};

	@Override
	public String toString() {
		return "ChannelSubject [id=" + subject.getId() + ", name=" + subject.getName() + ", count=" + count + "]";
	}


	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}


}
