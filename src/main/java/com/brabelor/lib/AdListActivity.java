/*
 * Ad wall screen that reloads on every resume. A background thread posts the user id as JSON to
 * the list URL from BrabelorSession, and the UI thread parses the reply with Gson into
 * AdListResult. A reply with result S000 feeds AdAdapter, which is built on the first success and
 * refreshed in place after that; any other outcome shows a failure toast. Row taps come back
 * through HolderInterface and open their URL with ACTION_VIEW.
 */
package com.brabelor.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.Toast;

import com.brabelor.R;
import com.brabelor.http.api.AdItem;
import com.brabelor.http.api.BannerItem;
import com.brabelor.http.api.CompleteItem;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * The ad wall: loads the user's ads from the ad server each time it comes to the front and lists
 * them with AdAdapter.
 */
public class AdListActivity extends Activity implements HolderInterface {

    public static final String EXTRA_TITLE = "title";

    /**
     * The code a reply must carry to count as success; any other code, or none, shows the failure
     * toast.
     */
    private static final String RESULT_SUCCESS = "S000";

    private RecyclerView mRvList;
    private AdAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.as2_sdk_activity_list);

        TextView tvTitle = (TextView) findViewById(R.id.list_title);
        tvTitle.setText(getIntent().getStringExtra(EXTRA_TITLE));

        mRvList = (RecyclerView) findViewById(R.id.ad_list);
        mRvList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the front, so coming back from an opened page sends a fresh
        // request and refreshes the list.
        loadList();
    }

    private void loadList() {
        JsonObject request = new JsonObject();
        request.addProperty("user_id", BrabelorSession.getUserId());
        // Built on the UI thread, so the worker only reads these final copies.
        final String body = request.toString();
        final String url = BrabelorSession.getListUrl();

        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = null;
                try {
                    response = post(url, body);
                } catch (IOException e) {
                    // On failure the response stays null, and showList below turns that into the
                    // failure toast.
                    LogUtil.d("list request failed: " + e);
                }

                final String json = response;
                // showList touches views and the adapter, so it runs on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showList(json);
                    }
                });
            }
        }).start();
    }

    private static String post(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            // Ten-second limits; a timeout is an IOException and takes the null path.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");

            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            // The body is sent in full before reading; getInputStream throws on an error status,
            // which also ends as a null response.
            out.close();

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while((line = reader.readLine()) != null) {
                // readLine drops line breaks, so the lines are joined bare; JSON parses the same
                // without them.
                sb.append(line);
            }
            reader.close();
            return sb.toString();
        } finally {
            conn.disconnect();
        }
    }

    private void showList(String json) {
        // The reply can arrive after the screen has started closing; then nothing is shown.
        if(isFinishing()) {
            return;
        }

        AdListResult result = null;
        try {
            // Gson returns null for null or empty input, which the check below treats as failure.
            result = new Gson().fromJson(json, AdListResult.class);
        } catch (JsonParseException e) {
            LogUtil.d("bad list response: " + e);
        }

        if(result == null || !RESULT_SUCCESS.equals(result.mResult)) {
            Toast.makeText(this, R.string.as2_sdk_load_fail, Toast.LENGTH_SHORT).show();
            return;
        }

        // The first success builds the adapter and its footer listener; later loads only swap the
        // data, so footer_url is read just once.
        if(mAdapter == null) {
            mAdapter = new AdAdapter(this, result.mAds, result.mBanners, result.mCompletes, result.mSavePoint, result.mPointName);
            mAdapter.setHolderListener(this, result.mFooterUrl);
            mRvList.setAdapter(mAdapter);
        } else {
            mAdapter.setData(result.mAds, result.mBanners, result.mCompletes, result.mSavePoint, result.mPointName);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void startDetailWeb(String detUrl, int adNo) {
        // adNo is only logged; the page opened depends on the URL alone.
        LogUtil.d("detail ad_no = " + adNo);
        startWeb(detUrl);
    }

    @Override
    public void startWeb(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The list response of the ad server.
     */
    static class AdListResult {

        @SerializedName("result")
        String mResult;

        @SerializedName("save_point")
        int mSavePoint;

        @SerializedName("point_name")
        String mPointName;

        @SerializedName("footer_url")
        String mFooterUrl;

        /**
         * A list whose key is absent stays null and goes to AdAdapter as it is.
         */
        @SerializedName("ads")
        List<AdItem> mAds;

        @SerializedName("banners")
        List<BannerItem> mBanners;

        @SerializedName("completes")
        List<CompleteItem> mCompletes;
    }
}
