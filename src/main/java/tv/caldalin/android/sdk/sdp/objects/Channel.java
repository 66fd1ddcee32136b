package tv.caldalin.android.sdk.sdp.objects;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

/**
 * Класс содержит информацию о канале.
 */
public class Channel implements Serializable {
    /**
     * Identity of a channel is this id alone; see equals and hashCode.
     */
    Long id;
    String name;
    String description;
    String logo;
    Long accessLevelId;
    Integer accessLevelSortOrder;
    Integer num;
    Integer sortOrder;
    Integer streamAspectRatio;
    Double zoomRatio;
    String url;
    String dvrUrl;
    String poster;
    String nPVRChannelID;
    Boolean isActive;
    List<Long> packages;
    String drmType;
    String dvrDrmType;
    Long drmId;
    Long dvrDrmId;
    List<Long> subjects;

    List<Long> npvrpackages;

    List<Long> tstvpackages;

    List<Long> pauselivePackages;

    Boolean tstvActive;
    Boolean pauseliveActive;
    Boolean npvrActive;

    /**
     * These two durations are in seconds, and -1 has a special meaning in the recording checks
     * below.
     */
    int npvrDuration;
    int tstvDuration;

    List<DRMToken> drmTokens;

    Boolean nonSkipAdv;

    int skipAdvSecTimeout;

    long startBanTime;
    long endBanTime;

    boolean allowPastNpvr;
    boolean allowCurrentNpvr;

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Получить Id канала
     * @return Id канала
     */
    public Long getId() {
        return id;
    }
    /**
     * Установить Id канала
     * @param id Id канала
     */
    public void setId(Long id) {
        this.id = id;
    }
    /**
     * Получить название канала
     * @return Название канала
     */
    public String getName() {
        return name;
    }
    /**
     * Установить название канала
     * @param name Название канала
     */
    public void setName(String name) {
        this.name = name;
    }
    /**
     * Получить описание канала
     * @return Описание канала
     */
    public String getDescription() {
        return description;
    }
    /**
     * Установить описание канала
     * @param description Описание канала
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Получить ссылку на лого канала
     * @return ссылку на лого канала
     */
    public String getLogo() {
        return logo;
    }
    /**
     * Установить логотип канала
     * @param logo Логотип канала
     */
    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * Получить id уровня доступа, соответствующего каналу
     * @return Id уровня доступа
     */
    public Long getAccessLevelId() {
        return accessLevelId;
    }
    /**
     * Установить id уровня доступа
     * @param accessLevelId id уровня доступа
     */
    public void setAccessLevelId(Long accessLevelId) {
        this.accessLevelId = accessLevelId;
    }


    /**
     * Получить порядок доступного канала в зависимости от уровня
     * @return Порядок доступного канала в зависимости от уровня
     */
    public Integer getAccessLevelSortOrder() {
        return accessLevelSortOrder;
    }

    /**
     * Установить порядок канала
     * @param accessLevelSortOrder Порядок доступного канала в зависимости от уровня
     */
    public void setAccessLevelSortOrder(Integer accessLevelSortOrder) {
        this.accessLevelSortOrder = accessLevelSortOrder;
    }

    /**
     * Получить номер канала, присвоенный пользователем.
     * @return Номер канала, присвоенный пользователем
     */
    public Integer getNum() {
        return num;
    }
    /**
     * Установить номер канала
     * @param num Номер канала
     */
    public void setNum(Integer num) {
        this.num = num;
    }

    /**
     * Получить пропорцию
     * @return 169 или 43
     */
    public Integer getStreamAspectRatio() {
        return streamAspectRatio;
    }

    /**
     * Установить пропорцию
     * @param streamAspectRatio Пропорция 169 или 43
     */
    public void setStreamAspectRatio(Integer streamAspectRatio) {
        this.streamAspectRatio = streamAspectRatio;
    }

    /**
     * Получить коэффициент масштабирования
     * @return Коэффициент масштабирования
     */
    public Double getZoomRatio() {
        return zoomRatio;
    }

    /**
     * Установить коэффициент масштабирования
     * @param zoomRatio Коэффициент масштабирования
     */
    public void setZoomRatio(Double zoomRatio) {
        this.zoomRatio = zoomRatio;
    }

