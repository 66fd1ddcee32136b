package tv.caldalin.android.lime.mobile.billing.zala;

/**
 *  Класс содержит в себе 
 *  данные для совершения покупки услуги
 */
public class SubscribeServiceWebAction {

	/**
	 * Values for the action field; CONFIRM is sent as "finish".
	 */
	public static final String PREPARE = "prepare";
	public static final String CONFIRM = "finish";
	public static final String CANCEL  = "cancel";
	
	/**
	 *  Уникальный идентификатор услуги, которую хочу
	 *  оформить или отключить
	 */
	public long serviceId; 
	
	/**
	 *  Параметр subscribe_opt_id, указывает на конкретный оффер продажи услуги
	 */
	public int subscribeOptionId;
	
	public String action;
	
	/**
	 * Идентификатор платежа
	 */
	public String payload;
	
	/**
	 * Действительно ли пользователь хочет подписаться (или отписаться = отменить)
	 */
	public boolean isSubscribe;
	
	public boolean notifyOss;
	
	/**
	 * На сколько дней оформлять услугу
	 */
	public int daysCount = 30;
	
	/**
	 * Used for prepare/confirm/cancel steps; serviceId and subscribeOptionId stay at 0 with this
	 * constructor.
	 */
	public SubscribeServiceWebAction(String payload, String action, boolean isSubscribe, boolean notifyOss, int daysCount){
		this.payload = payload;
		this.action = action;
		this.isSubscribe = isSubscribe;
		this.notifyOss = notifyOss;
		this.daysCount = daysCount;
	}
	
	/**
	 * Leaves action and payload null and keeps the default of 30 days.
	 */
	public SubscribeServiceWebAction(long serviceId, int subscribeOptionId){
		this.serviceId = serviceId;
		this.subscribeOptionId = subscribeOptionId;
	}
	
}
