/*
 * Runs a 50-card pick board. It builds face-down cards, asks the game server for the board state
 * and the prizes left, and sends a select request when the user taps a card. Every HTTP reply
 * arrives through onJsonResult_HTTP, which requeues it on m_Handler with the request code as the
 * message type, so list replies, select replies and board creation are all handled in one switch.
 * List replies set boardIdx and remainTime, which later requests and the one-second countdown
 * read. When the countdown reaches zero it rebuilds the cards and asks for the list again. A
 * failed pick, the refresh image and the prize dialog's OK all reload the list through
 * requestList.
 */
package welbevik.kr.co.supercash;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;

public class PickBoardFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, IHttpCallback, INoticeDialogListener, IPickBoardDialog
{
    private SuperApplication myApplication = null;
    private HttpManager httpManager = null;

    private ImageView imgRefresh = null;
    private TextView txtRemain500 = null;
    private TextView txtRemain200 = null;
    private TextView txtRemain100 = null;
    private TextView txtRemain5 = null;
    private TextView txtRemainTime = null;
    private PickBoardAdapter pickBoardAdapter = null;
    private ExpandableHeightGridView gridView = null;
    private TextView txtGameDesc = null;

    /**
     * Sent with every list and select request. If it is above 0 when MSG_CREATE_BOARD is handled,
     * the list is requested at once; otherwise the first request waits for a refresh or the
     * countdown.
     */
    private int gameTab = 0;

    /**
     * Seconds shown by the countdown. It starts at 10800 and is replaced by "remain_time" from
     * each successful list reply.
     */
    private int remainTime = 10800;

    private Typeface typeface = null;

    /**
     * Board id from the list reply's "p_idx", sent back with list and select requests. It stays
     * "0" until the first successful list reply.
     */
    private String boardIdx = "0";

    /**
     * Created on the first requestList call and reused after that; only the list reply handler
     * dismisses it.
     */
    private ProgressDialog progressDialog = null;

    public static PickBoardFragment newInstance() {
        PickBoardFragment fragment = new PickBoardFragment();
        return fragment;
    }

