package tv.caldalin.android.lime.mobile.utils;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Вспомогательный класс для отображения Snackbar сообщений
 */
public abstract class SnackbarUtils
{
	/**
	 * Корневой layout, которые используется при показе Snackbar сообщений
	 */
	private static View mLayout = null;
	/**
	 * Holds the last action Snackbar so that dismissCurrentAction can hide it. Each new action
	 * replaces the one held before.
	 */
	private static Snackbar curSnackAction = null;

	/**
	 * Метод для инициализации корневого layout контейнера, при помощи которого будет осуществляться
	 * вывод Snackbar сообщений.
	 */
	public static void initLayout(View layout)
	{
		mLayout = layout;
	}
	
	/**
	 * Метод для сброса корневого layout контейнера.
	 */
	public static void destroyLayout()
	{
		mLayout = null;
	}

	/**
	 * Метод для отображения Action Toast сообщения
	 * @param messageId
	 * @param actionTitleId
	 * @param onClickListener
	 */
	public static void showAction(int messageId, int actionTitleId, View.OnClickListener onClickListener) {
		// Shows nothing until initLayout has been called, and shows nothing again after
		// destroyLayout.
		if (checkLayout()) {
			showAction(mLayout, messageId, actionTitleId, onClickListener);
		}
	}
	
	/**
	 * Метод для отображения Action Toast сообщения
	 * @param message
	 * @param actionTitleId
	 * @param onClickListener
	 */
	public static void showAction(String message, int actionTitleId, View.OnClickListener onClickListener) {
		if (checkLayout()) {
			showAction(mLayout, message, actionTitleId, onClickListener);
		}
	}

	/**
	 * Метод для отображения Short Toast сообщения
	 * @param messageId
	 */
	public static void showShort(int messageId) {
		if (checkLayout()) {
			showShort(mLayout, messageId);
		}
	}

	/**
	 * Метод для отображения Short Toast сообщения
	 * @param message
	 */
	public static void showShort(String message) {
		if (checkLayout()) {
			showShort(mLayout, message);
		}
	}

	/**
	 * Метод для отображения Long Toast сообщения
	 * @param messageId
	 */
	public static void showLong(int messageId) {
		if (checkLayout()) {
			showLong(mLayout, messageId);
		}
	}

	/**
	 * Метод для отображения Long Toast сообщения
	 * @param message
	 */
	public static void showLong(String message) {
		if (checkLayout()) {
			showLong(mLayout, message);
		}
	}
	
	/**
	 * Метод для отображения Action Toast сообщения
	 * @param layout
	 * @param messageId
	 * @param actionTitleId
	 * @param onClickListener
	 */
	public static void showAction(View layout, int messageId, int actionTitleId, View.OnClickListener onClickListener)
	{
		// LENGTH_INDEFINITE keeps the message on screen until the action is used or
		// dismissCurrentAction is called.
		curSnackAction = Snackbar.make(layout, messageId, Snackbar.LENGTH_INDEFINITE);
		curSnackAction.setAction(actionTitleId, onClickListener);
		curSnackAction.show();
	}
	
	/**
	 * Метод для отображения Action Toast сообщения
	 * @param layout
	 * @param message
	 * @param actionTitleId
	 * @param onClickListener
	 */	
	public static void showAction(View layout, String message, int actionTitleId, View.OnClickListener onClickListener)
	{
		curSnackAction = Snackbar.make(layout, message, Snackbar.LENGTH_INDEFINITE);
		curSnackAction.setAction(actionTitleId, onClickListener);
		curSnackAction.show();
	}

	/**
	 * Метод для скрытия текущего Action сообщения, если оно отображается
	 */
	public static void dismissCurrentAction()
	{
		// A Snackbar that has already been hidden is left alone.
		if (curSnackAction != null && curSnackAction.isShown())
		{
			curSnackAction.dismiss();
		}
	}
	
	/**
	 * Метод для отображения Short Toast сообщения
	 *
	 * @param layout
	 * @param messageId
	 */
	public static void showShort(View layout, int messageId)
	{
		Snackbar.make(layout, messageId, Snackbar.LENGTH_SHORT).show();
	}

	/**
	 * Метод для отображения Long Toast сообщения
	 *
	 * @param layout
	 * @param messageId
	 */
	public static void showLong(View layout, int messageId)
	{
		Snackbar.make(layout, messageId, Snackbar.LENGTH_LONG).show();
	}

	/**
	 * Метод для отображения Short Toast сообщения в view-контейнере
	 *
	 * @param layout
	 * @param message
	 */
	public static void showShort(View layout, String message)
	{
		Snackbar.make(layout, message, Snackbar.LENGTH_SHORT).show();
	}

	/**
	 * Метод для отображения Long Toast сообщения в view-контейнере
	 *
	 * @param layout
	 * @param message
	 */
	public static void showLong(View layout, String message)
	{
		Snackbar.make(layout, message, Snackbar.LENGTH_LONG).show();
	}

	/**
	 * Метод для проверки инициализации контейнера для отображения Snackbar, который должен быть
	 * предварительно инициализирован с помощью метода {@link #initLayout(View)}
	 */
	private static boolean checkLayout()
	{
		if (mLayout == null) return false;
		return true;
	}
}