    /**
     * Получить ссылку на видео
     * @return Ссылка на видео
     */

    public String getUrl() {
        return url;
    }

    /**
     * Установить ссылку на видео
     * @param url Ссылка на видео
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Получить ссылку на DVR видео
     * @return ссылка на DVR видео
     */
    public String getDvrUrl() {
        return dvrUrl;
    }

    /**
     * Установить ссылку на DVR видео
     * @param dvrUrl Ссылка на DVR видео
     */
    public void setDvrUrl(String dvrUrl) {
        this.dvrUrl = dvrUrl;
    }

    /**
     * Получить ссылка на постер канала
     * @return Ссылка на постер канала
     */
    public String getPoster() {
        return poster;
    }

    /**
     * Установить ссылка на постер канала
     * @param poster Ссылка на постер канала
     */
    public void setPoster(String poster) {
        this.poster = poster;
    }

    /**
     * Получить NPVRChannelID
     * @return NPVRChannelID
     */
    public String getnPVRChannelID() {
        return nPVRChannelID;
    }

    /**
     * Установить NPVRChannelID
     * @param nPVRChannelID NPVRChannelID
     */
    public void setnPVRChannelID(String nPVRChannelID) {
        this.nPVRChannelID = nPVRChannelID;
    }

    /**
     * Получить признак активности канала
     * @return True - если канал активен, иначе False
     * @see Channel#setActive(Boolean)
     */
    public Boolean getActive() {
        return isActive;
    }

    /**
     * Установить признак активности канала
     * @param active True - если канал активен, иначе False
     * @see Channel#getActive()
     */
    public void setActive(Boolean active) {
        isActive = active;
    }

    /**
     * Получить список пакетов
     * @return Список пакетов
     */
    public List<Long> getPackages() {
        return packages;
    }
    /**
     * Установить список пакетов
     * @param packages Список пакетов
     */
    public void setPackages(List<Long> packages) {
        this.packages = packages;
    }

    /**
     * Получить DRM канала
     * @return DRM канала
     */
    public String getDrmType() {
        return drmType;
    }
    /**
     * Установить DRM канала
     * @param drmType DRM канала
     */
    public void setDrmType(String drmType) {
        this.drmType = drmType;
    }

    /**
     * Получить DRM DVR канала
     * @return DRM DVR канала
     */
    public String getDvrDrmType() {
        return dvrDrmType;
    }
    /**
     * Установить DRM DVR канала
     * @param dvrDrmType DRM DVR канала
     */
    public void setDvrDrmType(String dvrDrmType) {
        this.dvrDrmType = dvrDrmType;
    }

