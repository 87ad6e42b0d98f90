/*
 * Entry screen that offers login or join above an intro carousel whose image URLs come from the
 * server. onCreate sets up the ViewPager with IntroPagerAdapter and sends the intro request. The
 * reply travels through onJsonResult_HTTP to m_Handler, which on success adds each URL to the
 * adapter and refreshes the pager. Four indicator images follow the current page: each selection
 * clears them all and highlights the one at position modulo the adapter size. Both buttons open
 * the next screen and finish this one.
 */
package welbevik.kr.co.supercash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.facebook.Session;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberMainActivity extends BaseFontActivity implements View.OnClickListener, View.OnTouchListener, IHttpCallback {

    private SuperApplication myApplication = null;

    private ViewPager viewPager = null;
    private IntroPagerAdapter pagerAdapter = null;

    private ImageView btnLogin = null;
    private ImageView btnJoin = null;

    private ImageView imgIndicator1 = null;
    private ImageView imgIndicator2 = null;
    private ImageView imgIndicator3 = null;
    private ImageView imgIndicator4 = null;

    private HttpManager httpManager = null;

    /**
     * Created on the main thread while the activity is constructed, so the adapter and pager are
     * updated on the UI thread.
     */
    private Handler m_Handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case WebProtocol.REQUEST_CODE_APP_INTRO:
                    final String result = msg.getData().getString("data");

                    try{
                        JSONObject object = new JSONObject(result);
                        String returnCode = object.getString("return_code");

                        // Any other return code is ignored, and the pager keeps whatever it
                        // already holds.
                        if( returnCode.equals(WebProtocol.RETURN_CODE_SUCCESS)) {
                            JSONArray introArray = object.getJSONArray("url");
                            for( int index = 0; index < introArray.length(); index++ ) {
                                // An element that is not a String throws ClassCastException into
                                // the catch. URLs added before it stay in the adapter, but
                                // notifyDataSetChanged is never called for them.
                                String imageUrl = (String)introArray.get(index);
                                pagerAdapter.addView( imageUrl );
                            }

                            // The pager is notified once, after all URLs are added, and then moved
                            // to the first page.
                            pagerAdapter.notifyDataSetChanged();
                            viewPager.setCurrentItem(0);
                        }

                    }catch(Exception e){
                        e.printStackTrace();
                        myApplication.sendErrorLog(result);
                    }


                    break;
                default:
                    break;

            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {

        }

        @Override
        public void onPageSelected( int position ) {
            final int size = pagerAdapter.getSize();

            // getSize() must be non-zero here, because modulo by zero throws ArithmeticException.
            // For example, position 5 with 4 images gives index 1, which highlights the second
            // indicator.
            int newIndex = position % size;
            // Clearing first means at most one indicator is highlighted after selectPage.
            unSelect();
            selectPage(newIndex);
        }

        @Override
        public void onPageScrollStateChanged( int state ) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130968621);

        myApplication = SuperApplication.getInstance();
        Tracker mGoogleTracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);

        mGoogleTracker.setScreenName("로그인/회원가입 선택");
        mGoogleTracker.send(new HitBuilders.AppViewBuilder().build());

        viewPager = (ViewPager) findViewById(R.id.main_view_pager);
        pagerAdapter = new IntroPagerAdapter(this, false);
        viewPager.setAdapter( pagerAdapter );
        viewPager.addOnPageChangeListener(pageChangeListener);

        imgIndicator1 = (ImageView) findViewById(R.id.img_indicator_1);
        imgIndicator2 = (ImageView) findViewById(R.id.img_indicator_2);
        imgIndicator3 = (ImageView) findViewById(R.id.img_indicator_3);
        imgIndicator4 = (ImageView) findViewById(R.id.img_indicator_4);

        // first 상태는 선택되어있도록 한다.
        selectPage(0);

        btnLogin = (ImageView) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);

        btnJoin = (ImageView) findViewById(R.id.btn_join);
        btnJoin.setOnClickListener(this);

        // 웹페이지 통신을 위한 Helper 클래스
        httpManager = new HttpManager(this);
        httpManager.setOnHttpCallback(this);

        String postData = WebDataObject.getIntro();
        // The reply returns to onJsonResult_HTTP tagged with REQUEST_CODE_APP_INTRO, the only code
        // m_Handler acts on.
        httpManager.sendRequest(WebProtocol.getTitleUrl(this), postData, WebProtocol.REQUEST_CODE_APP_INTRO);
    }

    /**
     * Sets all four indicators to the same image. selectPage then changes one of them.
     */
    private void unSelect(){
        imgIndicator1.setImageResource(2130837658);
        imgIndicator2.setImageResource(2130837658);
        imgIndicator3.setImageResource(2130837658);
        imgIndicator4.setImageResource(2130837658);
    }

    /**
     * Indices 0 to 3 map to the four indicators. Any other index leaves all of them cleared, so
     * with more than four images the later pages have no highlighted indicator.
     */
    private void selectPage(int index){
        switch(index){
            case 0: imgIndicator1.setImageResource(2130837659); break;
            case 1: imgIndicator2.setImageResource(2130837659); break;
            case 2: imgIndicator3.setImageResource(2130837659); break;
            case 3: imgIndicator4.setImageResource(2130837659); break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btn_join: {
                Intent intent = new Intent(MemberMainActivity.this, MemberJoinActivity.class);
                startActivity(intent);

                overridePendingTransition(2131034128, 2131034130);
                // Finishing after startActivity keeps this screen out of the back stack. The next
                // screens return here by starting it again.
                finish();
            }
            break;
            case R.id.btn_login: {
                Intent intent = new Intent(MemberMainActivity.this, MemberLoginActivity.class);
                startActivity(intent);

                overridePendingTransition(2131034128, 2131034130);
                finish();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onJsonResult_HTTP(String jsonMsg, int type) {
        Message msg = m_Handler.obtainMessage();
        msg.what = type;
        Bundle bun = new Bundle();
        bun.putString("data", jsonMsg);
        msg.setData(bun);
        m_Handler.sendMessage(msg);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards activity results to the active Facebook session before the default handling.
        Session.getActiveSession().onActivityResult(this, requestCode,resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                if(v.isSelected() == false)
                    v.setSelected(true);
            }
            break;

            case MotionEvent.ACTION_UP:
            {
                if(v.isSelected() == true)
                    v.setSelected(false);
            }
            break;

            default:
                break;
        }
        return false;
    }

}
