/*
 * Lets the user pick a notification ring from a list and saves the choice per account. The saved
 * index is read from SPUtils under "ring_index_" plus a number derived from the "_userI" account
 * string, handed to SelectRingsAdapter and scrolled into view. Save stores the adapter's current
 * index and ring name under the same per-account keys and returns the name to the caller with
 * result code SAVE_RING.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.jdkids.R;
import com.zendatro.oauth.MiscUtil;

import linktop.bw.adapters.SelectRingsAdapter;

import utils.common.SPUtils;

public class SelectRingsActivity extends BaseActivity {

    /**
     * Sent as the result code on save, so the caller checks the result code against this value.
     */
    public static final int SAVE_RING = 0xa5;
    private SelectRingsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_select_rings);
        initUI();
        initToolbar();
    }

    private void initToolbar() {
        setToolbar(-1, -11, "default", getDefaultClickListener(this));
        setToolbar(0, 0, getString(R.string.setting_notify_voice), null);
        setToolbar(1, 0, getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the adapter is missing the result is still SAVE_RING but with no intent, so
                // the caller gets no ring name.
                Intent intent = null;
                if (mAdapter != null) {
                    int index = mAdapter.index;
                    String name_ring = mAdapter.ringList.get(index);
                    String number = MiscUtil.getNumber(SPUtils.getAccountString(getBaseContext(), "_userI"));
                    // Index and name are stored under keys that include the account number, so
                    // each account keeps its own ring.
                    SPUtils.put(getBaseContext(), "ring_index_" + number, index);
                    SPUtils.put(getBaseContext(), "ring_name_" + number, name_ring);
                    intent = new Intent();
                    intent.putExtra("ring_name_", name_ring);
                }
                setResult(SAVE_RING, intent);
                finish();
            }
        });
    }

    private void initUI() {
        RecyclerView mRecycleView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycleView.setLayoutManager(linearLayoutManager);
        mRecycleView.setItemAnimator(new DefaultItemAnimator());
        mRecycleView.setHasFixedSize(true);
        // With nothing saved for this account the default 0 is used, so the list starts at the
        // first position.
        int number_ = (Integer) SPUtils.get(this, "ring_index_" + MiscUtil.getNumber(SPUtils.getAccountString(this, "_userI")), 0);
        mAdapter = new SelectRingsAdapter(this, number_);
        mRecycleView.setAdapter(mAdapter);
        mRecycleView.scrollToPosition(number_);
    }
}
