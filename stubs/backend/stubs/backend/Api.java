// Stand-in for the IPTV middleware that can't be had: its SDP calls and the account state they keep in memory.
package stubs.backend;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import stubs.backend.Backend.ApiError;
import stubs.backend.Backend.Req;

import static stubs.backend.Catalog.list;
import static stubs.backend.Catalog.num;

/**
 * Every /api/v1 call the sdk makes, answered in the envelope its parser reads (LIST {@code result.list},
 * SINGLE {@code result.single}, ONE {@code result}, COMMON top-level {@code code}/{@code message}), from the
 * catalogue and this state: linked devices, profiles and the current one per device, favourites, media
 * positions, bookmarks, audio/subtitle choices, reminders, recordings (with a quota), purchases, subscriptions,
 * message read state and queued notifications.
 */
final class Api {
    /** Calls that need no session. */
    static final Set<String> OPEN = Set.of("device/authorize", "magticom/bind", "multiroom/link", "device/getSettings");

    final Catalog cat;
    private final Backend server;
    final Map<String, Object> account;
    private final List<Map<String, Object>> devices = new ArrayList<>();
    private final List<Map<String, Object>> vouchers = new ArrayList<>();
    private final List<Map<String, Object>> profiles = new ArrayList<>();
    private final Map<String, Long> currentProfile = new HashMap<>();
    final Map<String, Set<Long>> favorites = new HashMap<>();
    final Map<String, Map<String, Map<String, Object>>> perProfile = new HashMap<>();
    private final Map<Long, Set<Long>> reminders = new HashMap<>();
    final Map<Long, Map<String, Object>> recordings = new LinkedHashMap<>();
    final List<Map<String, Object>> purchases = new ArrayList<>();
    private final Map<Long, Map<String, Object>> services = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> messages = new LinkedHashMap<>();
    private final Map<String, Deque<String>> inbox = new HashMap<>();
    /** Whether versions below the minimal one are blocked (check_minimal_version's blockAuth). */
    boolean blockOldVersions;

    Api(Catalog cat, Backend server) {
        this.cat = cat;
        this.server = server;
        account = new LinkedHashMap<>(map(cat.seed.get("account")));
        for (Map<String, Object> d : list(cat.seed.get("devices"))) devices.add(new LinkedHashMap<>(d));
        for (Map<String, Object> v : list(cat.seed.get("vouchers"))) vouchers.add(new LinkedHashMap<>(v));
        for (Map<String, Object> p : list(cat.seed.get("profiles"))) profiles.add(new LinkedHashMap<>(p));
        for (Map<String, Object> s : list(cat.seed.get("services"))) services.put(num(s.get("id")), new LinkedHashMap<>(s));
        for (Map<String, Object> m : list(cat.seed.get("messages"))) {
            Map<String, Object> w = new LinkedHashMap<>(m);
            w.put("text", cat.text(m.get("text")));
            w.put("startDate", cat.startedAt - Catalog.DAY);
            w.put("endDate", cat.startedAt + 30 * Catalog.DAY);
            messages.put(num(m.get("id")), w);
        }
    }

