package tv.caldalin.android.sdk.sdp.objects;

import java.util.List;

/**
 * Вспомогательный объект класса {@link VodTrailerModifyInfo} содержащий информацию о трейлерах и рекламе, появляющихся перед воспроизведением фильма, или на паузе/стопе во время просмотра фильма.
 * @see VodTrailerModifyInfo
 */
public class Asset {
    Long id;
    String name;
    Integer duration;
    Integer assetType;
    Boolean isCrypted;
    Transport transport;
    List<Long> locations;

    /** Идентификатор ассета
     * @return Идентификатор ассета.
     */
    public Long getId() {
        return id;
    }
    /**
     * Установить идентификатор ассета
     * @param id Идентификатор ассета.
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Получить название ассета
     * @return Получить название ассета
     */
    public String getName() {
        return name;
    }

    /**
     * Установить название ассета.
     * @param name Название ассета.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Получить продолжительность ассета (если является фильмом) в секундах.
     * @return Продолжительность ассета (если является фильмом) в секундах.
     */
    public Integer getDuration() {
        return duration;
    }

    /**
     * Установить продолжительность ассета (если является фильмом) в секундах
     * @param duration Продолжительность ассета (если является фильмом) в секундах
     */
    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    /**
     * Получить тип ассета.
     * @return Тип ассета, 0 - CONTENT, 1 - TRAILER, 2 - ADVERTISING
     */
    public Integer getAssetType() {
        return assetType;
    }

    /**
     * Установить тип ассета.
     * @param assetType Тип ассета, 0 - CONTENT, 1 - TRAILER, 2 - ADVERTISING
     */
    public void setAssetType(Integer assetType) {
        this.assetType = assetType;
    }

    /**
     * Является ли ассет зашифрованным
     * @return Является ли ассет зашифрованным
     */
    public Boolean getCrypted() {
        return isCrypted;
    }
    /**
     * Установить шифрован ли ассет
     * @param crypted Является ли ассет зашифрованным
     */
    public void setCrypted(Boolean crypted) {
        isCrypted = crypted;
    }

    /**
     * Получить транспорт
     * @return Транспорт
     */
    public Transport getTransport() {
        return transport;
    }

    /**
     * Установить транспорт
     * @param transport Транспорт
     */
    public void setTransport(Transport transport) {
        this.transport = transport;
    }

    /**
     * Получить список CDN идентификаторов
     * @return Получить список CDN идентификаторов
     */
    public List<Long> getLocations() {
        return locations;
    }

    /**
     * Установить список CDN идентификаторов
     * @param locations Список CDN идентификаторов
     */
    public void setLocations(List<Long> locations) {
        this.locations = locations;
    }

    /**
     * Two assets are equal only when every field matches, with null equal only to null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Asset asset = (Asset) o;

        if (assetType != null ? !assetType.equals(asset.assetType) : asset.assetType != null)
            return false;
        if (duration != null ? !duration.equals(asset.duration) : asset.duration != null)
            return false;
        if (id != null ? !id.equals(asset.id) : asset.id != null) return false;
        if (isCrypted != null ? !isCrypted.equals(asset.isCrypted) : asset.isCrypted != null)
            return false;
        // Locations are compared as lists, so the same ids in another order are not equal.
        if (locations != null ? !locations.equals(asset.locations) : asset.locations != null)
            return false;
        if (name != null ? !name.equals(asset.name) : asset.name != null) return false;

        // Transport is compared by identity, not with equals.
        return transport == asset.transport;

    }

    /**
     * Uses the same fields as equals, so equal assets always get equal hash codes.
     */
    @Override
    public int hashCode() {
        // Each null field adds 0, and each step multiplies by 31 before adding the next field.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (duration != null ? duration.hashCode() : 0);
        result = 31 * result + (assetType != null ? assetType.hashCode() : 0);
        result = 31 * result + (isCrypted != null ? isCrypted.hashCode() : 0);
        result = 31 * result + (transport != null ? transport.hashCode() : 0);
        result = 31 * result + (locations != null ? locations.hashCode() : 0);
        return result;
    }
}
