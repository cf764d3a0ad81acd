/*
 * Runs a feedback form with six tappable category labels, a message field and a contact field.
 * Tapping a label selects it and keeps its trimmed text as the title, and tapping the selected
 * label again clears the choice. Submitting accepts the form only when title, message and contact
 * are all non-empty. It then shows a thank-you toast and finishes the host activity, but only when
 * that host is a MoreSetActivity; otherwise it shows a toast asking for the missing details.
 */
package linktop.bw.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatro.jdkids.R;

import java.util.ArrayList;

import linktop.bw.activity.MoreSetActivity;
import linktop.bw.uis.ToastUtil;

import utils.common.LogUtils;

/**
 * 意见反馈界面
 */
public class FeedBackFragment extends BaseFragment implements View.OnClickListener {

    // title of current feedback
    private String title = "";

    // 对应类型的TextView
    private int[] resTvFeedTit = new int[]{R.id.tv_fb_title_1, R.id.tv_fb_title_2,
            R.id.tv_fb_title_3, R.id.tv_fb_title_4, R.id.tv_fb_title_5, R.id.tv_fb_title_6,};
    // 所有类型的TextView，用户将之前、当前选中的取消、设置
    private ArrayList<TextView> tvList;

    // 设置选中的Title在数组对应的位置
    private int currentPos = -1;

    /**
     * Message body and contact text; they are looked up in initView, so commitFeedBack depends on
     * onCreateView having run first.
     */
    private EditText feedMSG, feed_userInfo;

    /**
     * Stays null when the host is not a MoreSetActivity, and then an accepted submission closes
     * nothing.
     */
    private MoreSetActivity moreAc;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MoreSetActivity)
            moreAc = (MoreSetActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View contentLayout = inflater.inflate(R.layout.fragment_feedback, container, false);
        initView(contentLayout);
        return contentLayout;
    }

    private void initView(View v) {
        this.tvList = new ArrayList<>();
        // tvList is filled in the same order as resTvFeedTit, so index pos in changeFeedTitle is
        // the label with the pos-th id.
        for (int i = 0; i < this.resTvFeedTit.length; i++) {
            TextView temp = v.findViewById(this.resTvFeedTit[i]);
            temp.setOnClickListener(this);
            this.tvList.add(temp);
        }

        this.feedMSG = v.findViewById(R.id.editText2);
        this.feed_userInfo = v.findViewById(R.id.editText3);

        Button btn_commit = v.findViewById(R.id.button1);
        btn_commit.setOnClickListener(this);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Each title id is mapped to its index in resTvFeedTit, so the six cases pass 0 to 5.
        switch (v.getId()) {
            case R.id.tv_fb_title_1:
                this.changeFeedTitle(0);
                break;
            case R.id.tv_fb_title_2:
                this.changeFeedTitle(1);
                break;
            case R.id.tv_fb_title_3:
                this.changeFeedTitle(2);
                break;
            case R.id.tv_fb_title_4:
                this.changeFeedTitle(3);
                break;
            case R.id.tv_fb_title_5:
                this.changeFeedTitle(4);
                break;
            case R.id.tv_fb_title_6:
                this.changeFeedTitle(5);
                break;
            case R.id.button1:
                this.commitFeedBack();
                break;
        }
    }

    // 设置反馈意见标题
    private void changeFeedTitle(int pos) {
        // A second tap on the selected label toggles it off: for example tapping the third label
        // sets currentPos 2 and the title, and tapping it again resets currentPos to -1 and the
        // title to empty.
        if (currentPos == pos) {    //取消已经选择的
            TextView tvClear = tvList.get(pos);
            tvClear.setBackgroundResource(R.drawable.bg_fb_uncheck);
            tvClear.setTextColor(getResources().getColor(android.R.color.darker_gray));
            currentPos = -1;
            title = "";
        } else {
            currentPos = pos;
            // Every label other than pos is reset to the unchecked look, so at most one label is
            // highlighted at a time.
            for (int i = 0; i < tvList.size(); i++) {
                TextView temp = tvList.get(i);
                if (i == pos) {
                    // The title is the label's displayed text, so a label showing only spaces
                    // gives an empty title that commit rejects.
                    title = temp.getText().toString().trim();
                    temp.setBackgroundResource(R.drawable.bg_fb_check);
                    temp.setTextColor(getResources().getColor(android.R.color.black));
                } else {
                    temp.setBackgroundResource(R.drawable.bg_fb_uncheck);
                    temp.setTextColor(getResources().getColor(android.R.color.darker_gray));
                }
            }
        }
    }

    // 提交意见反馈
    private void commitFeedBack() {

        String content = this.feedMSG.getText().toString();
        String userInfo = this.feed_userInfo.getText().toString();

        // TextUtils.isEmpty treats null and "" as empty; content and userInfo are not trimmed, so
        // text made only of spaces counts as filled in.
        boolean t = !TextUtils.isEmpty(title);
        boolean c = !TextUtils.isEmpty(content);
        boolean p = !TextUtils.isEmpty(userInfo);

        LogUtils.e("commitFeedBack", "标题:" + title + "\n内容:" + content + "\n用户:" + userInfo);

        if (t && c && p) {
            ToastUtil.show(getActivity(), "谢谢您提供的宝贵意见，我们会及时处理。");
            if (moreAc != null) moreAc.finish();
        } else {
            ToastUtil.show(getActivity(), "请填写完整的信息，方便我们及时处理并联系您");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
