package tv.caldalin.android.lime.mobile.loaders.async.base;

import android.content.Context;

/**
 * Loader whose background load always yields null, so it delivers no data and records no
 * exception.
 */
public class EmptyLoader <T> extends BaseAsyncTaskLoader<T> {

    public EmptyLoader(Context context) {
        super(context);
    }

    /**
     * Наследники могут реализовав этот метод сделать запрос к сети, БД и т.д. для получения данных
     *
     * @return Данные
     * @throws Exception
     */
    @Override
    public T loadInBackgroundCustom() throws Exception {
        return null;
    }
}
