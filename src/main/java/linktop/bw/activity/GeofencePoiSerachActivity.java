/*
 * Searches places by keyword and returns the chosen place's coordinates to the calling screen.
 * Every text change sends an input-tips request, and onGetInputtips lists the returned tips.
 * Tapping a tip geocodes its name, with its adcode as the city. onGeocodeSearched takes the first
 * match, puts lat and lng into the result intent and finishes. Leaving by the back arrow or the
 * back key attaches no data, which the map screen treats as no selection.
 */
package linktop.bw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.zendatro.jdkids.R;

import java.util.ArrayList;
import java.util.List;

import linktop.bw.adapters.GeofencePoiSearchAdapter;
import linktop.bw.uis.ToastUtil;

import utils.common.LogUtils;
import utils.objects.PositonInfo;

public class GeofencePoiSerachActivity extends Activity implements View.OnClickListener, TextWatcher,
        PoiSearch.OnPoiSearchListener, GeocodeSearch.OnGeocodeSearchListener, Inputtips.InputtipsListener {

    private AutoCompleteTextView searchText;
    private ImageView mImageView;
    private GeocodeSearch geocoderSearch;
    private ListView mListView;
    private TextView tv_show_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_poi_search);
        // Built once and reused for every geocode request; results come back to onGeocodeSearched.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        setUpSearch();
    }

    private void setUpSearch() {
        mImageView = (ImageView) findViewById(R.id.imageView2);
        mListView = (ListView) findViewById(R.id.listView1);
        searchText = (AutoCompleteTextView) findViewById(R.id.poiserach_keyWord);
        RelativeLayout mBackRT = (RelativeLayout) findViewById(R.id.poiserach_back);
        tv_show_info = (TextView) findViewById(R.id.poiSearch_show_info);
        mBackRT.setOnClickListener(this);
        mImageView.setOnClickListener(this);
        searchText.addTextChangedListener(this);// 输入框内容变化监听
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.poiserach_back:
                // No intent data is attached, so the map screen leaves its centre unchanged.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.imageView2:
                // Clearing the text fires onTextChanged with an empty string, which hides the list
                // and restores the prompt.
                searchText.setText("");
                break;

            default:
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        // The text is trimmed, so whitespace-only input counts as empty and starts no request.
        String newText = s.toString().trim();
        if (newText.length() > 0) {
            mImageView.setVisibility(View.VISIBLE);
            tv_show_info.setText(R.string.seraching);
        } else {
            mImageView.setVisibility(View.INVISIBLE);
            mListView.setVisibility(View.GONE);
            tv_show_info.setText(R.string.input_search_addr);
        }

        if (!TextUtils.isEmpty(newText)) {
            // Only the keyword is given; the city argument is empty.
            InputtipsQuery inputquery = new InputtipsQuery(newText, "");

            Inputtips inputTips = new Inputtips(this, inputquery);
            inputTips.setInputtipsListener(this);
            // Each text change starts its own asynchronous request, and results arrive in
            // onGetInputtips.
            inputTips.requestInputtipsAsyn();
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onPoiItemSearched(PoiItem arg0, int arg1) {
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
    }

    /**
     * 根据地址转换为经纬度
     */
    public void getLatlon(final String name, final String city) {

        // The city argument here receives the tip's adcode from the list click handler.
        GeocodeQuery query = new GeocodeQuery(name, city);// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
        geocoderSearch.getFromLocationNameAsyn(query);// 设置异步查询地理编码请求
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
        LogUtils.e("", "onGeocodeSearched:" + rCode);
        // Codes other than 1000 are only logged, and the screen stays open.
        if (rCode == 1000) {
            if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null && geocodeResult.getGeocodeAddressList().size() > 0) {
                // Only the first match is used, even when several come back.
                GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
                LatLonPoint result = address.getLatLonPoint();
                Intent intent = new Intent();
                intent.putExtra("lat", result.getLatitude());
                intent.putExtra("lng", result.getLongitude());
                // the map screen expects the coordinates with result code 0
                setResult(RESULT_CANCELED, intent);
                finish();
            } else {
                ToastUtil.show(GeofencePoiSerachActivity.this, R.string.search_no_locinfo);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // No intent data is attached on this path, so the map screen ignores the result.
        super.onBackPressed();
        setResult(RESULT_OK);
    }

    @Override
    public void onGetInputtips(List<Tip> tipsList, int rCode) {
        // Other codes leave the previous list and message as they were.
        if (rCode == 1000) {
            if (tipsList.size() > 0) {
                mListView.setVisibility(View.VISIBLE);
                tv_show_info.setVisibility(View.GONE);
            } else {
                tv_show_info.setVisibility(View.VISIBLE);
                tv_show_info.setText(R.string.no_serach_result);
                mListView.setVisibility(View.GONE);
            }
            List<String> listString = new ArrayList<String>();// 创建List集合
            List<PositonInfo> info = new ArrayList<PositonInfo>();// 创建List集合
            // info keeps the order of tipsList, so a list position indexes the same tip in the
            // click handler.
            for (int i = 0; i < tipsList.size(); i++) {
                listString.add(tipsList.get(i).getName());
                PositonInfo position = new PositonInfo(tipsList.get(i).getName(), tipsList.get(i).getDistrict());
                info.add(position);
            }
            GeofencePoiSearchAdapter aAdapter = new GeofencePoiSearchAdapter(this,
                    info);

            mListView.setAdapter(aAdapter);
            aAdapter.notifyDataSetChanged();
            // Each batch replaces the click listener, so clicks always read the latest tipsList.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    // Passing the adcode as the city narrows the geocode to that tip's district.
                    getLatlon(tipsList.get(position).getName(), tipsList.get(position).getAdcode());
                }
            });
        }
    }
}