    Object call(String cmd, Req r) throws ApiError {
        String[] fav = cmd.split("/");
        if (cmd.startsWith("preferences/favorite") && fav.length == 3) return favorite(fav[1].substring("favorite".length()), fav[2], r);
        if (cmd.endsWith("/list") && cat.seed.get("dictionaries") instanceof Map && map(cat.seed.get("dictionaries")).containsKey(fav[0])) {
            List<Long> ids = r.ids("id");
            return listOf(filter(cat.dict(fav[0]), d -> ids == null || ids.contains(num(d.get("id")))), r);
        }
        switch (cmd) {
            // -- device, account, multiroom
            case "device/authorize": return authorize(r);
            case "magticom/bind": return bind(r);
            case "multiroom/link": return link(r);
            case "multiroom/unlink":
                devices.remove(device(r.uuid));
                return single(status("Device unlinked"));
            case "multiroom/deviceList": return listOf(devices, r);
            case "device/getSettings": return Json.obj("result", expand(cat.seed.get("settings")));
            // -- channels, EPG, catch-up
            case "channels/list": {
                List<Long> ids = r.ids("id");
                // a channel is active while one of its packages is an active service of the account
                List<Long> active = new ArrayList<>();
                for (Map<String, Object> s : services.values()) if (Boolean.TRUE.equals(s.get("isActive"))) active.add(num(s.get("id")));
                for (Map<String, Object> c : cat.channels.values()) c.put("isActive", any(active, c.get("packages")));
                return listOf(filter(new ArrayList<>(cat.channels.values()), c -> ids == null || ids.contains(num(c.get("id")))), r);
            }
            case "channels/getLastUpdate": {
                List<Map<String, Object>> l = new ArrayList<>();
                for (Long id : cat.channels.keySet()) l.add(Json.obj("id", id, "time", cat.startedAt));
                return listOf(l, r);
            }
            case "cached/epg/list":
            case "epg/list": return listOf(epg(r), r);
            case "epg/get_dsc": {
                List<Map<String, Object>> l = new ArrayList<>();
                for (Long id : need(r.ids("id"), "id")) {
                    Map<String, Object> e = cat.epgById.get(id);
                    if (e != null) l.add(Json.obj("id", id, "description", e.get("dsc")));
                }
                return Json.obj("result", Json.obj("list", l));
            }
            case "epg/listCatchUp": {
                long now = now();
                long until = r.time("toDate") != null ? r.time("toDate") : now;
                List<Map<String, Object>> l = filter(cat.epg, e -> num(e.get("catchUpDuration")) > 0 && num(e.get("fdate")) <= now
                        && num(e.get("sdate")) >= now - num(e.get("catchUpDuration")) && num(e.get("sdate")) <= until);
                l.sort(Comparator.comparing((Map<String, Object> e) -> num(e.get("sdate"))).reversed());
                return listOf(l, r);
            }
            // -- recordings
            case "npvr/list": return listOf(recordingList(), r);
            case "npvr/quotaStatus": return listOf(List.of(quota()), r);
            case "npvr/create": return record(List.of(epgOf(r.lng("id"))));
            case "npvr/createSeries": {
                Map<String, Object> e = epgOf(r.lng("id"));
                String series = r.need("seriesNumber");
                return record(filter(cat.epg, p -> series.equals(p.get("seriesNumber")) && p.get("chId").equals(e.get("chId")) && num(p.get("fdate")) > now()));
            }
            case "npvr/cancel": {
                if (recordings.remove(epgOf(r.lng("id")).get("id")) == null) throw new ApiError(3005, "There is no such recording");
                return Json.obj("result", Json.obj("quotaStatus", quota()));
            }
            case "npvr/cancelSeries": {
                String series = r.need("seriesNumber");
                if (!recordings.keySet().removeIf(id -> series.equals(cat.epgById.get(id).get("seriesNumber")))) {
                    throw new ApiError(3005, "There is no recording of this series");
                }
                return Json.obj("result", Json.obj("quotaStatus", quota()));
            }
            // -- VOD
            case "metacontent/list": return listOf(content(r), r);
            case "metacontent/details": {
                List<Long> ids = need(r.ids("id"), "id");
                if (ids.size() == 1) return single(contentOf(ids.get(0)));
                return listOf(filter(new ArrayList<>(cat.content.values()), m -> ids.contains(num(m.get("id")))), r);
            }
            case "metacontent/get_dsc": {
                Map<String, Object> m = contentOf(r.lng("id"));
                return single(Json.obj("id", m.get("id"), "description", m.get("description")));
            }
            case "metacontent/similar": return listOf(similar(r), r);
            case "metacontent/seasons": return listOf(children(r.lng("seriesId"), "seasonNumber"), r);
            case "metacontent/episodes": return listOf(children(r.lng("seasonId"), "episodeNumber"), r);
            case "metacontent/purchaseOffer": {
                Map<String, Object> m = contentOf(r.lng("id"));
                List<Map<String, Object>> l = new ArrayList<>();
                // a rental is active for the account while it has bought it and the rental runs
                for (Map<String, Object> o : filter(new ArrayList<>(cat.offers.values()), o -> map(o.get("content")).get("contentId").equals(m.get("id")))) {
                    Map<String, Object> w = new LinkedHashMap<>(o);
                    w.put("isActive", !filter(purchases, p -> p.get("purchaseOfferId").equals(o.get("id")) && num(p.get("endTime")) > now()).isEmpty());
                    l.add(w);
                }
                // a title in a VOD service is offered by subscribing to it (active while the service is)
                for (Object svc : list(m.get("services"))) {
                    Map<String, Object> s = serviceOf(num(svc));
                    l.add(Json.obj("id", 7000 + num(svc), "name", s.get("name"), "type", "svod", "serviceId", num(svc), "price", s.get("price"),
                            "isActive", s.get("isActive"), "content", Json.obj("id", String.valueOf(m.get("id")), "contentType", m.get("type"), "contentId", m.get("id"))));
                }
                return listOf(l, r);
            }
            case "metacontent/purchase": return purchase(r);
            case "metacontent/purchaseAvailable": return listOf(filter(purchases, p -> num(p.get("endTime")) > now()), r);
            case "metacontent/action": return Json.obj("result", Json.obj("status", 1));
            case "metacontentyear/list": {
                Set<String> years = new TreeSet<>();
                for (Map<String, Object> m : cat.content.values()) if (m.get("year") != null) years.add((String) m.get("year"));
                return Json.obj("result", Json.obj("list", years));
            }
            case "yearrange/list": return Json.obj("result", cat.seed.get("yearranges"));
            case "metadictionary/filter": return listOf(dictionaryFilter(r), r);
            // -- services, subscriptions
            case "services/list": return listOf(services(false), r);
            case "services/listInvisible": return listOf(services(true), r);
            case "services/subscribeOptions/list": return listOf(options(serviceOf(r.lng("serviceId"))), r);
            case "services/subscribe":
            case "services/unsubscribe": return subscribe(r, cmd.endsWith("/subscribe"));
            // -- profiles, reminders
            case "profiles/list": {
                long cur = current(r.uuid);
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> p : profiles) {
                    Map<String, Object> w = new LinkedHashMap<>(p);
                    w.put("isCurrent", num(p.get("id")) == cur);
                    l.add(w);
                }
                return listOf(l, r);
            }
            case "profiles/create": return createProfile(r);
            case "profiles/update": return updateProfile(r);
            case "profiles/delete": {
                Map<String, Object> p = profileOf(r.lng("id"));
                if (Boolean.TRUE.equals(p.get("isMaster"))) return error(6002, "The master profile can't be deleted");
                profiles.remove(p);
                currentProfile.values().removeIf(v -> v.equals(num(p.get("id"))));
                return ok();
            }
            case "profiles/setcurrent":
                currentProfile.put(r.uuid.toUpperCase(), num(profileOf(r.lng("id")).get("id")));
                return ok();
            case "profile/reminders/list": return listOf(new ArrayList<>(reminders.getOrDefault(profile(r, "id"), Set.of())), r);
            case "profile/reminders/create": {
                long p = profile(r, "id");
                for (Long id : need(r.ids("programId"), "programId")) {
                    if (num(epgOf(id).get("sdate")) <= now()) throw new ApiError(5001, "The program has already started");
                }
                reminders.computeIfAbsent(p, k -> new LinkedHashSet<>()).addAll(r.ids("programId"));
                return single(status("Reminder set"));
            }
            case "profile/reminders/delete":
                reminders.getOrDefault(profile(r, "id"), new LinkedHashSet<>()).removeAll(need(r.ids("programId"), "programId"));
                return single(status("Reminder deleted"));
            // -- positions, bookmarks, audio and subtitle choices
            case "mediaposition/get": {
                List<Map<String, Object>> l = new ArrayList<>(store(r, "position").values());
                l.sort(Comparator.comparing((Map<String, Object> m) -> num(m.get("startDate"))).reversed());
                return listOf(l, r);
            }
            case "mediaposition/set":
                // a position's startDate is in milliseconds: the client divides the parsed date by 1000 again
                // (ContentWorker.updateMediaPositionDate) and compares it with its own millisecond dates
                store(r, "position").put(r.need("key"), Json.obj("contentId", r.need("key"), "macAddress", r.uuid,
                        "profileName", profileOf(profile(r, "profileId")).get("name"), "mediaType", r.str("type"),
                        "action", r.str("action"), "value", r.lng("value"), "startDate", System.currentTimeMillis())); // ms: the client divides the parsed date by 1000
                return ok();
            case "mediaposition/delete":
                if (r.str("key") == null) store(r, "position").clear();
                else if (store(r, "position").remove(r.str("key")) == null) return error(404, "There is no position for " + r.str("key"));
                return ok();
            case "content/bookmark/get": {
                Long id = r.lng("contentId");
                return listOf(filter(new ArrayList<>(store(r, "bookmark").values()), b -> id == null || id.equals(b.get("contentId"))), r);
            }
            case "content/bookmark/set": {
                Long id = num(contentOf(r.lng("contentId")).get("id"));
                store(r, "bookmark").put(id + "/" + r.lng("value"), Json.obj("contentId", id, "value", r.lng("value"), "type", r.str("type"),
                        "updateTime", now(), "comment", r.str("comment"), "system", false));
                return single(status("Bookmark saved"));
            }
            case "content/bookmark/delete": {
                String id = r.str("contentId");
                String value = r.str("value");
                store(r, "bookmark").keySet().removeIf(k -> (id == null || k.startsWith(id + "/")) && (value == null || k.endsWith("/" + value)));
                return single(status("Bookmark deleted"));
            }
            case "audiopid/get":
            case "subtitlepid/get": return listOf(new ArrayList<>(store(r, cmd).values()), r);
            case "audiopid/set":
            case "subtitlepid/set": {
                Map<String, Object> a = Json.obj("key", r.lng("key"), "type", r.str("type"), "serviceAccountId", num(account.get("serviceAccountNumber")),
                        "uuid", r.uuid, "profileId", profile(r, "profileId"), "langCode", r.str("langCode"), "name", r.str("name"),
                        "extra", r.str("extra"), "updateTime", now());
                if (cmd.startsWith("audio")) {
                    a.put("codec", r.str("codec"));
                    a.put("channel", r.str("channel"));
                }
                store(r, cmd).put(r.need("key"), a);
                return ok();
            }
            case "audiopid/delete":
            case "subtitlepid/delete":
                store(r, cmd).remove(r.need("key"));
                return ok();
            // -- messages, notifications
            case "messages/list": return listOf(new ArrayList<>(messages.values()), r);
            case "messages/get": return single(messageOf(r.lng("id")));
            case "messages/set_status":
                messageOf(r.lng("id")).put("status", r.lng("status"));
                return ok();
            case "messages/updateGcmRegId":
                device(r.uuid).put("regId", r.need("regId"));
                return Json.obj("result", Json.obj("status", 1, "message", "OK"));
            case "notifications/notify":
            case "notifications/notifysafe": {
                Map<String, Object> d = device(r.need("uuid"));
                if (d == null) return error(404, "There is no such device in the account");
                queue((String) d.get("uuid"), r.need("notification"));
                return ok();
            }
            // -- user feed, DRM
            case "userfeed/banners": return listOf(banners(r), r);
            case "userfeed/items": return listOf(items(r), r);
            case "userfeed/channels": {
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> c : cat.channels.values()) l.add(Json.obj("id", c.get("id"), "name", c.get("name")));
                l.sort(Comparator.comparing((Map<String, Object> c) -> -likes("Channels", num(c.get("id")))));
                return listOf(l, r);
            }
            case "userfeed/topPrograms": {
                long now = now();
                Long level = r.lng("accessLevelId");
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> e : filter(cat.epg, e -> num(e.get("sdate")) <= now && num(e.get("fdate")) > now
                        && (level == null || cat.levelRank(e.get("al")) <= cat.levelRank(level)))) {
                    l.add(Json.obj("id", e.get("id"), "name", e.get("name"), "type", "epg", "rank", l.size() + 1, "contentAccessLevelId", e.get("al")));
                }
                return listOf(l, r);
            }
            case "drm/getToken": return drmToken(r);
            default: throw new ApiError(404, 404, "Unknown call " + cmd, new LinkedHashMap<>());
        }
    }

    /** /managerapi/manager calls. */
    Object manager(String cmd) throws ApiError {
        if (cmd.equals("check_minimal_version")) return Json.obj("minimalVersion", cat.seed.get("minimalVersion"), "blockAuth", blockOldVersions);
        if (cmd.equals("getSettingsPath")) return Json.obj("code", 1, "path", "");
        throw new ApiError(404, 404, "Unknown call " + cmd, new LinkedHashMap<>());
    }

    // ---- device, account ----

    Map<String, Object> device(String uuid) {
        for (Map<String, Object> d : devices) if (uuid != null && uuid.equalsIgnoreCase((String) d.get("uuid"))) return d;
        return null;
    }

    private Object authorize(Req r) throws ApiError {
        Map<String, Object> d = device(r.need("uuid"));
        if (d == null) {
            throw new ApiError(401, 77101, "This device is not registered. Sign in with your login and password.", Json.obj("demoAvailable", "false"));
        }
        if (r.str("deviceType") != null) d.put("deviceType", r.str("deviceType"));
        if (r.str("terminalName") != null) d.put("terminalName", r.str("terminalName"));
        String token = server.token((String) d.get("uuid"));
        r.headers.put("jwt", token);
        r.headers.put("Set-Cookie", "SDPSESSIONID=" + token + "; Path=/; HttpOnly");
        Map<String, Object> sa = new LinkedHashMap<>(account);
        for (String hidden : List.of("password", "maxDevices", "npvrQuota", "npvrServiceId")) sa.remove(hidden);
        sa.put("macAddress", d.get("uuid"));
        sa.put("deviceType", d.get("deviceType"));
        sa.put("unixtime", System.currentTimeMillis());
        return Json.obj("result", sa);
    }

    private Object link(Req r) throws ApiError {
        String uuid = r.need("uuid");
        if (!String.valueOf(account.get("login")).equalsIgnoreCase(r.str("login")) || !String.valueOf(account.get("password")).equals(r.str("password"))) {
            throw new ApiError(1006, "Wrong login or password");
        }
        addDevice(uuid, r);
        return single(status("Device linked"));
    }

    /** The device joins the account's linked devices unless it is one of them or the account has no room left. */
    private void addDevice(String uuid, Req r) throws ApiError {
        if (device(uuid) == null) {
            if (devices.size() >= num(account.get("maxDevices"))) throw new ApiError(205, "The account already has " + devices.size() + " devices");
            long id = 1;
            for (Map<String, Object> d : devices) id = Math.max(id, num(d.get("id")) + 1);
            devices.add(Json.obj("id", id, "uuid", uuid, "deviceType", r.str("deviceType"), "terminalName", r.str("terminalName")));
        }
    }

    /** The portal's /voucher/activate: a known, unused voucher links the device (uid) to the account and is used up; else the refusal. */
    void activateVoucher(Req r) throws ApiError {
        String code = r.need("voucher"), uid = r.need("uid");
        Map<String, Object> v = null;
        for (Map<String, Object> w : vouchers) if (code.equals(w.get("code"))) v = w;
        if (v == null) throw new ApiError(404, 404, "Voucher " + code + " is not valid", new LinkedHashMap<>());
        if (Boolean.TRUE.equals(v.get("used"))) throw new ApiError(409, 409, "Voucher " + code + " has already been used", new LinkedHashMap<>());
        addDevice(uid, r);
        v.put("used", true);
    }

    // ---- the operator's web sign-in (OAuth 2 authorization code) ----

    /** Codes its form handed out, and access and refresh tokens given for them, each naming the login that signed in. */
    private final Map<String, String> webCodes = new HashMap<>(), webTokens = new HashMap<>(), webRefresh = new HashMap<>();

    /** The form's sign-in: a one-time code for the account's login and password. */
    String webCode(String login, String password) throws ApiError {
        if (!String.valueOf(account.get("login")).equalsIgnoreCase(login) || !String.valueOf(account.get("password")).equals(password)) {
            throw new ApiError(401, 1006, "Wrong login or password", new LinkedHashMap<>());
        }
        String code = java.util.UUID.randomUUID().toString();
        // A code stays valid here until it is redeemed, with no time limit, unlike OAuth 2, where
        // an authorization code must expire shortly after it is issued.
        webCodes.put(code, login);
        return code;
    }

    /** The token endpoint: a code it handed out (used once) or a refresh token swapped for new tokens; else invalid_grant. */
    Map<String, Object> webToken(Map<String, String> form) throws ApiError {
        String grant = form.get("grant_type");
        // Only grant_type and the code or refresh token are read. This stub ignores client_id,
        // client authentication and redirect_uri, unlike an OAuth 2 authorization server, which
        // refuses a code redeemed by another client or with a redirect_uri different from the one
        // the code was issued with.
        String login = "authorization_code".equals(grant) ? webCodes.remove(form.get("code"))
                : "refresh_token".equals(grant) ? webRefresh.remove(form.get("refresh_token")) : null;
        if (login == null) throw new ApiError(400, 400, "invalid_grant", new LinkedHashMap<>());
        String access = java.util.UUID.randomUUID().toString(), refresh = java.util.UUID.randomUUID().toString();
        webTokens.put(access, login);
        webRefresh.put(refresh, login);
        // expires_in is sent as the string "3600", where an OAuth 2 token response gives the
        // lifetime in seconds as a JSON number. The access token stored above is kept with no
        // expiry, so bind accepts it however old it is.
        return Json.obj("access_token", access, "token_type", "bearer", "refresh_token", refresh, "expires_in", "3600", "scope", "ott");
    }

    /** magticom/bind: an access token of the web sign-in links the device to that (operator-managed, OSS) account and opens a session. */
    private Object bind(Req r) throws ApiError {
        if (r.str("token") == null || webTokens.get(r.str("token")) == null) {
            throw new ApiError(401, 77101, "The token is not accepted", Json.obj("demoAvailable", "false"));
        }
        addDevice(r.need("uuid"), r);
        account.put("isOss", true);
        return authorize(r);
    }

    // ---- channels, EPG ----

    private List<Map<String, Object>> epg(Req r) throws ApiError {
        List<Long> ids = r.ids("id");
        List<Long> channels = r.ids("channelId");
        Long start = r.time("startDate");
        Long stop = r.time("stopDate");
        String text = r.str("text") == null ? null : r.str("text").toLowerCase();
        return filter(cat.epg, e -> (ids == null || ids.contains(num(e.get("id"))))
                && (channels == null || channels.contains(num(e.get("chId"))))
                && (start == null || num(e.get("fdate")) > start) && (stop == null || num(e.get("sdate")) < stop)
                && (text == null || String.valueOf(e.get("name")).toLowerCase().contains(text)));
    }

    private Map<String, Object> epgOf(Long id) throws ApiError {
        Map<String, Object> e = id == null ? null : cat.epgById.get(id);
        if (e == null) throw new ApiError(404, "There is no such program");
        return e;
    }

    // ---- recordings ----

    private Object record(List<Map<String, Object>> programs) throws ApiError {
        long add = 0;
        for (Map<String, Object> e : programs) {
            if (num(e.get("recordable")) != 1) throw new ApiError(3001, "This program can't be recorded");
            if (num(e.get("fdate")) <= now()) throw new ApiError(3002, "This program is over");
            if (!recordings.containsKey(num(e.get("id")))) add += num(e.get("fdate")) - num(e.get("sdate"));
        }
        if (programs.isEmpty()) throw new ApiError(3001, "Nothing to record");
        if (used() + add > num(account.get("npvrQuota"))) throw new ApiError(3004, "The recording quota is used up");
        for (Map<String, Object> e : programs) {
            recordings.putIfAbsent(num(e.get("id")), Json.obj("uid", "R" + e.get("id"), "usageTime", now()));
        }
        return Json.obj("result", Json.obj("quotaStatus", quota()));
    }

    private long used() {
        long used = 0;
        for (Long id : recordings.keySet()) used += num(cat.epgById.get(id).get("fdate")) - num(cat.epgById.get(id).get("sdate"));
        return used;
    }

    private Map<String, Object> quota() {
        long limit = num(account.get("npvrQuota"));
        return Json.obj("serviceId", account.get("npvrServiceId"), "quotaEnabled", limit - used(), "quotaLimit", limit,
                "quotaUsed", used(), "quotaUnlimited", false, "unsupportedDeviceTypes", List.of());
    }

    private List<Map<String, Object>> recordingList() {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map.Entry<Long, Map<String, Object>> rec : recordings.entrySet()) {
            Map<String, Object> e = cat.epgById.get(rec.getKey());
            Map<String, Object> w = new LinkedHashMap<>(rec.getValue());
            w.put("serviceId", account.get("npvrServiceId"));
            w.put("status", num(e.get("fdate")) <= now() ? 2 : 1);
            w.put("quotaTimeoutUnlimited", false);
            w.put("validToDate", num(e.get("fdate")) + 30 * Catalog.DAY);
            w.put("dvrProgramUrl", cat.base + "/stream/npvr/" + rec.getKey() + ".m3u8");
            w.put("incMin", 0);
            w.put("decMin", 0);
            w.put("unsupportedDeviceTypes", List.of());
            w.put("epg", e);
            l.add(w);
        }
        return l;
    }

    // ---- VOD ----

    private List<Map<String, Object>> content(Req r) throws ApiError {
        List<Long> ids = r.ids("id");
        String type = r.str("type");
        String text = r.str("text") == null ? null : r.str("text").toLowerCase();
        List<Long> genres = r.ids("genreId");
        List<Long> groups = r.ids("groupId");
        List<Long> services = r.ids("serviceId");
        List<Long> providers = r.ids("providerId");
        List<Long> countries = r.ids("countryId");
        List<String> years = r.str("year") == null ? null : List.of(r.str("year").split(","));
        Long level = r.lng("accessLevelId");
        List<Map<String, Object>> l = filter(new ArrayList<>(cat.content.values()), m -> (ids == null || ids.contains(num(m.get("id"))))
                && (type == null || type.equals(m.get("type")))
                && (text == null || String.valueOf(m.get("name")).toLowerCase().contains(text))
                && any(genres, m.get("genres")) && any(groups, m.get("groups")) && any(services, m.get("services"))
                && any(countries, m.get("countries")) && any(providers, providerIds(m))
                && (years == null || years.contains(m.get("year")))
                && (level == null || cat.levelRank(m.get("accessLevel")) <= cat.levelRank(level)));
        String sort = r.str("sort");
        if (sort != null) {
            String key = sort.replaceFirst("^-", "");
            Comparator<Map<String, Object>> c = Comparator.comparing(m -> String.valueOf(m.get(key)));
            l.sort(sort.startsWith("-") ? c.reversed() : c);
        }
        return l;
    }

    private Map<String, Object> contentOf(Long id) throws ApiError {
        Map<String, Object> m = id == null ? null : cat.content.get(id);
        if (m == null) throw new ApiError(404, "There is no such content");
        return m;
    }

    private List<Map<String, Object>> children(Long parent, String order) throws ApiError {
        contentOf(parent);
        List<Map<String, Object>> l = filter(new ArrayList<>(cat.content.values()), m -> parent.equals(m.get("parent")));
        l.sort(Comparator.comparing(m -> num(m.get(order))));
        return l;
    }

    private List<Map<String, Object>> similar(Req r) throws ApiError {
        Map<String, Object> self = contentOf(r.lng("id"));
        Long level = r.lng("accessLevelId");
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> m : cat.content.values()) {
            long shared = 0;
            for (Object g : list(m.get("genres"))) if (list(self.get("genres")).contains(g)) shared++;
            if (m == self || shared == 0 || !m.get("type").equals(self.get("type"))) continue;
            if (level != null && level > 0 && cat.levelRank(m.get("accessLevel")) > cat.levelRank(level)) continue;
            l.add(Json.obj("id", m.get("id"), "name", m.get("name"), "type", m.get("type"), "year", m.get("year"),
                    "accessLevel", m.get("accessLevel"), "images", m.get("images"), "rank", shared, "weight", shared * 10));
        }
        l.sort(Comparator.comparing((Map<String, Object> m) -> num(m.get("rank"))).reversed());
        return l;
    }

    private Object purchase(Req r) throws ApiError {
        Map<String, Object> offer = cat.offers.get(r.lng("purchaseOfferId"));
        if (offer == null) throw new ApiError(404, "There is no such offer");
        long profile = profile(r, "profileId");
        if (num(profileOf(profile).getOrDefault("vodPurchaseRights", 2)) == 0) throw new ApiError(403, "This profile may not buy");
        long now = now();
        for (Map<String, Object> p : purchases) {
            if (p.get("purchaseOfferId").equals(offer.get("id")) && num(p.get("endTime")) > now) throw new ApiError(409, "Already bought");
        }
        Map<String, Object> c = map(offer.get("content"));
        purchases.add(Json.obj("id", c.get("contentId"), "purchaseOfferId", offer.get("id"), "type", offer.get("type"),
                "price", offer.get("price"), "usageTime", now, "startTime", now, "endTime", now + num(offer.get("duration")),
                "profileId", profile, "duration", offer.get("duration"), "est", offer.get("est"),
                "content", Json.obj("id", c.get("id"), "providerId", c.get("providerId"), "quality", "HD",
                        "providerExternalId", cat.dict("contentprovider").get(0).get("externalId"))));
        return single(status("Bought"));
    }

    /** Ids of the dictionary {@code type} (genre, country, rubric, provider) that the content matching the other filters uses. */
    private List<Long> dictionaryFilter(Req r) throws ApiError {
        String field = Map.of("genre", "genres", "country", "countries", "rubric", "rubrics", "provider", "providers").get(r.need("type"));
        if (field == null) throw new ApiError(400, "Unknown dictionary type " + r.str("type"));
        List<Long> genres = r.ids("genreID");
        List<Long> rubrics = r.ids("rubricID");
        List<Long> countries = r.ids("countryID");
        List<Long> providers = r.ids("providerID");
        Long level = r.lng("accessLevelID");
        String type = r.str("contentType");
        Set<Long> used = new TreeSet<>();
        for (Map<String, Object> m : cat.content.values()) {
            if ((type == null ? !List.of("video", "series").contains(m.get("type")) : !type.equals(m.get("type")))
                    || !any(genres, m.get("genres")) || !any(rubrics, m.get("rubrics")) || !any(countries, m.get("countries"))
                    || !any(providers, providerIds(m)) || (level != null && cat.levelRank(m.get("accessLevel")) > cat.levelRank(level))) {
                continue;
            }
            for (Object id : field.equals("providers") ? providerIds(m) : list(m.get(field))) used.add(num(id));
        }
        return new ArrayList<>(used);
    }

    private static List<Object> providerIds(Map<String, Object> m) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> p : list(m.get("providers"))) l.add(p.get("providerId"));
        return l;
    }

    // ---- services ----

    private List<Map<String, Object>> services(boolean invisible) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> s : services.values()) {
            if (Boolean.TRUE.equals(s.get("isInvisible")) != invisible) continue;
            Map<String, Object> w = new LinkedHashMap<>(s);
            w.remove("options");
            w.put("isInvisible", invisible);
            w.putIfAbsent("isAccessByLock", false);
            w.put("startDate", cat.startedAt - 30 * Catalog.DAY);
            l.add(w);
        }
        return l;
    }

    private Map<String, Object> serviceOf(Long id) throws ApiError {
        Map<String, Object> s = id == null ? null : services.get(id);
        if (s == null) throw new ApiError(404, "There is no such service");
        return s;
    }

    private List<Map<String, Object>> options(Map<String, Object> s) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> o : list(s.get("options"))) {
            Map<String, Object> w = new LinkedHashMap<>(o);
            w.put("stopDate", now() + 30 * Catalog.DAY);
            l.add(w);
        }
        return l;
    }

    private Object subscribe(Req r, boolean on) throws ApiError {
        Map<String, Object> s = serviceOf(r.lng("serviceId"));
        if (!Boolean.TRUE.equals(s.get("canBeSubscribed"))) throw new ApiError(4001, "This service can't be changed by the subscriber");
        if (Boolean.TRUE.equals(s.get("isActive")) == on) throw new ApiError(4002, on ? "Already subscribed" : "Not subscribed");
        Long option = r.lng("subscribeOptionId");
        if (on && !list(s.get("options")).isEmpty() && filter(list(s.get("options")), o -> Long.valueOf(num(o.get("id"))).equals(option)).isEmpty()) {
            throw new ApiError(4003, "Choose a subscription option");
        }
        s.put("isActive", on);
        return single(Json.obj("status", 1, "message", on ? "Subscribed" : "Unsubscribed", "dependent", List.of(), "exclusive", List.of()));
    }

    // ---- profiles ----

    private long current(String uuid) {
        Long id = currentProfile.get(uuid.toUpperCase());
        if (id != null) return id;
        for (Map<String, Object> p : profiles) if (Boolean.TRUE.equals(p.get("isMaster"))) return num(p.get("id"));
        return num(profiles.get(0).get("id"));
    }

    /** The profile named by the parameter, or the device's current one. */
    private long profile(Req r, String param) throws ApiError {
        Long id = r.lng(param);
        return id == null ? current(r.uuid) : num(profileOf(id).get("id"));
    }

    private Map<String, Object> profileOf(Long id) throws ApiError {
        for (Map<String, Object> p : profiles) if (id != null && num(p.get("id")) == id) return p;
        throw new ApiError(404, "There is no such profile");
    }

    Map<String, Object> profileMap(long id) {
        for (Map<String, Object> p : profiles) if (num(p.get("id")) == id) return p;
        return null;
    }

    private Object createProfile(Req r) throws ApiError {
        if (profiles.size() >= 5) throw new ApiError(6001, "An account has at most 5 profiles");
        long id = 1;
        for (Map<String, Object> p : profiles) id = Math.max(id, num(p.get("id")) + 1);
        Map<String, Object> p = Json.obj("id", id, "name", r.need("name"), "isMaster", false, "saveCurrentAccessLevel", false,
                "vodPurchaseRights", 0, "servicesPurchaseRights", 0, "forbiddenChannels", "");
        setProfile(p, r);
        profiles.add(p);
        return single(id);
    }

    private Object updateProfile(Req r) throws ApiError {
        Map<String, Object> p = new LinkedHashMap<>(profileOf(r.lng("id")));
        setProfile(p, r);
        profileOf(r.lng("id")).putAll(p);
        return ok();
    }

    private void setProfile(Map<String, Object> p, Req r) throws ApiError {
        for (String k : List.of("name", "pin", "forbiddenChannels")) if (r.q.containsKey(k)) p.put(k, r.q.get(k));
        for (String k : List.of("maxAccessLevelId", "currentAccessLevelId", "vodPurchaseRights", "servicesPurchaseRights")) {
            if (r.lng(k) != null) p.put(k, r.lng(k));
        }
        for (String k : List.of("pinEnabled", "saveCurrentAccessLevel")) if (r.str(k) != null) p.put(k, Boolean.valueOf(r.str(k)));
        p.putIfAbsent("maxAccessLevelId", cat.dict("accessleveldictionary").get(0).get("id"));
        p.putIfAbsent("currentAccessLevelId", p.get("maxAccessLevelId"));
        p.putIfAbsent("pinEnabled", false);
        if (cat.levelRank(p.get("currentAccessLevelId")) > cat.levelRank(p.get("maxAccessLevelId"))) {
            throw new ApiError(6003, "The current access level is above the profile's maximum");
        }
        if (Boolean.TRUE.equals(p.get("pinEnabled")) && !String.valueOf(p.get("pin")).matches("\\d{4}")) {
            throw new ApiError(6004, "The PIN must have 4 digits");
        }
    }

    // ---- favourites, per-profile stores ----

    private Object favorite(String type, String op, Req r) throws ApiError {
        if (!type.equals("Channels") && !type.equals("Movies")) throw new ApiError(404, 404, "Unknown favourites " + type, new LinkedHashMap<>());
        long p = profile(r, "profileId");
        Set<Long> set = favorites.computeIfAbsent(p + type, k -> new LinkedHashSet<>());
        List<Long> values = r.ids("values");
        switch (op) {
            case "get": return Json.obj("result", Json.obj("object", Json.obj("profileId", String.valueOf(p), "values", new ArrayList<>(set))));
            case "set":
            case "add":
                // set with an empty list (sent as an empty value) clears the favourites
                if (op.equals("set") && values == null) values = new ArrayList<>();
                for (Long id : need(values, "values")) {
                    if (!(type.equals("Channels") ? cat.channels : cat.content).containsKey(id)) return error(404, "There is no " + id + " in " + type);
                }
                if (op.equals("set")) set.clear();
                set.addAll(values);
                return ok();
            case "remove":
                set.removeAll(need(values, "values"));
                return ok();
            default: throw new ApiError(404, 404, "Unknown call " + op, new LinkedHashMap<>());
        }
    }

    private long likes(String type, long id) {
        long n = 0;
        for (Map.Entry<String, Set<Long>> e : favorites.entrySet()) if (e.getKey().endsWith(type) && e.getValue().contains(id)) n++;
        return n;
    }

    private Map<String, Map<String, Object>> store(Req r, String kind) throws ApiError {
        String k = profile(r, "profileId") + kind.replaceFirst("/.*", "");
        return perProfile.computeIfAbsent(k, x -> new LinkedHashMap<>());
    }

    // ---- messages, notifications, feed, DRM ----

    private Map<String, Object> messageOf(Long id) throws ApiError {
        Map<String, Object> m = id == null ? null : messages.get(id);
        if (m == null) throw new ApiError(404, "There is no such message");
        return m;
    }

    private void queue(String uuid, String notification) {
        synchronized (inbox) {
            inbox.computeIfAbsent(uuid.toUpperCase(), k -> new ArrayDeque<>()).add(notification);
            inbox.notifyAll();
        }
    }

    /** Long poll: the device's next notification, or "" when none came within {@link Backend#pollSeconds}. */
    String poll(String uuid) {
        long until = System.currentTimeMillis() + Backend.pollSeconds * 1000;
        synchronized (inbox) {
            Deque<String> q = inbox.computeIfAbsent(uuid.toUpperCase(), k -> new ArrayDeque<>());
            while (q.isEmpty() && System.currentTimeMillis() < until && inbox.containsKey(uuid.toUpperCase())) {
                try {
                    inbox.wait(Math.max(1, until - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    return "";
                }
            }
            return q.isEmpty() ? "" : q.poll();
        }
    }

    void wakeAll() {
        synchronized (inbox) {
            inbox.clear();
            inbox.notifyAll();
        }
    }

    private List<Map<String, Object>> banners(Req r) throws ApiError {
        Long level = r.lng("accessLevelId");
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> b : list(cat.seed.get("banners"))) {
            Map<String, Object> c = cat.content.get(num(b.get("id")));
            if (level != null && "meta".equals(b.get("type")) && c != null && cat.levelRank(c.get("accessLevel")) > cat.levelRank(level)) continue;
            Map<String, Object> w = new LinkedHashMap<>(b);
            w.put("startDate", cat.startedAt - Catalog.DAY);
            w.put("endDate", cat.startedAt + 30 * Catalog.DAY);
            w.put("extUrl", "");
            l.add(w);
        }
        return l;
    }

    private List<Map<String, Object>> items(Req r) throws ApiError {
        Long level = r.lng("accessLevelId");
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> m : cat.content.values()) {
            if (!Long.valueOf(1).equals(m.get("isRecommended")) || (level != null && cat.levelRank(m.get("accessLevel")) > cat.levelRank(level))) continue;
            l.add(Json.obj("id", m.get("id"), "name", m.get("name"), "description", m.get("description"), "type", "meta",
                    "image", map(m.get("images")).get("logo"), "startDate", m.get("startDate"), "endDate", m.get("endDate")));
        }
        return l;
    }

    private Object drmToken(Req r) throws ApiError {
        Long id = r.lng("contentId");
        boolean channel = String.valueOf(r.str("contentType")).contains("channel");
        if (id == null || !(channel ? cat.channels : cat.content).containsKey(id)) throw new ApiError(404, "There is no such content");
        long exp = now() + 3600;
        String action = r.str("action") == null ? "live" : r.str("action");
        return Json.obj("result", Json.obj("token", server.token(r.uuid + ":" + id + ":" + action).split("\\.")[2],
                "licenseServers", List.of(Json.obj("url", cat.base + "/drm/license")), "expiration", exp, "actions", List.of(action)));
    }

    // ---- envelopes and helpers ----

    /** LIST envelope with totalCount, paged by the half-open index range [from, to). */
    private static Object listOf(List<?> items, Req r) throws ApiError {
        int from = r.lng("from") == null ? 0 : (int) Math.max(0, Math.min(r.lng("from"), items.size()));
        int to = r.lng("to") == null ? items.size() : (int) Math.max(from, Math.min(r.lng("to"), items.size()));
        return Json.obj("result", Json.obj("totalCount", items.size(), "list", items.subList(from, to)));
    }

    private static Object single(Object v) {
        return Json.obj("result", Json.obj("single", v));
    }

    private static Map<String, Object> status(String message) {
        return Json.obj("status", 1, "message", message);
    }

    private static Object ok() {
        return Json.obj("code", 0, "message", "OK");
    }

    /** A plain (COMMON) answer that failed: code and message at the top level, and the error envelope. */
    private static Object error(int code, String message) {
        return Backend.error(code, message, new LinkedHashMap<>());
    }

    private Object expand(Object o) {
        if (o instanceof String) return cat.text(o);
        if (o instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            map(o).forEach((k, v) -> m.put(k, expand(v)));
            return m;
        }
        return o;
    }

    private static <T> T need(T v, String name) throws ApiError {
        if (v == null) throw new ApiError(400, "Parameter " + name + " is missing");
        return v;
    }

    private static boolean any(List<Long> wanted, Object have) {
        if (wanted == null) return true;
        for (Object o : have instanceof List ? (List<?>) have : List.of()) if (wanted.contains(num(o))) return true;
        return false;
    }

    private static List<Map<String, Object>> filter(List<Map<String, Object>> l, Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> m : l) if (p.test(m)) r.add(m);
        return r;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
