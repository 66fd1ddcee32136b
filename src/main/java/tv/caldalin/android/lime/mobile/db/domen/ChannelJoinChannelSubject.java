/*
 * Pairs a channel with its optional subject from one joined cursor row and carries both through a
 * Parcel. The subject becomes null when the row's subject id is 0. Each field is written as an int
 * presence flag (1 present, 0 absent) followed by that object's own parcel data, subject first and
 * then channel.
 */
package tv.caldalin.android.lime.mobile.db.domen;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class ChannelJoinChannelSubject implements Parcelable{

	public final ChannelSubjectDomain subject;
	public final ChannelDomain channel;

	public ChannelJoinChannelSubject(ChannelSubjectDomain subject, ChannelDomain channel) {
		this.subject = subject;
		this.channel = channel;
	}

	public ChannelJoinChannelSubject(Cursor cursor) {
        ChannelSubjectDomain tempSubject = new ChannelSubjectDomain(cursor);
        // A subject id of 0 means the channel has no subject in this row
        subject = tempSubject.subject.getId().equals(0L) ? null : tempSubject;
		channel = new ChannelDomain(cursor);
	}

	/**
	 * Must read flags and payloads in exactly the order writeToParcel emits them. Any flag other
	 * than 1 yields null.
	 */
	public ChannelJoinChannelSubject(Parcel in) {
		subject = in.readInt() == 1 ? new ChannelSubjectDomain(in) : null;
		channel = in.readInt() == 1 ? new ChannelDomain(in) : null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		if (subject == null) {
			parcel.writeInt(0);
		} else {
			parcel.writeInt(1);
			subject.writeToParcel(parcel, flags);
		}
		if (channel == null) {
			parcel.writeInt(0);
		} else {
			parcel.writeInt(1);
			channel.writeToParcel(parcel, flags);
		}
	}

	public static final Parcelable.Creator<ChannelJoinChannelSubject> CREATOR = new Parcelable.Creator<ChannelJoinChannelSubject>() {
		public ChannelJoinChannelSubject createFromParcel(Parcel in) {
			return new ChannelJoinChannelSubject(in);
		}

		public ChannelJoinChannelSubject[] newArray(int size) {
			return new ChannelJoinChannelSubject[size];
		}
	};
}
