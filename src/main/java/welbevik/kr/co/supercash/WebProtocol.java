/*
 * Holds the integer request codes and string result codes the app uses for its server calls, plus
 * static helpers that assemble page URLs from string resources. Each URL helper reads
 * SuperApplication.getInstance().APP_REAL on every call. When it equals 1 the helper starts from a
 * host resource, otherwise from app_title_url, then appends one page-path resource and returns the
 * plain concatenation. The helpers keep no state of their own, so a change to APP_REAL affects the
 * next URL built.
 */
package welbevik.kr.co.supercash;

import android.content.Context;

/**
 * A holder of static constants and static methods only; nothing in it needs an instance.
 */
public class WebProtocol {
    //request
    public static final int REQUEST_CODE_NONE                       = 10000;
    public static final int REQUEST_CODE_MEMBER_LOGIN               = 10001;
    public static final int REQUEST_CODE_MEMBER_JOIN                = 10002;
    public static final int REQUEST_CODE_MEMBER_JOIN_IDCHECK        = 10003;
    public static final int REQUEST_CODE_MEMBER_JOIN_NICKCHECK      = 10004;
    public static final int REQUEST_CODE_MEMBER_JOIN_DETAIL         = 10005;
    public static final int REQUEST_CODE_MEMBER_JOIN_FINDACCOUNT    = 10006;
    public static final int REQUEST_CODE_MEMBER_INFO_CASH           = 10007;
    public static final int REQUEST_CODE_MEMBER_INFO_DETAIL_CASH    = 10008;
    public static final int REQUEST_CODE_MEMBER_CONTRACT            = 10009;
    public static final int REQUEST_CODE_MEMBER_ALARM_STATE         = 10010;
    public static final int REQUEST_CODE_MEMBER_WITHDRAW            = 10011;
    public static final int REQUEST_CODE_MEMBER_INVITE_FRIEND       = 10012;
    public static final int REQUEST_CODE_MEMBER_CHANGE_PW           = 10013;
    public static final int REQUEST_CODE_MEMBER_INFO_DETAIL         = 10014;
    public static final int REQUEST_CODE_MEMBER_MODIFY_DETAIL       = 10015;
    public static final int REQUEST_CODE_MEMBER_CASH_LIST           = 10016;
    public static final int REQUEST_CODE_MEMBER_CHECK_PHONE         = 10017;

    /**
     * The second block starts at 10110 rather than 10100 and runs to 10116.
     */
    public static final int REQUEST_CODE_SUPERCLICK_STATUS          = 10110;
    public static final int REQUEST_CODE_SUPERCLICK_JOIN            = 10111;
    public static final int REQUEST_CODE_SUPERCLICK_FCFS            = 10112;
    public static final int REQUEST_CODE_SUPERCLICK_FCFS_RESULT     = 10113;
    public static final int REQUEST_CODE_SUPERCLICK_FCFS_LIST       = 10114;
    public static final int REQUEST_CODE_SUPERCLICK_PART_COUNT      = 10115;
    public static final int REQUEST_CODE_SUPERCLICK_CASH_INFO       = 10116;


    /**
     * The list and select codes share the 102xx range with the game list (10203) and the popup
     * codes (10217 to 10219), so new codes in this range must avoid all five values.
     */
    public static final int REQUEST_CODE_PICKBOARD_LIST             = 10201;
    public static final int REQUEST_CODE_PICKBOARD_SELECT           = 10202;

    public static final int REQUEST_CODE_GAME_LIST                  = 10203;

    public static final int REQUEST_CODE_POPUP_INFO                 = 10217;
    public static final int REQUEST_CODE_POPUP_SUPERBALL            = 10218;
    public static final int REQUEST_CODE_POPUP_CHECK                = 10219;

    /**
     * The event block runs from 10319 to 10333 without gaps; the STATE/FINISH constants come in
     * consecutive pairs, for example 10326 and 10327.
     */
    public static final int REQUEST_CODE_EVENT_LIST                 = 10319;
    public static final int REQUEST_CODE_EVENT_DETAIL               = 10320;
    public static final int REQUEST_CODE_EVENT_SAVE                 = 10321;
    public static final int REQUEST_CODE_EVENT_INSTALL              = 10322;
    public static final int REQUEST_CODE_EVENT_BLOG_STATUS          = 10323;
    public static final int REQUEST_CODE_EVENT_BLOG_SUMMIT          = 10324;
    public static final int REQUEST_CODE_EVENT_GOOGLE_REVIEW        = 10325;
    public static final int REQUEST_CODE_EVENT_POST_KAKAOSTORY_STATE= 10326;
    public static final int REQUEST_CODE_EVENT_POST_KAKAOSTORY_FINISH=10327;
    public static final int REQUEST_CODE_EVENT_POST_FACEBOOK_STATE  = 10328;
    public static final int REQUEST_CODE_EVENT_POST_FACEBOOK_FINISH = 10329;
    public static final int REQUEST_CODE_EVENT_POST_TWITTER_STATE   = 10330;
    public static final int REQUEST_CODE_EVENT_POST_TWITTER_FINISH  = 10331;
    public static final int REQUEST_CODE_EVENT_REVIEW               = 10332;
    public static final int REQUEST_CODE_EVENT_REVIEW_JOIN          = 10333;

