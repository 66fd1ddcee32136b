package tv.caldalin.android.sdk.sdp.notifications;

/**
 * Интерфейс, который должен реализовать приложение-клиент для обработки нотификаций. В этом интерфейсе метод {@link NotificationHandler#handleResponse(String)} используется для обработки данных получаемых от сервера во время исполнения приложения.
 */


public interface NotificationHandler<T> {
    /**
     * Called with the raw server response text; the handler decides what T is built from it.
     */
    T handleResponse(final String response);
}