    /**
     * Установить id DRM
     * @param drmId Id DRM
     */
    public void setDrmId(Long drmId) { this.drmId = drmId; }
    /**
     * Получить id DRM
     * @return id DRM
     */
    public Long getDrmId() { return this.drmId; }
    /**
     * Установить id DVR DRM
     * @param dvrDrmId id DVR DRM
     */
    public void setDvrDrmId(Long dvrDrmId) { this.dvrDrmId = dvrDrmId; }
    /**
     * Получить id DVR DRM
     * @return id DVR DRM
     */
    public Long getDvrDrmId() { return this.dvrDrmId; }
    /**
     * Получить subject канала
     * @return subject канала
     */
    public List<Long> getSubjects() {
        return subjects;
    }
    /**
     * Установить subject канала
     * @param subjects subject канала
     */
    public void setSubjects(List<Long> subjects) {
        this.subjects = subjects;
    }
    /**
     * Получить NPVR пакеты
     * @return NPVR пакеты
     */
    public List<Long> getNpvrpackages() {
        return npvrpackages;
    }
    /**
     * Установить NPVR пакеты
     * @param npvrpackages NPVR пакеты
     */
    public void setNpvrpackages(List<Long> npvrpackages) {
        this.npvrpackages = npvrpackages;
    }
    /**
     * Получить TSTV пакеты
     * @return TSTV пакеты
     */
    public List<Long> getTstvpackages() {
        return tstvpackages;
    }
    /**
     * Установить TSTV пакеты
     * @param tstvpackages TSTV пакеты
     */
    public void setTstvpackages(List<Long> tstvpackages) {
        this.tstvpackages = tstvpackages;
    }
    /**
     * Получить Pauselive пакеты
     * @return Pauselive пакеты
     */
    public List<Long> getPauselivePackages() {
        return pauselivePackages;
    }
    /**
     * Установить Pauselive пакеты
     * @param pauselivePackages Pauselive пакеты
     */
    public void setPauselivePackages(List<Long> pauselivePackages) {
        this.pauselivePackages = pauselivePackages;
    }
    /**
     * Получить TSTV признак
     * @return TSTV признак
     */
    public Boolean getTstvActive() {
        return tstvActive;
    }
    /**
     * Установить TSTV признак
     * @param tstvActive TSTV признак
     */
    public void setTstvActive(Boolean tstvActive) {
        this.tstvActive = tstvActive;
    }
    /**
     * Получить Pauselive признак
     * @return Pauselive признак
     */
    public Boolean getPauseliveActive() {
        return pauseliveActive;
    }
    /**
     * Установить Pauselive признак
     * @param pauseliveActive Pauselive признак
     */
    public void setPauseliveActive(Boolean pauseliveActive) {
        this.pauseliveActive = pauseliveActive;
    }
    /**
     * Получить NPVR признак
     * @return NPVR признак
     */
    public Boolean getNpvrActive() {
        return npvrActive;
    }
    /**
     * Установить NPVR признак
     * @param npvrActive NPVR признак
     */
    public void setNpvrActive(Boolean npvrActive) {
        this.npvrActive = npvrActive;
    }
    /**
     * Получить DRM-токены канала
     * @return DRM-токены канала
     */
    public List<DRMToken> getDrmTokens() {
        return drmTokens;
    }

    /**
     * Установить DRM-токены канала
     * @param drmTokens DRM-токены канала
     */
    public void setDrmTokens(List<DRMToken> drmTokens) {
        this.drmTokens = drmTokens;
    }

    /**
     * Признак возможности пропуска рекламы
     * @return Признак возможности пропуска рекламы
     */
    public Boolean isNonSkipAdv() {
        return nonSkipAdv;
    }

    /**
     * Установить признак возможности пропуска рекламы
     * @param nonSkipAdv Признак возможности пропуска рекламы
     */
    public void setNonSkipAdv(Boolean nonSkipAdv) {
        this.nonSkipAdv = nonSkipAdv;
    }

    /**
     * Количество секунд, через которое можно пропустить рекламу
     * @return Количество секунд, через которое можно пропустить рекламу
     */
    public int getSkipAdvSecTimeout() {
        return skipAdvSecTimeout;
    }

    /**
     * Установить количество секунд, через которое можно пропустить рекламу
     * @param skipAdvSecTimeout секунд, через которое можно пропустить рекламу
     */
    public void setSkipAdvSecTimeout(int skipAdvSecTimeout) {
        this.skipAdvSecTimeout = skipAdvSecTimeout;
    }

    /**
     * Продолжительность TSTV
     * @return Продолжительность TSTV
     */
    public int getTstvDuration() {
        return tstvDuration;
    }

    /**
     * Установить продолжительность TSTV
     * @param tstvDuration Продолжительность TSTV
     */
    public void setTstvDuration(int tstvDuration) {
        this.tstvDuration = tstvDuration;
    }

    /**
     * Продолжительность NPVR
     * @return Продолжительность NPVR
     */
    public int getNpvrDuration() {
        return npvrDuration;
    }

    /**
     * Установить продолжительность NPVR
     * @param npvrDuration Продолжительность NPVR
     */
    public void setNpvrDuration(int npvrDuration) {
        this.npvrDuration = npvrDuration;
    }

    /**
     * Установить час и минуту начала запрета просмотра
     * @param startBanTime Час и минута начала запрета просмотра
     */
    public void setStartBanTime(long startBanTime) {
        this.startBanTime = startBanTime;
    }

