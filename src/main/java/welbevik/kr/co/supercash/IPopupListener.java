/*
 * Callbacks a popup view uses to report back presses, clicks, ad clicks and cash-save results to
 * its host.
 */
package welbevik.kr.co.supercash;

public interface IPopupListener {
	public void onPopupBackpress(Class<?>origin);
	public void onPopupClick(Class<?> origin, int code);
	public void onPopupADClick(Class<?> origin, String adType, String adMove);
	public void onPopupSaveCashHistory(Class<?> origin, boolean isSuccess, String title, String msg);
}
