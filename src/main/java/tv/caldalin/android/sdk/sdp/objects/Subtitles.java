/*
 * One saved subtitle choice, keyed by content, service account and profile ids, with its language
 * code, name and extra text. The no-argument constructor leaves the long fields at 0 and the
 * strings null.
 */
package tv.caldalin.android.sdk.sdp.objects;

/**
 * Plain holder for one subtitle track choice; all fields are public and set directly.
 */
public class Subtitles {
   public long contentId;
   public String type;
   public long serviceAccountId;
   public String uuid;
   public long profileId;
   public String langCode;
   public String name;
   public String extra;
   public long updateTime;

   public Subtitles(){}

   /**
    * Takes the fields in declaration order. The ids are primitive longs, so an absent id is 0,
    * never null.
    */
   public Subtitles(long contentId, String type, long serviceAccountId, String uuid, long profileId, String langCode, String name, String extra, long updateTime) {
       this.contentId = contentId;
       this.type = type;
       this.serviceAccountId = serviceAccountId;
       this.uuid = uuid;
       this.profileId = profileId;
       this.langCode = langCode;
       this.name = name;
       this.extra = extra;
       this.updateTime = updateTime;
   }
}