    /**
     * Установить час и минуту конца запрета просмотра
     * @param endBanTime Час и минута конца запрета просмотра
     */
    public void setEndBanTime(long endBanTime) {
        this.endBanTime = endBanTime;
    }

    /**
     * Получить час и минуту начала запрета просмотра
     * @return Час и минута начала запрета просмотра
     */
    public long getStartBanTime() {
        return startBanTime;
    }

    /**
     * Получить час и минуту конца запрета просмотра
     * @return Час и минута конца запрета просмотра
     */
    public long getEndBanTime() {
        return endBanTime;
    }

    /**
     * Получить признак разрешения NPVR для текущих передач
     * @return True - если разрешено. Иначе False
     */
    public boolean getAllowCurrentNpvr() {
        return allowCurrentNpvr;
    }

    /**
     * Получить признак разрешения NPVR для прошедших передач
     * @return True - если разрешено. Иначе False
     */
    public boolean getAllowPastNpvr() {
        return allowPastNpvr;
    }

    /**
     * Установить признак разрешения NPVR для текущих передач
     * @param allowCurrentNpvr True - если разрешено. Иначе False
     */
    public void setAllowCurrentNpvr(boolean allowCurrentNpvr) {
        this.allowCurrentNpvr = allowCurrentNpvr;
    }

    /**
     * Установить признак разрешения NPVR для прошедших передач
     * @param allowPastNpvr True - если разрешено. Иначе False
     */
    public void setAllowPastNpvr(boolean allowPastNpvr) {
        this.allowPastNpvr = allowPastNpvr;
    }

    /**
     * Channels are equal when their ids are equal, or when both ids are null; all other fields are
     * ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Channel profile = (Channel) o;

        return id != null ? id.equals(profile.id) : profile.id == null;
    }

    /**
     * Tells whether a program that started at startTime, in epoch milliseconds, can still be
     * played back from the TSTV archive.
     */
    public boolean isTstvStillRecordingOnServer(long startTime) {

        // With a duration of -1, every start time counts as still recorded.
        if (tstvDuration == -1)
            return true;

        // getTimeInMillis is epoch milliseconds, so the time zone of the Calendar does not change
        // the result.
        Calendar utcNow = Calendar.getInstance();
        // The 1000L makes the product a long, so large durations do not overflow int. For example,
        // with tstvDuration 3600 only programs that started within the last hour qualify.
        return startTime >= (utcNow.getTimeInMillis() - (tstvDuration * 1000L));
    }

    /**
     * Same window check as for TSTV, but based on npvrDuration.
     */
    public boolean isNpvrStillRecordingOnServer(long startTime) {

        // Here -1 has the opposite effect: no start time counts as recorded.
        if (npvrDuration == -1)
            return false;

        Calendar utcNow = Calendar.getInstance();
        // For example, with npvrDuration 86400 the program must have started within the last 24
        // hours.
        return startTime >= (utcNow.getTimeInMillis() - (npvrDuration * 1000L));
    }

    /**
     * Hashes on the id only, to match equals.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Channel{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", logo='" + logo + '\'' +
                ", accessLevelId=" + accessLevelId +
                ", num=" + num +
                ", sortOrder =" + sortOrder +
                ", streamAspectRatio=" + streamAspectRatio +
                ", zoomRatio=" + zoomRatio +
                ", url='" + url + '\'' +
                ", dvrUrl='" + dvrUrl + '\'' +
                ", poster='" + poster + '\'' +
                ", nPVRChannelID='" + nPVRChannelID + '\'' +
                ", isActive=" + isActive +
                ", packages=" + packages +
                ", npvrpackages=" + npvrpackages +
                ", tstvpackages=" + tstvpackages +
                ", drmType='" + drmType + '\'' +
                ", dvrDrmType='" + dvrDrmType + '\'' +
                ", subjects=" + subjects +
                ", tstvActive=" + tstvActive +
                ", pauseliveActive=" + pauseliveActive +
                ", npvrActive=" + npvrActive +
                ", drmTokens=" + drmTokens +
                ", nonSkipAdv=" + nonSkipAdv +
                ", skipAdvSecTimeout=" + skipAdvSecTimeout +
                '}';
    }
}
