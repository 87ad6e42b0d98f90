package welbevik.kr.co.supercash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a notice page (KEY_URL) that MainActivity opens for each unread notice; once shown, the
 * notice counts as read (SuperApplication.writeNotice). The move button returns KEY_TYPE and
 * KEY_MOVE to MainActivity (REQUEST_CODE_BANNER); close and back return no data.
 */
public class WebADActivity extends BaseFontActivity implements View.OnClickListener {

    public static final String KEY_URL = "KEY_URL";
    public static final String KEY_TYPE = "KEY_TYPE";
    public static final String KEY_MOVE = "KEY_MOVE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_ad);

        String url = getIntent().getStringExtra(KEY_URL);
        String move = getIntent().getStringExtra(KEY_MOVE);

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        if (url != null) {
            webView.loadUrl(url);
            SuperApplication.getInstance().writeNotice(url, true);
        }

        findViewById(R.id.btnClose).setOnClickListener(this);
        View btnMove = findViewById(R.id.btnMove);
        btnMove.setOnClickListener(this);
        //  이동할 곳이 없으면 바로가기 숨김
        if (move == null || move.length() == 0) {
            btnMove.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnMove:
                Intent data = new Intent();
                data.putExtra(KEY_TYPE, getIntent().getStringExtra(KEY_TYPE));
                data.putExtra(KEY_MOVE, getIntent().getStringExtra(KEY_MOVE));
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.btnClose:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }
}