    /**
     * Exchange codes begin at the round value 10400, unlike the blocks above.
     */
    public static final int REQUEST_CODE_EXCHANGE_STATE             = 10400;
    public static final int REQUEST_CODE_EXCHANGE_REQUEST           = 10401;

    /**
     * Store codes run from 10500 to 10508.
     */
    public static final int REQUEST_CODE_STORE_ATTEND               = 10500;
    public static final int REQUEST_CODE_STORE_PURCHASED            = 10501;
    public static final int REQUEST_CODE_STORE_BRAND                = 10502;
    public static final int REQUEST_CODE_STORE_GOODS                = 10503;
    public static final int REQUEST_CODE_STORE_GOODS_DETAIL         = 10504;
    public static final int REQUEST_CODE_STORE_GOODS_PURCHASE       = 10505;
    public static final int REQUEST_CODE_STORE_GOODS_PURCHASE_CHECK = 10506;
    public static final int REQUEST_CODE_STORE_GOODS_BOX            = 10507;
    public static final int REQUEST_CODE_STORE_GOODS_BOX_DETAIL     = 10508;

    /**
     * These save codes run from 10601 to 10609. The three TRY codes (10604 to 10606) precede the
     * three DONE codes (10607 to 10609) in the same order of suffixes.
     */
    public static final int REQUEST_CODE_SAVE_BANNER                = 10601;
    public static final int REQUEST_CODE_SAVE_ORDER                 = 10602;
    public static final int REQUEST_CODE_SAVE_LIST                  = 10603;
    public static final int REQUEST_CODE_SAVE_TRY_INNOCASH          = 10604;
    public static final int REQUEST_CODE_SAVE_TRY_IGA               = 10605;
    public static final int REQUEST_CODE_SAVE_TRY_NAS               = 10606;
    public static final int REQUEST_CODE_SAVE_DONE_INNOCASH         = 10607;
    public static final int REQUEST_CODE_SAVE_DONE_IGA              = 10608;
    public static final int REQUEST_CODE_SAVE_DONE_NAS              = 10609;

    /**
     * A separate save block at 10700 to 10703; a new code placed after 10609 must stay below 10700
     * to avoid colliding with it.
     */
    public static final int REQUEST_CODE_SAVE_REQ                   = 10700;
    public static final int REQUEST_CODE_SAVE_TRY_TABROAD           = 10701;
    public static final int REQUEST_CODE_SAVE_PACKAGE_TABROAD       = 10702;
    public static final int REQUEST_CODE_SAVE_DONE_TABROAD          = 10703;

    /**
     * App-level codes sit at 9000 to 9005, below every feature block, so they can never clash with
     * the 10000+ ranges.
     */
    public static final int REQUEST_CODE_APP_VERSION                = 9000;
    public static final int REQUEST_CODE_APP_INTRO                  = 9001;
    public static final int REQUEST_CODE_GCM_ID                     = 9002;
    public static final int REQUEST_CODE_TOP_ALARM                  = 9003;
    public static final int REQUEST_CODE_BANNER                     = 9004;
    public static final int REQUEST_CODE_BAN                        = 9005;

    //status
    public static final String RETURN_CODE_SUCCESS                      = "S000";

    /**
     * Result codes are Strings made of one letter and three digits, each constant's name ending in
     * its own value. Code that checks a response against them should use equals, because ==
     * compares references and can fail for a String parsed at run time.
     */
    public static final String RETURN_CODE_M001                         = "M001";
    public static final String RETURN_CODE_M002                         = "M002";
    public static final String RETURN_CODE_M003                         = "M003";

    public static final String RETURN_CODE_M004                         = "M004";
    public static final String RETURN_CODE_M005                         = "M005";
    public static final String RETURN_CODE_M006                         = "M006";
    public static final String RETURN_CODE_M007                         = "M007";
    public static final String RETURN_CODE_M008                         = "M008";

    /**
     * M999 stands apart from the run M001 to M008.
     */
    public static final String RETURN_CODE_M999                         = "M999";

    /**
     * The J series is not contiguous; J003 to J006 have no constant here.
     */
    public static final String RETURN_CODE_J001                         = "J001";
    public static final String RETURN_CODE_J002                         = "J002";
    public static final String RETURN_CODE_J007                         = "J007";

    /**
     * Only APP_REAL exactly equal to 1 selects app_host; any other value, including 0 or 2,
     * selects app_title_url. The two parts are joined with no separator, so any slash must already
     * be in the resources. For example, host "h/" plus page "p" yields "h/p", while host "h" plus
     * page "p" yields "hp".
     */
    public static String getTitleUrl(Context context){
        SuperApplication myApplication = SuperApplication.getInstance();
        String title = "";
        if(myApplication.APP_REAL == 1){
            title+=context.getResources().getString(R.string.app_host);
        }else{
            title+=context.getResources().getString(R.string.app_title_url);
        }
        title+=context.getResources().getString(R.string.app_page_title);
        return title;
    }

