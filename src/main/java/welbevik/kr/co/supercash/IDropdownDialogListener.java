package welbevik.kr.co.supercash;

/**
 * Row chosen in SuperDropdownDialog or SuperContextDialog: the dialog's return type and the text
 * of the row.
 */
public interface IDropdownDialogListener {

    void onClickItem(int returnType, String item);
}
