// Stand-in for the IPTV middleware that can't be had: the catalogue it serves (channels, EPG, VOD), built from seed.json.
package stubs.backend;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Channels, EPG and VOD content in the wire form the client's parsers read. The EPG is laid out from each
 * channel's program list, back to back, from local midnight three days ago to four days ahead, so there
 * is always a past (with catch-up where the channel has replay), a current and a future program.
 */
final class Catalog {
    static final long DAY = 86400;
    static final long CATCH_UP = 7 * DAY;

    final Map<String, Object> seed;
    final String base;
    final long startedAt = System.currentTimeMillis() / 1000;
    final Map<Long, Map<String, Object>> channels = new LinkedHashMap<>();
    final List<Map<String, Object>> epg = new ArrayList<>();
    final Map<Long, Map<String, Object>> epgById = new LinkedHashMap<>();
    final Map<Long, Map<String, Object>> content = new LinkedHashMap<>();
    final Map<Long, Map<String, Object>> offers = new LinkedHashMap<>();
    final long providerId;

    @SuppressWarnings("unchecked")
    Catalog(Map<String, Object> seed, String base) {
        this.seed = seed;
        this.base = base;
        providerId = num(list(dict("contentprovider")).get(0).get("id"));
        long from = LocalDate.now().minusDays(3).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        long until = from + 7 * DAY;
        for (Map<String, Object> c : list(seed.get("channels"))) {
            long id = num(c.get("id"));
            List<Object> tstv = (List<Object>) c.getOrDefault("tstv", List.of());
            List<Object> npvr = (List<Object>) c.getOrDefault("npvr", List.of());
            Map<String, Object> ch = new LinkedHashMap<>(c);
            ch.remove("programs");
            // each channel's streams in a folder of its own, beside their SmartMedia metadata.json
            ch.put("url", base + "/stream/live/" + id + "/index.m3u8");
            ch.put("dvrUrl", tstv.isEmpty() ? "" : base + "/stream/dvr/" + id + "/index.m3u8");
            ch.put("logo", "ch" + id + ".png");
            List<Object> tstvObjects = new ArrayList<>();
            for (Object p : tstv) tstvObjects.add(Json.obj("packageId", p, "type", List.of("tstv", "pl")));
            ch.put("tstv", tstvObjects);
            ch.remove("npvr");
            ch.put("npvrpackages", npvr);
            ch.put("isTstvActive", !tstv.isEmpty());
            ch.put("isPauseliveActive", !tstv.isEmpty());
            ch.put("isNpvrActive", !npvr.isEmpty());
            ch.put("allowCurrentNpvr", !npvr.isEmpty());
            ch.put("allowPastNpvr", false);
            ch.put("sortOrder", c.get("num"));
            ch.put("tstvDuration", tstv.isEmpty() ? -1 : CATCH_UP);
            channels.put(id, ch);
            // lay the program list out back to back over the window
            List<Object> programs = (List<Object>) c.get("programs");
            long t = from;
            for (int k = 0; t < until; k++) {
                List<Object> p = (List<Object>) programs.get(k % programs.size());
                long end = t + num(p.get(1)) * 60;
                Object series = p.get(3);
                Map<String, Object> e = Json.obj("id", id * 100000 + k, "name", p.get(0),
                        "dsc", p.get(0) + " on " + c.get("name"), "sdate", t, "fdate", end, "chId", id,
                        "genre", p.get(2), "genreList", List.of(p.get(2)), "al", c.get("al"),
                        "isLive", String.valueOf(p.get(0)).contains("Live"), "isRepeat", k >= programs.size(),
                        "select", true, "recordable", npvr.isEmpty() ? 0 : 1, "recSeries", series != null,
                        "seriesNumber", series, "catchUpDuration", tstv.isEmpty() ? 0 : CATCH_UP, "packages", c.get("packages"));
                epg.add(e);
                epgById.put(id * 100000 + k, e);
                t = end;
            }
        }
        // VOD: inherit what episodes and seasons leave out from their parents, add a provider and its asset
        List<Map<String, Object>> items = list(seed.get("content"));
        // rentals are sold through the VOD service
        Object vodService = list(seed.get("services")).stream().filter(s -> "EXTERNALVODSERVICE".equals(s.get("type"))).findFirst().get().get("id");
        Map<Long, Map<String, Object>> raw = new LinkedHashMap<>();
        for (Map<String, Object> m : items) raw.put(num(m.get("id")), m);
        for (Map<String, Object> m : items) {
            Map<String, Object> mc = new LinkedHashMap<>(m);
            for (Object p = m.get("parent"); p != null; p = raw.get(num(p)).get("parent")) {
                for (Map.Entry<String, Object> e : raw.get(num(p)).entrySet()) {
                    if (List.of("genres", "countries", "rubrics", "year", "accessLevel", "services", "seriesId",
                            "seasonNumber", "description").contains(e.getKey())) mc.putIfAbsent(e.getKey(), e.getValue());
                }
            }
            long id = num(m.get("id"));
            mc.putIfAbsent("name", m.get("episodeName"));
            mc.putIfAbsent("isRecommended", 0L);
            mc.putIfAbsent("images", Json.obj("logo", "vod" + id + ".png", "screenshots", List.of()));
            mc.put("startDate", startedAt - 30 * DAY);
            mc.put("endDate", startedAt + 365 * DAY);
            mc.put("version", 1);
            // Every title carries its asset, series too (the client picks a provider's asset for each).
            List<Object> assets = List.of(Json.obj("id", id, "assetId", "A" + id,
                    "assetFileName", id + ".m3u8", "playUrl", base + "/stream/vod/" + id + ".m3u8", "protocolId", 1,
                    "isCrypted", 0, "drmId", 0));
            mc.put("providers", List.of(Json.obj("providerId", providerId, "contentId", id, "mobileAllowed", true, "assets", assets)));
            Object price = mc.remove("price");
            if (price != null) {
                offers.put(5000 + id, Json.obj("id", 5000 + id, "name", "Rent 48 h", "type", "tvod", "price", price, "serviceId", vodService,
                        "duration", 2 * DAY, "est", false, "isActive", true, "assetId", id,
                        "content", Json.obj("id", String.valueOf(id), "providerId", providerId, "contentType", m.get("type"), "contentId", id)));
            }
            content.put(id, mc);
        }
    }

    List<Map<String, Object>> dict(String name) {
        return list(((Map<?, ?>) seed.get("dictionaries")).get(name));
    }

    /** Sort order of an access level id (ids not in the dictionary count as the level itself). */
    long levelRank(Object level) {
        if (level == null) return 0;
        for (Map<String, Object> d : dict("accessleveldictionary")) {
            if (num(d.get("id")) == num(level)) return num(d.get("sortOrder"));
        }
        return num(level);
    }

    /** Expands {base} in seed strings. */
    String text(Object s) {
        return s == null ? null : s.toString().replace("{base}", base);
    }

    List<Map<String, Object>> programsOf(long channelId) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> e : epg) if (num(e.get("chId")) == channelId) r.add(e);
        return r;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Object o) {
        return o == null ? Collections.emptyList() : (List<Map<String, Object>>) o;
    }

    static long num(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(String.valueOf(o).trim());
    }
}
