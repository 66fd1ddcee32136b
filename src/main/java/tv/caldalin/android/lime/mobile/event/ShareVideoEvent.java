/*
 * Builds share data for one of three sources: a serial episode, a movie, or an EPG program on a
 * channel. Each constructor fills title, description and iconUri. The icon URL comes from
 * getFullUrl, which fills a 300 by 200 resize template from ImageUtils.
 */
package tv.caldalin.android.lime.mobile.event;

import android.net.Uri;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.utils.ImageUtils;

public class ShareVideoEvent {
    public String title;
    public String description;
    public Uri iconUri;

    /**
     * -1 marks ids the chosen constructor did not set; the EPG constructor leaves all four at -1.
     */
    public long movieId = -1;

    public long serialId = -1;
    public long episodeId = -1;
    public int seasonNum = -1;

    public EPGDomain epg;

    public ShareVideoEvent(long serialId, long episodeId, int seasonNum, String title, String description, String foreground){
        this.serialId = serialId;
        this.episodeId = episodeId;
        this.seasonNum = seasonNum;

        this.title = title;
        this.description = description;
        iconUri = Uri.parse(getFullUrl(foreground));
    }

    public ShareVideoEvent(long movieId, String title, String description, String foreground){
        this.movieId = movieId;
        this.title = title;
        this.description = description;
        iconUri = Uri.parse(getFullUrl(foreground));
    }

    /**
     * Dereferences epg, epg.epg and channelDomain.channel, so none of them may be null. The title
     * joins the channel name and program name with " / ".
     */
    public ShareVideoEvent(EPGDomain epg, ChannelDomain channelDomain){
        this.epg = epg;
        iconUri = Uri.parse(getFullUrl(epg.getChannelLogo()));
        title = channelDomain.channel.getName() + " / " + epg.epg.getName();
        description = epg.epg.getDescription();
    }

    /**
     * A null or empty url skips formatting. Otherwise each slash is doubled before being
     * substituted through String.format, so "a/b.jpg" goes in as "a//b.jpg".
     */
    private String getFullUrl(String url){
        String urlRender = "";
        if(url != null && !url.isEmpty()) {
            urlRender = String.format(ImageUtils.INSTANCE.generatePreImageUrl(BaseApp.getInstance().getApplicationContext(), ImageUtils.INSTANCE.getTYPE_RESIZE(), 300, 200), url.replace("/", "//"));
        }

        return urlRender;
    }
}
