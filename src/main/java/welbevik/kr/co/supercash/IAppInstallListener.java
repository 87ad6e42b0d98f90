package welbevik.kr.co.supercash;

/**
 * Actions on the save list (SaveAdapter) and the install dialog (SuperAppInstallDialog).
 */
public interface IAppInstallListener {

    // 설치 버튼
    void onAppInstallTry();

    // 설치 확인 (userAction: the user tapped the row)
    void onAppInstallCheck(AppItem item, int position, boolean userAction);

    // 리뷰 이벤트
    void onAppReview(AppItem item);

    // 이벤트
    void onAppEvent();
}
