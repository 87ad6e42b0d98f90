/*
 * Shows the list of games the server offers and opens the screen for the one tapped. onCreate()
 * sets up analytics, the HTTP manager, the font, the title-bar controls and an empty GameAdapter,
 * then sends the game-list request. The response arrives through onJsonResult_HTTP, which
 * repackages it as a Message for m_Handler, and the handler parses the JSON into GameItems for the
 * adapter. An item tap maps the game's idx to an activity; the back button and the back key both
 * close with the same exit animation.
 */
package welbevik.kr.co.supercash;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuperGameActivity extends BaseFontActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IHttpCallback, INoticeDialogListener {

	/**
	 * Application singleton used for the member uid, the analytics tracker and error logging.
	 */
	private SuperApplication myApplication      = null;
    private HttpManager httpManager				= null;

    // 타이틀바
    private ImageButton btnBack 			    = null;
    private TextView txtTitle				    = null;
    private TextView txtFreeCoupon              = null;

    // 게임 리스트
    private GameAdapter gameAdapter             = null;
    private ListView listView                   = null;

    /**
     * Loaded once from assets and shared by the title and coupon text views.
     */
    private Typeface typeface                   = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game);

        // 전역변수
        myApplication = SuperApplication.getInstance();

        // 애널리틱스
        Tracker t = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
        t.setScreenName("슈퍼게임 리스트");
        // One screen-view hit is sent per onCreate, so recreating the activity sends another.
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // 초기화
        httpManager	= new HttpManager(this);
        // Registers this activity so the manager's results reach onJsonResult_HTTP.
        httpManager.setOnHttpCallback(this);

        typeface = Typeface.createFromAsset(getAssets(), "font/NanumGothic.otf");

        // 타이틀바
        btnBack = (ImageButton)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        txtTitle = (TextView)findViewById(R.id.txtTitle);
        txtTitle.setTypeface(typeface);

        txtFreeCoupon = (TextView)findViewById(R.id.txtFreeCoupon);
        txtFreeCoupon.setTypeface(typeface);
        txtFreeCoupon.setOnClickListener(this);

        // 어뎁터 생성
        gameAdapter = new GameAdapter(this, android.R.layout.list_content);

        // 리스트뷰 생성
        listView = (ListView)findViewById(R.id.listView);
        listView.setAdapter(gameAdapter);
        listView.setOnItemClickListener(this);

        // 게임 리스트 요청
        String params = WebDataObject.gameList(myApplication.readMemberUid());
        // The request is tagged with REQUEST_CODE_GAME_LIST, and m_Handler acts only on messages
        // whose what equals that code.
        httpManager.sendRequest(WebProtocol.getGameUrl(this), params, WebProtocol.REQUEST_CODE_GAME_LIST);
    }

    /*---------------------------------------------------------------------------------------------
	 * @ 클릭 리스너
	 *---------------------------------------------------------------------------------------------*/
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnBack:
                finish();
                // Called right after finish() so the transition applies to this exit: hold keeps
                // the screen below in place while activity_finish animates this one out.
                overridePendingTransition(R.anim.hold, R.anim.activity_finish);
                break;

            case R.id.txtFreeCoupon:
                Intent intent = new Intent(this, InnoCashFcfsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_show, R.anim.activity_hide);
                break;

            default:
                break;
        }
    }

    /*---------------------------------------------------------------------------------------------
	 * @ 리스트뷰 클릭 리스너
	 *---------------------------------------------------------------------------------------------*/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try{
            GameItem item = gameAdapter.getItem(position);
            // idx arrives as a String; a non-numeric value throws NumberFormatException, and the
            // catch below swallows it, so the tap does nothing.
            int gameType =  Integer.valueOf(item.getIdx());

            // Only idx 1 and 2 open a screen; any other game is ignored.
            switch (gameType){
                case 1:
                    Intent intent = new Intent(this, SuperClickActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_show, R.anim.activity_hide);
                    break;

                case 2:
                    Intent intentPick = new Intent(this, PickBoardActivity.class);
                    startActivity(intentPick);
                    overridePendingTransition(R.anim.activity_show, R.anim.activity_hide);
                    break;

                default:
                    break;
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /*---------------------------------------------------------------------------------------------
	 * @ 통신 결과 핸들러
	 *---------------------------------------------------------------------------------------------*/
    private Handler m_Handler = new Handler(){
        public void handleMessage(Message msg){
            switch (msg.what) {
                case WebProtocol.REQUEST_CODE_GAME_LIST: // 게임리스트 요청 결과
                    // Raw response text that onJsonResult_HTTP put in the bundle under the key
                    // "data".
                    String jsonResult = msg.getData().getString("data");
                    try {
                        JSONObject jObj = new JSONObject(jsonResult);

                        // Any other return_code leaves the list empty and shows nothing.
                        if(jObj.getString("return_code").equals(WebProtocol.RETURN_CODE_SUCCESS)){
                            JSONArray readDataArray = jObj.getJSONArray("games");
                            
                            // 게임리스트 추가
                            for(int i = 0; i<readDataArray.length(); i++){
                                JSONObject gamesJSONObject = readDataArray.getJSONObject(i);
                                
                                // idx, title, contents and new are required. A missing key throws
                                // JSONException, stops the loop and lands in the catch, which logs
                                // the raw response.
                                String gameIdx          = gamesJSONObject.getString("idx");
                                String gameTitle        = gamesJSONObject.getString("title");
                                String gameContents     = gamesJSONObject.getString("contents");
                                String gameNew          = gamesJSONObject.getString("new");
                                String gameCash         = "";
                                
                                // cash is optional; a missing key or a JSON null leaves it as an
                                // empty string. Example:
                                // {"idx":"1","title":"A","contents":"B","new":"N"} gives a
                                // GameItem whose cash is "".
                                if(!gamesJSONObject.isNull("cash")){
                                    gameCash            = gamesJSONObject.getString("cash");
                                }

                                GameItem item = new GameItem();
                                item.setIdx(gameIdx);
                                item.setTitle(gameTitle);
                                item.setContents(gameContents);
                                item.setIsNew(gameNew);
                                item.setCash(gameCash);

                                gameAdapter.add(item);
                            }

                            gameAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Sends the whole response text rather than the exception, so the data
                        // that failed to parse is recorded.
                        myApplication.sendErrorLog(jsonResult);
                    }
                    break;

            }
        }
    };

    /**
     * Bridges the HTTP callback to m_Handler. The request code becomes msg.what and the body goes
     * into the bundle, so parsing and adapter updates happen on the handler's thread whichever
     * thread calls this.
     */
    public void onJsonResult_HTTP(String result, int type) {
        Message msg = m_Handler.obtainMessage();
        msg.what = type;

        Bundle b = new Bundle();
        b.putString("data", result);
        msg.setData(b);
        m_Handler.sendMessage(msg);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Same exit animation as the btnBack path in onClick.
        overridePendingTransition(R.anim.hold, R.anim.activity_finish);

        super.onBackPressed();
    }
    
	@Override
	public void onClickOk(int returnType) {}
	
	@Override
	public void onClickYes(int returnType) {}
	
	@Override
	public void onClickNo(int returnType) {}

	@Override
	public void onClickSave() {}
}
