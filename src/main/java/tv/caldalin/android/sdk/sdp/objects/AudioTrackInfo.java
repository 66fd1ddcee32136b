/*
 * Plain holder of audio track data with public mutable fields, filled either field by field after
 * the empty constructor or all at once through the full constructor.
 */
package tv.caldalin.android.sdk.sdp.objects;

public class AudioTrackInfo {
   public long contentId;
   public String type;
   public long serviceAccountId;
   public String uuid;
   public long profileId;
   public String langCode;
   public String codec;
   public String channel;
   public String name;
   public String extra;
   public long updateTime;

   /**
    * Leaves the numeric fields at zero and every string null.
    */
   public AudioTrackInfo(){}

   /**
    * Arguments must follow the field order exactly; many neighbours share the type long or String,
    * so swapped arguments still compile.
    */
   public AudioTrackInfo(long contentId, String type, long serviceAccountId, String uuid, long profileId, String langCode, String codec, String channel, String name, String extra, long updateTime) {
       this.contentId = contentId;
       this.type = type;
       this.serviceAccountId = serviceAccountId;
       this.uuid = uuid;
       this.profileId = profileId;
       this.langCode = langCode;
       this.codec = codec;
       this.channel = channel;
       this.name = name;
       this.extra = extra;
       this.updateTime = updateTime;
   }
}
