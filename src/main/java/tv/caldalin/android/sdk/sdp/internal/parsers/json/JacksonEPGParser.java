/*
 * Maps each element of the "list" array in a response's result object onto an EPG, translating the
 * short JSON keys to the model's setters. Start and end times go through readUnixTime and id lists
 * through readIds. Most flags go through readBoolean, while recordable uses readIntBoolean and
 * blackOut is derived from an integer. JacksonListParser streams the response, calls parseTree per
 * element and discards null results.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import tv.caldalin.android.sdk.sdp.internal.parsers.IEPGParser;
import tv.caldalin.android.sdk.sdp.objects.EPG;

public class JacksonEPGParser extends JacksonListParser<EPG> implements IEPGParser {
    @Override
    protected EPG parseTree(JsonNode epgNode) {
        if (epgNode == null || epgNode.isNull())
            return null;

        EPG epg = new EPG();
        epg.setId(readLong(epgNode, "id"));
        epg.setName(readText(epgNode, "name"));
        // The description comes from the key "dsc", not "description".
        epg.setDescription(readText(epgNode, "dsc"));
        // sdate and fdate are converted as Unix timestamps by readUnixTime.
        epg.setStartDate(readUnixTime(epgNode, "sdate"));
        epg.setEndDate(readUnixTime(epgNode, "fdate"));
        epg.setChannelId(readLong(epgNode, "chId"));
        // The service spec id comes from "cRId" while the content id comes from "cId", and the two
        // keys are easy to swap.
        epg.setServiceSpecId(readLong(epgNode, "cRId"));
        epg.setContentId(readLong(epgNode, "cId"));
        epg.setDiscriminator(readText(epgNode, "discr"));
        epg.setLogo(readText(epgNode, "clogo"));
        epg.setAccessLevelId(readLong(epgNode, "al"));
        epg.setAccessLevelSortOrder(readInteger(epgNode, "alSort"));
        epg.setRecommended(readBoolean(epgNode, "ir"));
        epg.setSelectable(readBoolean(epgNode, "select"));
        epg.setBundle(readText(epgNode, "bundle"));
        epg.setGenreId(readLong(epgNode, "genre"));
        epg.setImdbRating(readText(epgNode, "imdbR"));
        epg.setKinopoiskRating(readText(epgNode, "kinopR"));
        epg.setVersion(readLong(epgNode, "version"));
        epg.setYear(readText(epgNode, "year"));
        epg.setCountry(readInteger(epgNode, "country"));
        epg.setCategory(readLong(epgNode, "category"));
        epg.setLive(readBoolean(epgNode, "isLive"));
        epg.setRepeat(readBoolean(epgNode, "isRepeat"));
        epg.setFree(readBoolean(epgNode, "isFree"));
        epg.setActors(readText(epgNode, "actors"));
        epg.setDirector(readText(epgNode, "director"));
        epg.setProducer(readText(epgNode, "producer"));
        // Screenwriter and anchorperson read the keys "screenplay" and "host", so the JSON and
        // model names differ here.
        epg.setScreenwriter(readText(epgNode, "screenplay"));
        epg.setAnchorperson(readText(epgNode, "host"));
        epg.setBanner(readText(epgNode, "banner"));
        epg.setGenresIds(readIds(epgNode, "genreList"));
        epg.setCategoriesIds(readIds(epgNode, "categoryList"));
        epg.setRubrics(readIds(epgNode, "rubrics"));
        epg.setCountries(readIds(epgNode, "countries"));
        epg.setPackages(readIds(epgNode, "packages"));
        epg.setHD(readBoolean(epgNode, "isHD"));
        // Unlike the other flags in this method, recordable is read with readIntBoolean, so keep
        // that reader when touching this field.
        epg.setRecordable(readIntBoolean(epgNode, "recordable"));
        epg.setRecSeries(readBoolean(epgNode, "recSeries"));
        epg.setSeriesNumber(readText(epgNode, "seriesNumber"));
        epg.setSeasonNumber(readText(epgNode, "seasonNumber"));
        epg.setSeasonSeriesNumber(readText(epgNode, "seasonSeriesNumber"));
        Integer blackOut = readInteger(epgNode, "blackOut");
        // blackOut is three-state. A null reading gives null, 1 gives true and any other number
        // gives false, so 0 and 2 both give false.
        epg.setBlackOutEnabled(blackOut != null ? Boolean.valueOf(blackOut.intValue() == 1) : null);
        epg.setBlackOutImage(readText(epgNode, "blackOutImage"));
        epg.setCatchUpDuration(readLong(epgNode, "catchUpDuration"));
        return epg;
    }

    @Override
    public String getMainField() {
        return "list";
    }

}
