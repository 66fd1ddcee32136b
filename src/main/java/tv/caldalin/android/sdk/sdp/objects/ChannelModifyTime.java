package tv.caldalin.android.sdk.sdp.objects;

/**
 * Класс с информацией о времени обновления канала
 */
public class ChannelModifyTime {

    Long id;
    Long time;
    Boolean isEpgUpdate;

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
     * Получить время обновления канала
     * @return Время обновления канала
     */
    public Long getTime() {
        return time;
    }

    /**
     * Установить время обновления канала
     * @param time Время обновления канала
     */
    public void setTime(Long time) {
        this.time = time;
    }

    /**
     * The field is unboxed here, so calling this before any value is set throws
     * NullPointerException.
     */
    public boolean isEpgUpdate() {
        return isEpgUpdate;
    }

    public void setEpgUpdate(boolean epgUpdate) {
        isEpgUpdate = epgUpdate;
    }

    /**
     * Equality uses the channel id only, so two times for the same channel count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChannelModifyTime profile = (ChannelModifyTime) o;

        return id != null ? id.equals(profile.id) : profile.id == null;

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
        return "Profile{" +
                "id=" + id +
                ", time=" + time +
                ", isEpgUpdate=" + isEpgUpdate +
                '}';
    }
}
