package welbevik.kr.co.supercash;

/**
 * OK button of PickBoardDialog.
 */
public interface IPickBoardDialog {

    void onPickBoardDialogOk();
}
