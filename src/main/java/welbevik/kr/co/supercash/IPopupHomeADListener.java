package welbevik.kr.co.supercash;

/**
 * A tap on an ad page of the home popup (PopupADPagerAdapter): the ad's idx, mv_type and move.
 */
public interface IPopupHomeADListener {

    void onPopupHomeADClick(String adIdx, String adType, String adMove);
}
