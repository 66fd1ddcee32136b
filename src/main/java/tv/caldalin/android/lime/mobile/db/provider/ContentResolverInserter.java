/*
 * Buffers rows per content URI and writes each URI's rows with a single ContentResolver.bulkInsert
 * once its buffer fills; flushAll writes whatever remains. Callers must call flushAll after their
 * last insert, or rows short of a full buffer are never written.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContentResolverInserter {

    private final ContentResolver resolver;
    private final HashMap<Uri, List<ContentValues>> tasks = new HashMap<Uri, List<ContentValues>>();
    private final int bufferSizePerUri;

    public ContentResolverInserter(ContentResolver resolver, int maxBufferSizePerUri) {
        this.resolver = resolver;
        bufferSizePerUri = maxBufferSizePerUri;
    }

    public void insert(Uri uri, ContentValues values) {
        List<ContentValues> tasksForUri = tasks.get(uri);
        
        if (tasksForUri == null) {
        	tasksForUri = new ArrayList<>();
        	tasks.put(uri, tasksForUri);
        }
        // Stores a copy, so the caller may reuse and change its ContentValues object after the
        // call.
        tasksForUri.add(new ContentValues(values));

        // With a size of 100, the 100th insert for a URI sends all 100 rows at once; a size of 1
        // or less sends every row immediately.
        if (tasksForUri.size() >= bufferSizePerUri) {
            flush(uri, tasksForUri);
        }
    }

    public void flushAll() {
        // URIs are flushed in HashMap order, which is unspecified, while rows for any one URI keep
        // their insertion order.
        for (Uri uri : tasks.keySet()) {
            List<ContentValues> vals = tasks.get(uri);
            flush(uri, vals);
        }
        tasks.clear();
    }

    public void flush(Uri uri, List<ContentValues> vals) {
        if (vals.isEmpty()) {
            return;
        }
        ContentValues[] valuesArr = vals.toArray(new ContentValues[vals.size()]);
        // If bulkInsert throws, the clear below is skipped and the rows stay buffered.
        resolver.bulkInsert(uri, valuesArr);
        vals.clear();
    }
}