    /**
     * Same host choice as getTitleUrl, followed by app_page_join.
     */
    public static String getJoinUrl(Context context){
        SuperApplication myApplication = SuperApplication.getInstance();
        String join = "";
        if(myApplication.APP_REAL == 1){
            join+=context.getResources().getString(R.string.app_host);
        }else{
            join+=context.getResources().getString(R.string.app_title_url);
        }
        join+=context.getResources().getString(R.string.app_page_join);
        return join;
    }

    /**
     * Same host choice, followed by app_page_member.
     */
    public static String getMemberUrl(Context context){
        SuperApplication myApplication = SuperApplication.getInstance();
        String member = "";
        if(myApplication.APP_REAL == 1){
            member+=context.getResources().getString(R.string.app_host);
        }else{
            member+=context.getResources().getString(R.string.app_title_url);
        }
        member+=context.getResources().getString(R.string.app_page_member);
        return member;
    }

    /**
     * Same host choice, followed by app_page_exchange.
     */
    public static String getExchangeUrl(Context context){
        SuperApplication myApplication = SuperApplication.getInstance();
        String ex = "";
        if(myApplication.APP_REAL == 1){
            ex+=context.getResources().getString(R.string.app_host);
        }else{
            ex+=context.getResources().getString(R.string.app_title_url);
        }
        ex+=context.getResources().getString(R.string.app_page_exchange);
        return ex;
    }

    /**
     * Same host choice, followed by app_page_superclick.
     */
    public static String getSuperClickUrl(Context context){
        SuperApplication myApplication = SuperApplication.getInstance();
        String sc = "";
        if(myApplication.APP_REAL == 1){
            sc+=context.getResources().getString(R.string.app_host);
        }else{
            sc+=context.getResources().getString(R.string.app_title_url);
        }
        sc+=context.getResources().getString(R.string.app_page_superclick);
        return sc;
    }

    /**
     * Same host choice, followed by app_page_popup.
     */
    public static String getPopupUrl(Context context){
        SuperApplication myApplication = SuperApplication.getInstance();
        String popup= "";
        if(myApplication.APP_REAL == 1){
            popup+=context.getResources().getString(R.string.app_host);
        }else{
            popup+=context.getResources().getString(R.string.app_title_url);
        }
        popup+=context.getResources().getString(R.string.app_page_popup);
        return popup;
    }

    /**
     * Same host choice, followed by app_page_event. getEventWeb2Url below appends the same page
     * resource.
     */
    public static String getEventUrl(Context context){
        SuperApplication myApplication = SuperApplication.getInstance();
        String event = "";
        if(myApplication.APP_REAL == 1){
            event+=context.getResources().getString(R.string.app_host);
        }else{
            event+=context.getResources().getString(R.string.app_title_url);
        }
        event+=context.getResources().getString(R.string.app_page_event);
        return event;
    }
    /**
     * This is the only helper whose real-mode host is app_host_new instead of app_host. It uses
     * the same app_title_url fallback and the same app_page_event path as getEventUrl. When
     * APP_REAL is not 1, the two methods therefore return identical strings, and they differ only
     * in real mode.
     */
    public static String getEventWeb2Url(Context context){
        SuperApplication myApplication = SuperApplication.getInstance();
        String event = "";
        if(myApplication.APP_REAL == 1){
            event+=context.getResources().getString(R.string.app_host_new);
        }else{
            event+=context.getResources().getString(R.string.app_title_url);
        }
        event+=context.getResources().getString(R.string.app_page_event);
        return event;
    }

    /**
     * Same host choice, followed by app_page_store.
     */
    public static String getStoreUrl(Context context){
        SuperApplication myApplication = SuperApplication.getInstance();
        String store= "";
        if(myApplication.APP_REAL == 1){
            store+=context.getResources().getString(R.string.app_host);
        }else{
            store+=context.getResources().getString(R.string.app_title_url);
        }
        store+=context.getResources().getString(R.string.app_page_store);
        return store;
    }

    /**
     * Built from app_page_save, not app_page_store.
     */
    public static String getSaveUrl(Context context){
        // Host selection matches the other helpers; only the appended page differs.
        SuperApplication myApplication = SuperApplication.getInstance();
        String save= "";
        if(myApplication.APP_REAL == 1){
            save+=context.getResources().getString(R.string.app_host);
        }else{
            save+=context.getResources().getString(R.string.app_title_url);
        }
        save+=context.getResources().getString(R.string.app_page_save);
        return save;
    }

    /**
     * Built from app_page_games, the one page resource with a plural name.
     */
    public static String getGameUrl(Context context){
        // Host selection matches the other helpers, so the result is app_host + app_page_games
        // when APP_REAL is 1 and app_title_url + app_page_games otherwise.
        SuperApplication myApplication = SuperApplication.getInstance();
        String game= "";
        if(myApplication.APP_REAL == 1){
            game+=context.getResources().getString(R.string.app_host);
        }else{
            game+=context.getResources().getString(R.string.app_title_url);
        }
        game+=context.getResources().getString(R.string.app_page_games);
        return game;
    }
}
