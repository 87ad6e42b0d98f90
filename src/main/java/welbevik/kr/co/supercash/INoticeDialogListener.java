package welbevik.kr.co.supercash;

/**
 * Buttons of SuperNoticeDialog. The int is the dialog's return type (setReturnType), so one
 * listener can tell its dialogs apart.
 */
public interface INoticeDialogListener {

    void onClickOk(int returnType);

    void onClickYes(int returnType);

    void onClickNo(int returnType);

    // 적립 이미지
    void onClickSave();
}
