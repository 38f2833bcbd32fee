// Stand-in for the SMS verification SDK's event callback.
package cn.smssdk;

public abstract class EventHandler {

	public abstract void afterEvent(int event, int result, Object data);
}
