package stubs.backend;

import java.util.HashMap;
import java.util.Map;

/** Test access to the stand-in backend's state: a call as another client of the account, its notify call, a device's record. */
public final class Inbox {
    private Inbox() {
    }

    /** Makes an API call as the device {@code uuid} would (e.g. another screen of the account changing favourites). */
    public static Object call(Backend b, String uuid, String cmd, Map<String, String> query) throws Exception {
        Backend.Req r = new Backend.Req(cmd, new HashMap<>(query));
        r.uuid = uuid;
        synchronized (b.api) {
            return b.api.call(cmd, r);
        }
    }

    /** Queues a notification for the device (the backend's notifications/notify call). */
    public static void notify(Backend b, String uuid, String notification) throws Exception {
        call(b, uuid, "notifications/notify", Map.of("uuid", uuid, "notification", notification));
    }

    /** The backend's own record of a movie/series (changes to it are what the next load sees). */
    public static Map<String, Object> content(Backend b, long id) {
        return b.api.cat.content.get(id);
    }

    /** The backend's own record of an EPG programme. */
    public static Map<String, Object> programme(Backend b, long id) {
        return b.api.cat.epgById.get(id);
    }

    /** A recording the account's recorder made of that programme (kept whether the programme is over or not). */
    public static void recorded(Backend b, long epgId) {
        synchronized (b.api) {
            b.api.recordings.putIfAbsent(epgId, Json.obj("uid", "R" + epgId, "usageTime", System.currentTimeMillis() / 1000));
        }
    }

    /** What the backend keeps of the device (uuid, type, regId...), null when not linked. */
    public static Map<String, Object> device(Backend b, String uuid) {
        synchronized (b.api) {
            return b.api.device(uuid);
        }
    }
}
