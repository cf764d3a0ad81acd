/*
 * Builds the about screen and wires up its interactions. Three rows open a web page in the
 * browser, ask before dialling the service number, and open a second web page. Two text views are
 * turned into single links to bundled HTML assets. The version line is filled in once the activity
 * exists. A hidden gesture of five quick taps on the company text shows a toast with the build
 * label.
 */
package linktop.bw.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zendatro.jdkids.R;

import java.util.Locale;

import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ToastUtil;

import utils.common.AppInfos;
import utils.common.NetUtils;
import utils.common.TelUtils;
import utils.objects.MyURLSpan;

public class AboutAppFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept as a field because its text is set later in onActivityCreated, not while inflating.
     */
    private TextView tvAppVersion;

    private static final String SERVICE_PHONE = "400 0000 000";
    private String buildTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_app, container, false);
        tvAppVersion = (TextView) view.findViewById(R.id.tv_app_ver);
        TextView tvCom = (TextView) view.findViewById(R.id.tv_com);
        view.findViewById(R.id.view_item_1).setOnClickListener(this);
        view.findViewById(R.id.view_item_2).setOnClickListener(this);
        view.findViewById(R.id.view_item_3).setOnClickListener(this);
        // Only shown by the hidden five-tap gesture below.
        buildTime = " Build in2020-12-09 16:06";

        TextView tvProtection = (TextView) view.findViewById(R.id.tv_protection);
        TextView tvLicence = (TextView) view.findViewById(R.id.tv_licence);
        // formatURL links whatever text the layout already gave these views, so their text must be
        // set in the layout.
        formatURL(tvProtection, "file:///android_asset/protection.html");
        formatURL(tvLicence, "file:///android_asset/licence.html");

        //显示编译时间
        tvCom.setOnClickListener(new View.OnClickListener() {
            final static int COUNTS = 5;//点击次数
            final static long DURATION = 2000;//规定有效时间
            // Sliding window of the last five tap times; slot 0 is the oldest.
            long[] mHits = new long[COUNTS];
            @Override
            public void onClick(View v) {
                // The array is null after a successful trigger, so counting starts again from
                // zeros.
                if (mHits == null) mHits = new long[COUNTS];
                // Shifts every time left by one, dropping the oldest, so the newest tap can go in
                // the last slot.
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                // Fires when the fifth-last tap is at most 2000 ms old. For example, taps at 0,
                // 400, 800, 1200 and 1600 ms give 0 >= 1600 - 2000, so the toast shows. If the
                // first of five taps was 2500 ms before the last one, nothing happens.
                if (mHits[0] >= SystemClock.uptimeMillis() - DURATION) {
                    int i = mHits.length;
                    Toast.makeText(getActivity(), buildTime, Toast.LENGTH_SHORT).show();
                    //这里记得将数组清空，不然一直触发
                    mHits = null;
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        //获取应用名和版本号
        String version = (String) new AppInfos(getActivity(),null).getAppInfo()[2];
        // Index 2 of the AppInfos array is taken as the version name and formatted with the
        // default locale.
        tvAppVersion.setText(String.format(Locale.getDefault(),"For Android V%1$s (Kid Version)",version));
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_item_1://官网
                try {
                    // Any exception, such as having no browser, is caught and shown as a toast
                    // instead of crashing.
                    NetUtils.openWebByBrowser(getActivity(), "http://www.vendor-site.example/");
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(getActivity(), R.string.open_web_browser_error);
                }

                break;
            case R.id.view_item_2://拨打客服
                // Nothing is dialled until the positive button is pressed; that button dials and
                // then closes the dialog.
                final BaseDialog baseDialog = new BaseDialog(getActivity());
                baseDialog.setTitle(R.string.comment);
                baseDialog.setMessage("确定要拨打客服电话吗？");
                baseDialog.setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TelUtils.callToWatch(getActivity(), SERVICE_PHONE);
                        baseDialog.dismiss();
                    }
                });
                baseDialog.setNegativeButton(null);
                break;
            case R.id.view_item_3://微博
                try {
                    NetUtils.openWebByBrowser(getActivity(), "http://weibo.com/sample_brand");
                } catch (Exception e) {
                    ToastUtil.show(getActivity(), R.string.open_web_browser_error);
                }
                break;
        }
    }

    /**
     * Puts one link span over the whole text, from 0 to its length, with the private-title string
     * and the given URL. Setting LinkMovementMethod is what makes clicks on the span reach it;
     * without it the text is not clickable.
     */
    private static void formatURL(TextView editText, String url) {
        CharSequence text = editText.getText();
        Spannable spannable = new SpannableString(text);
        int length = text.length();
        URLSpan span = MyURLSpan.get(editText.getContext()
                        .getString(R.string.private_title),
                url);

        spannable.setSpan(span, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setText(spannable);
        editText.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