    public PickBoardFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_pickboard, container, false);

        typeface = MatrixUtil.chanteFont(getActivity());

        myApplication = SuperApplication.getInstance();
        // A screen-view hit is sent every time the view is created, not once per fragment.
        Tracker tracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName("캐시 뽑기 탭");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        httpManager = new HttpManager(getActivity());
        httpManager.setOnHttpCallback(this);

        txtGameDesc  = (TextView)view.findViewById(R.id.txtGameDesc);
        txtGameDesc.setTypeface(typeface);

        imgRefresh = (ImageView)view.findViewById(R.id.imgRefresh);
        imgRefresh.setOnClickListener(this);

        txtRemain500 = (TextView)view.findViewById(R.id.txtRemain500);
        txtRemain500.setTypeface(typeface);
        txtRemain200 = (TextView)view.findViewById(R.id.txtRemain200);
        txtRemain200.setTypeface(typeface);
        txtRemain100 = (TextView)view.findViewById(R.id.txtRemain100);
        txtRemain100.setTypeface(typeface);
        txtRemain5 = (TextView)view.findViewById(R.id.txtRemain5);
        txtRemain5.setTypeface(typeface);
        txtRemainTime = (TextView)view.findViewById(R.id.txtRemainTime);
        txtRemainTime.setTypeface(typeface);

        // The adapter starts empty; the cards are added only when MSG_CREATE_BOARD runs mapTask.
        pickBoardAdapter = new PickBoardAdapter(getActivity());

        gridView = (ExpandableHeightGridView)view.findViewById(R.id.gridView);
        gridView.setAdapter(pickBoardAdapter);
        gridView.setExpanded(true);
        gridView.setOnItemClickListener(this);
        gridView.setFocusable(false);

        // Board creation is queued on m_Handler rather than run inline, so it happens after
        // onCreateView returns and every view field above is bound.
        Message msg = m_Handler.obtainMessage();
        msg.what = MSG_CREATE_BOARD;
        m_Handler.sendMessage(msg);

        return view;
    }

    /**
     * Called when the prize dialog from a successful pick is confirmed; reloading brings the board
     * and the prize counts back in line with the server.
     */
    @Override
    public void onPickBoardDialogOk()
    {
        requestList();
    }

    /**
     * Only appends, so callers clear the adapter first or the board grows past 50. Card numbers
     * run "1" to "50" so that a list reply's 1-based "no" maps to adapter position no - 1.
     */
    protected void createBoard()
    {
        for(int i=0; i<50; i++)
        {
            PickBoardItem item = new PickBoardItem();
            item.setScreenType(0);
            item.setCardNo(String.valueOf(i + 1));

            pickBoardAdapter.addItem(item);
        }
    }

    /**
     * Only cards still at screen type 0 send a select request; cards set to type 1 by a list reply
     * ignore taps. The reply is handled under REQUEST_CODE_PICKBOARD_SELECT in m_Handler.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        try
        {
            PickBoardItem item = pickBoardAdapter.getItem(position);
            if(item.getScreenType() == 0)
            {
                String params = WebDataObject.selectPickBoard(myApplication.readMemberUid(), boardIdx, gameTab, item.getCardNo());
                httpManager.sendRequest(WebProtocol.getGameUrl(getActivity()), params, WebProtocol.REQUEST_CODE_PICKBOARD_SELECT);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.imgRefresh:
                requestList();
                break;
        }
    }

    /**
     * The spinner cannot be cancelled and is shown only if it is not already up, so repeated calls
     * do not stack dialogs. The reply is handled under REQUEST_CODE_PICKBOARD_LIST, which
     * dismisses it.
     */
    public void requestList()
    {
        if(progressDialog == null)
        {
            progressDialog = new ProgressDialog(getActivity(), 2131427537);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }

        if(!progressDialog.isShowing())
            progressDialog.show();

        String params = WebDataObject.infoPickBoard(myApplication.readMemberUid(), gameTab, boardIdx);
        httpManager.sendRequest(WebProtocol.getGameUrl(getActivity()), params, WebProtocol.REQUEST_CODE_PICKBOARD_LIST);
    }

    /**
     * The request code becomes msg.what and the body goes under "data". Parsing and view changes
     * therefore run on m_Handler's thread, one reply at a time.
     */
    @Override
    public void onJsonResult_HTTP(String result, int type)
    {
        Message msg = m_Handler.obtainMessage();
        msg.what = type;

        Bundle bundle = new Bundle();
        bundle.putString("data", result);

        msg.setData(bundle);
        m_Handler.sendMessage(msg);
    }

    @Override
    public void onStart() {
        super.onStart();

    }


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both runnables re-post or are posted only through m_Handler, so removing them stops the
        // countdown after detach. Reply messages already queued are not removed by these calls.
        m_Handler.removeCallbacks(remainTimeRunnable);
        m_Handler.removeCallbacks(refreshGameRunnable);
    }

    @Override
    public void onClickOk(int requestCode)
    {
        switch (requestCode)
        {
            // This code is passed only when a select reply returns "G004", so OK on that message
            // opens the cash screen.
            case MessageManager.MSG_RETURN_COIN: {
                Intent intent = new Intent(getActivity(), InnoCashFcfsActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_up_in, R.anim.nope);
                break;
            }
        }
    }

    @Override
    public void onClickYes(int requestCode)
    {
        switch (requestCode)
        {
            case SuperNoticeDialog.RETURN_GOOGLE_REVIEW:
                Intent intent = new Intent(getActivity(), GoogleReviewActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_up_in, R.anim.nope);
                break;
        }
    }

    @Override
    public void onClickNo(int requestCode)
    {
        switch (requestCode)
        {
            case SuperNoticeDialog.RETURN_GOOGLE_REVIEW:
                // Saves the flag only; nothing here shows or hides the review prompt.
                myApplication.writeGoogleReviewDontAgain(true);
                break;
        }
    }

    @Override
    public void onClickSave()
    {

    }

    /**
     * Resets the board to 50 face-down cards. The clear and the rebuild both run on the calling
     * (UI) thread, so the cards are there for a list reply handled right after, and the grid is
     * notified when the task finishes.
     */
    private class mapTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Clearing first keeps the board at exactly 50 cards, because createBoard only
            // appends.
            pickBoardAdapter.clear();

            try
            {
                createBoard();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... strings)
        {
            // No background work. The task exists to pair the synchronous rebuild above with the
            // notify in onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);

            pickBoardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Ticks once a second. While remainTime is above 0 it shows the time and counts down. At
     * exactly 0 it resets the board. Below 0 it only re-posts itself until a list reply sets a new
     * value. For example, with remainTime 2 it shows 2, then 1, resets on the third tick, and then
     * idles at -1.
     */
    private Runnable remainTimeRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                if(remainTime > 0)
                {
                    String value = MatrixUtil.getTimeFromSeconds(remainTime);
                    txtRemainTime.setText(value);
                    remainTime--;
                }
                else if(remainTime == 0)
                {
                    // Once per reset: the list reply sets the next remainTime.
                    remainTime--;
                    new mapTask().execute();
                    requestList();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Posting in finally keeps the countdown alive even if one tick throws. Only
                // removeCallbacks stops it.
                m_Handler.postDelayed(remainTimeRunnable, 1000);
            }
        }
    };

    /**
     * One-shot list request, posted when the board is created for a gameTab above 0.
     */
    private Runnable refreshGameRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                requestList();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shares the handler switch with the WebProtocol request codes, so it must stay different from
     * both of them.
     */
    private final int MSG_CREATE_BOARD = 1000;

    /**
     * Built with the no-argument constructor when the fragment object is created, so it runs
     * messages on the looper of that thread.
     */
    private Handler m_Handler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            switch(msg.what)
            {
                case MSG_CREATE_BOARD:

                    new mapTask().execute();

                    if(gameTab > 0)
                    {
                        // Removing before posting keeps only one pending copy of each runnable if
                        // board creation is handled again, for example when the view is recreated.
                        // Without this, two countdowns would tick at once.
                        m_Handler.removeCallbacks(refreshGameRunnable);
                        m_Handler.post(refreshGameRunnable);
                    }

                    m_Handler.removeCallbacks(remainTimeRunnable);
                    m_Handler.postDelayed(remainTimeRunnable, 1000);
                    break;

                case WebProtocol.REQUEST_CODE_PICKBOARD_LIST:
                {
                    Bundle bundle = msg.getData();
                    String result = bundle.getString("data");

                    try
                    {
                        if(progressDialog.isShowing())
                            progressDialog.dismiss();

                        JSONObject object = new JSONObject(result);

                        // On any other return code, the counts, cards, boardIdx and timer are left
                        // as they were.
                        String return_code = object.getString("return_code");
                        if(return_code.equals(WebProtocol.RETURN_CODE_SUCCESS))
                        {
                            // The next countdown tick shows this value, and the board resets again
                            // once it counts down to 0.
                            remainTime = object.getInt("remain_time");

                            boardIdx = object.getString("p_idx");

                            // mapTask clears and rebuilds in onPreExecute before execute returns,
                            // so the pick_board loop below marks the fresh cards.
                            if(!object.isNull("refresh"))
                            {
                                String refresh = object.getString("refresh");
                                if(refresh.equals("Y"))
                                    new mapTask().execute();
                            }

                            JSONArray goods_list = object.getJSONArray("goods_list");
                            for(int i=0; i<goods_list.length(); i++)
                            {
                                JSONObject goods = goods_list.getJSONObject(i);

                                String goodsType = goods.getString("goods_type");
                                String remains = goods.getString("count");

                                // Each known goods type animates its counter from the number now
                                // shown to the new count, and an empty label counts as 0. For
                                // example, label "3" and count "1" animate 3 to 1. Unknown types
                                // are skipped, and a non-numeric count throws into the catch
                                // below.
                                if(goodsType.equals("500_C"))
                                {
                                    String txtRemain = txtRemain500.getText().toString();
                                    if(txtRemain.equals(""))
                                        txtRemain = "0";

                                    MatrixUtil.animateTextView(Integer.valueOf(txtRemain), Integer.valueOf(remains), txtRemain500);
                                }
                                else if(goodsType.equals("200_C"))
                                {
                                    String txtRemain = txtRemain200.getText().toString();
                                    if(txtRemain.equals(""))
                                        txtRemain = "0";

                                    MatrixUtil.animateTextView(Integer.valueOf(txtRemain), Integer.valueOf(remains), txtRemain200);
                                }
                                else if(goodsType.equals("100_C"))
                                {
                                    String txtRemain = txtRemain100.getText().toString();
                                    if(txtRemain.equals(""))
                                        txtRemain = "0";

                                    MatrixUtil.animateTextView(Integer.valueOf(txtRemain), Integer.valueOf(remains), txtRemain100);
                                }
                                else if(goodsType.equals("5_C"))
                                {
                                    String txtRemain = txtRemain5.getText().toString();
                                    if(txtRemain.equals(""))
                                        txtRemain = "0";

                                    MatrixUtil.animateTextView(Integer.valueOf(txtRemain), Integer.valueOf(remains), txtRemain5);
                                }
                            }

                            JSONArray pick_board = object.getJSONArray("pick_board");
                            for(int i=0; i<pick_board.length(); i++)
                            {
                                JSONObject selectPickBoard = pick_board.getJSONObject(i);

                                String no = selectPickBoard.getString("no");
                                String nickname = selectPickBoard.getString("nickname");
                                String goods_name = selectPickBoard.getString("goods_name");
                                String time = selectPickBoard.getString("time");

                                // "no" is 1-based, so "7" updates the card at position 6. The card
                                // turns to screen type 1 with the winner's nickname, goods name
                                // and time. A number outside 1 to 50 throws, and later entries are
                                // then not applied.
                                PickBoardItem pickBoardItem = pickBoardAdapter.getItem(Integer.valueOf(no) - 1);
                                pickBoardItem.setScreenType(1);
                                pickBoardItem.setNickname(nickname);
                                pickBoardItem.setGoodType(goods_name);
                                pickBoardItem.setTime(time);
                            }

                            // The items were changed in place without notifying the adapter, so
                            // the grid cells are redrawn to show them.
                            getActivity().runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    gridView.invalidateViews();
                                }
                            });
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();

                        // The raw reply body is sent as the error log whenever parsing or updating
                        // fails.
                        myApplication.sendErrorLog(result);
                    }
                    break;
                }

                case WebProtocol.REQUEST_CODE_PICKBOARD_SELECT:
                {
                    Bundle bundle = msg.getData();
                    String result = bundle.getString("data");

                    try
                    {
                        JSONObject object = new JSONObject(result);

                        String return_code = object.getString("return_code");

                        // Checked before the return code, so a "Y" rebuilds the cards on failed
                        // picks as well as successful ones.
                        if(!object.isNull("refresh"))
                        {
                            String refresh = object.getString("refresh");
                            if(refresh.equals("Y"))
                                new mapTask().execute();
                        }

                        if(return_code.equals(WebProtocol.RETURN_CODE_SUCCESS))
                        {
                            // The dialog cannot be dismissed by back or outside taps, so its OK,
                            // which calls onPickBoardDialogOk, ends the pick. A goods type outside
                            // the four known ones leaves the result type unset.
                            String goods_type = object.getString("goods_type");

                            PickBoardDialog pickBoardDialog = new PickBoardDialog(getActivity());
                            pickBoardDialog.setListener(PickBoardFragment.this);

                            if(goods_type.equals("500_C"))
                                pickBoardDialog.setResultType(PickBoardDialog.RESULT_CASH_500);
                            else if(goods_type.equals("200_C"))
                                pickBoardDialog.setResultType(PickBoardDialog.RESULT_CASH_200);
                            else if(goods_type.equals("100_C"))
                                pickBoardDialog.setResultType(PickBoardDialog.RESULT_CASH_100);
                            else if(goods_type.equals("5_C"))
                                pickBoardDialog.setResultType(PickBoardDialog.RESULT_CASH_005);

                            pickBoardDialog.setCancelable(false);
                            pickBoardDialog.setCanceledOnTouchOutside(false);
                            pickBoardDialog.show();
                        }
                        else
                        {
                            // "G004" registers this fragment with MSG_RETURN_COIN, so its OK opens
                            // the cash screen through onClickOk; other codes show the message with
                            // no listener. The list is reloaded even when there is no "msg".
                            if(!object.isNull("msg"))
                            {
                                JSONObject msn = object.getJSONObject("msg");

                                if(return_code.equals("G004"))
                                    MessageManager.getInstance().show(getActivity(), PickBoardFragment.this, msn, MessageManager.MSG_RETURN_COIN);
                                else
                                    MessageManager.getInstance().show(getActivity(), null, msn, 0);
                            }

                            requestList();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();

                        myApplication.sendErrorLog(result);
                    }
                    break;
                }
            }
        }
    };

    public int getGameTabNo()
    {
        return gameTab;
    }

    /**
     * Set this before the view is created for the tab to decide whether the list loads at once.
     * Requests made later also read the current value.
     */
    public void setGameTabNo(int boardNo)
    {
        gameTab = boardNo;
    }
}
