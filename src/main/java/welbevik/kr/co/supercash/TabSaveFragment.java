package welbevik.kr.co.supercash;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The save (적립) tab of MainActivity and the body of PopupSaveActivity: a SaveView of request
 * type "C". Its list is requested once the view is made; that first reply also checks the
 * installed apps (SaveView.autoCheckInstallPackage).
 */
public class TabSaveFragment extends Fragment {

    private SaveView saveView = null;

    public static TabSaveFragment newInstance() {
        return new TabSaveFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_save, container, false);
        MatrixUtil.setGlobalFont(getActivity(), view);
        saveView = (SaveView) view.findViewById(R.id.saveView);
        //  적립 리스트 요청 (첫 요청)
        saveView.requestList(true);
        return view;
    }

    public SaveView getSaveView() {
        return saveView;
    }
}
