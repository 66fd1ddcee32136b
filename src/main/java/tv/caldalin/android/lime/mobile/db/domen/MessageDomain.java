/*
 * Wraps an SDK Message so it can be stored in the messages table through a ContentResolver. It
 * turns a Message into ContentValues and builds one back from a Cursor row. Static helpers upsert,
 * bulk insert, load one message or all of them, and delete all rows. Rows are matched by the
 * message id column, so save first updates by that id and inserts only when no row changed.
 * saveNewMessage reads the stored row before writing, so a status already stored survives a server
 * copy that has none.
 */
package tv.caldalin.android.lime.mobile.db.domen;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tv.caldalin.android.lime.mobile.db.provider.MessageContract;
import tv.caldalin.android.sdk.sdp.objects.Message;

/**
 * A message from the operator as kept in the messages table. Status 1 is new, 2 read, 3 deleted;
 * dates are unix seconds as the server sends them.
 */
public class MessageDomain {

    /**
     * Given to a message stored without any status; rows with STATUS_DELETED are kept in the table
     * but hidden by loadAllMessages.
     */
    private static final int STATUS_NEW = 1;
    private static final int STATUS_DELETED = 3;
    private static final String DATE_FORMAT = "dd.MM.yyyy HH:mm";

    /**
     * Getters and setters read and change this object directly, so changes show through
     * getMessage.
     */
    private final Message message;

    public MessageDomain(Message message) {
        this.message = message;
    }

    /**
     * The cursor must be on a row that has every column named here; getColumnIndexOrThrow throws
     * if one is missing.
     */
    public MessageDomain(Cursor cursor) {
        message = new Message();
        message.setId(cursor.getInt(cursor.getColumnIndexOrThrow(MessageContract.Columns.MESSAGE_ID)));
        message.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(MessageContract.Columns.STATUS)));
        message.setStartDate(cursor.getLong(cursor.getColumnIndexOrThrow(MessageContract.Columns.DATE)));
        message.setEndDate(cursor.getLong(cursor.getColumnIndexOrThrow(MessageContract.Columns.END_DATE)));
        message.setText(cursor.getString(cursor.getColumnIndexOrThrow(MessageContract.Columns.TEXT)));
        message.setName(cursor.getString(cursor.getColumnIndexOrThrow(MessageContract.Columns.NAME)));
        message.setLogo(cursor.getString(cursor.getColumnIndexOrThrow(MessageContract.Columns.LOGO)));
    }

    public Message getMessage() {
        return message;
    }

    public int getMessageId() {
        return message.getId();
    }

    public int getStatus() {
        // A missing status reads as 0, which matches none of the status values.
        return message.getStatus() == null ? 0 : message.getStatus();
    }

    public void setStatus(Integer status) {
        message.setStatus(status);
    }

    public String getText() {
        return message.getText();
    }

    public String getDateStr() {
        Long date = message.getStartDate();
        if (date == null) {
            return "";
        }
        // Server dates are seconds and Date takes milliseconds, so 1 becomes 1000 ms; the text
        // uses the device locale and time zone, and a new formatter is made on each call.
        return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(new Date(date * 1000L));
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(MessageContract.Columns.MESSAGE_ID, message.getId());
        // Null fields are put as nulls, so a save through update writes NULL over the stored
        // values as well.
        values.put(MessageContract.Columns.STATUS, message.getStatus());
        values.put(MessageContract.Columns.DATE, message.getStartDate());
        values.put(MessageContract.Columns.END_DATE, message.getEndDate());
        values.put(MessageContract.Columns.TEXT, message.getText());
        values.put(MessageContract.Columns.NAME, message.getName());
        values.put(MessageContract.Columns.LOGO, message.getLogo());
        return values;
    }

    /** Updates the row of this message, or adds one when there is none. */
    public void save(ContentResolver cr) {
        ContentValues values = toContentValues();
        // Selects by message id with the id as a bound argument; the count of changed rows decides
        // whether an insert follows.
        int updated = cr.update(MessageContract.CONTENT_URI, values,
                MessageContract.Columns.MESSAGE_ID + " = ?", new String[]{String.valueOf(getMessageId())});
        if (updated == 0) {
            cr.insert(MessageContract.CONTENT_URI, values);
        }
    }

    public static void saveList(ContentResolver cr, List<Message> messages) {
        List<MessageDomain> domains = new ArrayList<>();
        for (Message message : messages) {
            domains.add(new MessageDomain(message));
        }
        // Always takes the insert path: all messages go to one bulkInsert call.
        saveList(cr, domains, false);
    }

    /**
     * With update set, existing rows of the same messages are updated and only the others added;
     * without it every message is added.
     */
    public static void saveList(ContentResolver cr, List<MessageDomain> domains, boolean update) {
        List<ContentValues> inserts = new ArrayList<>();
        for (MessageDomain domain : domains) {
            if (update) {
                // Each message is its own update and possible insert, so these writes are not
                // grouped in one transaction.
                domain.save(cr);
            } else {
                inserts.add(domain.toContentValues());
            }
        }
        // Skipped when update is set or the list is empty, so no bulk call is made with nothing to
        // write.
        if (!inserts.isEmpty()) {
            cr.bulkInsert(MessageContract.CONTENT_URI, inserts.toArray(new ContentValues[0]));
        }
    }

    /**
     * Stores a message fetched on its own. A message already kept keeps its stored status when the
     * server sends none; the stored row is returned.
     */
    public static MessageDomain saveNewMessage(ContentResolver cr, Message message) {
        // Read before writing so the stored status is known; e.g. a message stored as read (2)
        // that arrives with no status stays 2.
        MessageDomain stored = load(cr, message.getId());
        if (stored != null && message.getStatus() == null) {
            message.setStatus(stored.getStatus());
        } else if (message.getStatus() == null) {
            message.setStatus(STATUS_NEW);
        }
        MessageDomain domain = new MessageDomain(message);
        domain.save(cr);
        // Returns the given message wrapped, with its status filled in, not a row read back from
        // the table.
        return domain;
    }

    public static MessageDomain load(ContentResolver cr, int messageId) {
        Cursor cursor = cr.query(MessageContract.CONTENT_URI, MessageContract.PROJECTION,
                MessageContract.Columns.MESSAGE_ID + " = ?", new String[]{String.valueOf(messageId)}, null);
        // A null cursor is treated as no stored row.
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first matching row is read, and the cursor is closed on every path.
            return cursor.moveToFirst() ? new MessageDomain(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /** Messages not deleted, newest first. */
    public static List<MessageDomain> loadAllMessages(ContentResolver cr) {
        List<MessageDomain> list = new ArrayList<>();
        // Deleted rows are filtered out here rather than removed; MessageContract.SORT_DATE sets
        // the order.
        Cursor cursor = cr.query(MessageContract.CONTENT_URI, MessageContract.PROJECTION,
                MessageContract.Columns.STATUS + " != ?", new String[]{String.valueOf(STATUS_DELETED)},
                MessageContract.SORT_DATE);
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                list.add(new MessageDomain(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public static void removeAll(ContentResolver cr) {
        // A null selection removes every row, including rows marked deleted.
        cr.delete(MessageContract.CONTENT_URI, null, null);
    }
}
