/*
 * Shows a watch's contact list, lets the user add, rename and delete its editable entries, and
 * pushes those changes to the server. Members arrive as a map keyed by account, from the
 * application cache or from GetMemberTask. doList turns the map into the ordered mList the adapter
 * draws. Each local edit changes mList at once and is queued in syncList. EditWhiteListTask sends
 * the queue; on success the queued changes are applied to memberMap and the list is fetched again,
 * while leaving with a non-empty queue first asks whether to sync.
 */
package linktop.bw.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.jdkids.R;
import com.zendatro.oauth.MiscUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import linktop.bw.adapters.ContactsAdapter;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ToastUtil;

import utils.common.CheckUtil;
import utils.common.LogUtils;
import utils.common.PidJudgeUtils;
import utils.common.SPUtils;
import utils.nets.EditWhiteListTask;
import utils.nets.GetMemberTask;
import utils.objects.MemberBean;
import utils.viewholders.BaseViewHolder;

public class ContactsActivity extends BaseActivity implements GetMemberTask.OnGetMembers, View
        .OnClickListener, EditWhiteListTask.OnCallBackResult, BaseViewHolder
        .RecyclerItemLongClickListener {

    /**
     * Members keyed by account string; editResult removes and puts entries under getAccount(), and
     * getMember looks up the signed-in account in it.
     */
    private HashMap<String, MemberBean> memberMap;

    /**
     * Adapter also receives unWhiteSize and the free slot count, so it can treat the leading
     * entries apart from the editable tail.
     */
    private ContactsAdapter mAdapter;
    /**
     * Rows in display order: the flag 0/2 entry, the flag 1 entry, non-editable flag 4 entries,
     * then editable flag 4 entries. Rows are changed here at once, before any sync.
     */
    private ArrayList<MemberBean> mList = new ArrayList<>();
    private BaseDialog dialog;
    /**
     * Changes not yet sent; entries with action 1 are removals and all others are puts, as
     * editResult applies them.
     */
    private ArrayList<MemberBean> syncList = new ArrayList<>();
    /**
     * Count of rows ahead of the editable entries in mList.
     */
    private int unWhiteSize;
    /**
     * Capacity for adding: 20, or the current row count when that is larger. It stays 0 until
     * doList runs, so AddContact refuses until a list has loaded.
     */
    private int maxSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_contact_list);
        initTitleBar();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_contacts);
        findViewById(R.id.btn_sync_list).setOnClickListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        mAdapter = new ContactsAdapter(this);
        mAdapter.setOnItemLongClickListener(this);
        recyclerView.setAdapter(mAdapter);
        // With a non-empty cached map the list is drawn at once and then refreshed from the
        // server; otherwise only the fetch runs.
        memberMap = BearApplication.getInstance().getMemberMap();
        if (memberMap != null) {
            if (memberMap.size() != 0) {
                doList();
                getMemberFromServer();
            } else {
                getMemberFromServer();
            }
        } else {
            LogUtils.e("getMemberFromServer", "memberMap is null");
            getMemberFromServer();
        }
    }

    private void initTitleBar() {
        // This handler guards leaving the screen: with unsent changes it asks first instead of
        // finishing.
        setToolbar(-1, -11, "default", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (syncList.size() != 0) {
                    showExistDialog();
                } else {
                    finish();
                }
            }
        });
        setToolbar(0, 0, getString(R.string.contact), null);
        setToolbar(1, R.drawable.icon_add_contact, "", new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AddContact();
            }
        });

    }

    protected void AddContact() {
        // Devices matched by isAnHuiTel or isPT33 are refused outright; others need a support
        // value of 1 or 3.
        if (!PidJudgeUtils.isAnHuiTel(BearApplication.deviceId) && !PidJudgeUtils.isPT33(BearApplication.deviceId)) {
            int deviceSupport = BearApplication.getInstance().getDeviceSupport(BearApplication.deviceId);
            if (deviceSupport == 1 || deviceSupport == 3) {
                // Because maxSize equals the row count once that passes 20, adding is refused
                // whenever the list has 20 or more rows, e.g. 20 rows gives maxSize 20 and 20 < 20
                // is false.
                if (mList.size()<maxSize) {
                    showEditMembersDialog(getString(R.string.add),null,-1);
                }else {
                    ToastUtil.show(getBaseContext(),R.string.contact_list_full);
                }
            }else{
                ToastUtil.show(getBaseContext(),R.string.no_support_contact);
            }
        }else {
            ToastUtil.show(getBaseContext(),R.string.no_support_contact);
        }



    }

    /**
     * Appends to mList without clearing it, so callers must empty mList first, as getMember does.
     * Members with flags other than 0, 1, 2 and 4 are left out, and a later flag 0 or 2 member
     * replaces an earlier one.
     */
    private void doList() {
        Set<String> keySet = memberMap.keySet();
        Iterator<String> iterator = keySet.iterator();
        ArrayList<MemberBean> flagList = new ArrayList<MemberBean>();
        ArrayList<MemberBean> subList = new ArrayList<MemberBean>();
        MemberBean ablut = null;
        MemberBean another = null;
        while (iterator.hasNext()) {
            String key = iterator.next();
            MemberBean bean = memberMap.get(key);
            int flag = bean.getFlag();
            if (flag == 0) {
                ablut = bean;
            } else if (flag == 1) {
                another = bean;
            } else if (flag == 2) {
                ablut = bean;
            } else if (flag == 4) {
                if (bean.isCanEdit()) {
                    subList.add(bean);
                } else {
                    flagList.add(bean);
                }
            }
        }
        //去重
        if (subList.size() != 0) {
            rm:
            for (int i = 0; i < subList.size(); i++) {
                String account = subList.get(i).getAccount();
                String number = MiscUtil.getNumber(account);
                if (ablut != null && MiscUtil.getNumber(ablut.getAccount()).equals(number)) {
                    subList.remove(i);
                    i = 0;
                    continue;
                }
                if (another != null && MiscUtil.getNumber(another.getAccount()).equals(number)) {
                    subList.remove(i);
                    i = 0;
                    continue;
                }

                int flagSize = flagList.size();
                if (flagSize == 0) {
                    continue;
                }
                for (int j = 0; j < flagSize; j++) {
                    if (MiscUtil.getNumber(flagList.get(j).getAccount()).equals(number)) {
                        subList.remove(i);
                        i = 0;
                        // A match in the inner loop removes the entry and jumps to the outer
                        // loop's next pass.
                        continue rm;
                    }
                }
            }
        }
        // Either fixed entry may be null here; the remove(null) calls drop the placeholders.
        mList.add(0, ablut);
        mList.add(1, another);
        mList.addAll(2, flagList);
        mList.remove(null);

        // Taken before the editable entries are appended, so it counts only the leading rows.
        unWhiteSize = mList.size();
        mList.addAll(mList.size(), subList);
        mList.remove(null);
        // Example: 12 rows with unWhiteSize 3 gives maxSize 20 and 17 free slots for the adapter;
        // 23 rows gives maxSize 23 and no free slots.
        if (mList.size() > 20) {
            maxSize = mList.size();
        } else {
            maxSize = 20;
        }
        mAdapter.setUnWhiteSize(unWhiteSize, maxSize - unWhiteSize);
        mAdapter.setList(mList);

    }

    private void getMemberFromServer() {
        // The progress dialog is dismissed in getMember on a reply, or just below when there is no
        // device id.
        showProgressDialog("获取通讯录列表...", true);
        if (!"".equals(BearApplication.deviceId) && BearApplication.deviceId != null) {
            GetMemberTask getMemberTask = new GetMemberTask(getBaseContext(), BearApplication.deviceId);
            getMemberTask.setOnGetMembers(this);
            getMemberTask.execute();
        } else {
            ToastUtil.show(getBaseContext(), "列表获取失败");
            dismissProgressDialog();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sync_list) {
            startSyncList(true);
        }
    }

    private void startSyncList(boolean showProgress) {
        // Nothing is sent for an empty queue, so the progress dialog is never left open without a
        // task.
        if (syncList.size() == 0) {
            ToastUtil.show(getBaseContext(), "当前通讯录已是最新的");
            return;
        }
        if (showProgress) {
            showProgressDialog("同步中...", true);
        }
        String deviceId = BearApplication.deviceId;
        EditWhiteListTask editWhiteListTask = new EditWhiteListTask(getBaseContext(), deviceId);
        editWhiteListTask.setParams(syncList);
        editWhiteListTask.setOnCallBackResult(this);
        editWhiteListTask.execute();
    }

    //点击添加好友/修改好友
    public void showEditMembersDialog(String btn,final MemberBean bean, final int position) {
        dialog = new BaseDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_add_contact, null);
        final EditText etName = (EditText) view.findViewById(R.id.et_name);
        final EditText etTelNum = (EditText) view.findViewById(R.id.et_tel_num);

        // Input is capped at 5 characters for the name and 12 for the number, matching the 3 to 12
        // digit rule checked on save.
        CheckUtil.insertLimit(etName, 5);
        CheckUtil.insertLimit(etTelNum, 12);

        if (bean != null) {
            dialog.setTitle("修改成员信息");
            etName.setText(bean.getRelation());
            etTelNum.setText(bean.getAccount());
        } else {
            dialog.setTitle("添加手表通讯录");
        }
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etName.getText().toString();
                String phoneNum = etTelNum.getText().toString();
                if (CheckUtil.isCharIllegal(name)) {
                    ToastUtil.show(getBaseContext(), "输入包含非法字符,请重新输入");
                    return;
                }
                if (name.length() == 0) {
                    ToastUtil.show(getBaseContext(), BearApplication.getInstance().getString(R.string.empty));
                    return;
                }

                if (phoneNum.length() < 3) {
                    ToastUtil.show(getBaseContext(), "请输入3~12位的号码");
                    return;
                }
                // Stored accounts are reduced with MiscUtil.getNumber before comparing, while
                // typed input is compared as entered. The same number is refused only when adding;
                // a repeated name is refused unless it belongs to the row being edited.
                for (int i = 0, size = mList.size(); i < size; i++) {
                    MemberBean memberBean = mList.get(i);
                    String memberName = memberBean.getRelation();
                    String memberPhoneNum = MiscUtil.getNumber(memberBean.getAccount());
                    if (phoneNum.equals(memberPhoneNum) &&
                            name.equals(memberName)) {
                        ToastUtil.show(getBaseContext(), "该成员已存在");
                        return;
                    }
                    if (bean == null) {
                        if (phoneNum.equals(memberPhoneNum)) {
                            ToastUtil.show(getBaseContext(), "该号码已存在");
                            return;
                        }
                    }
                    if (i != position && name.equals(memberName)) {
                        ToastUtil.show(getBaseContext(), "名字重复了，换一个吧");
                        return;
                    }
                }
                boolean isChange = true;
                if (bean != null) {
                    // Editing with no change just closes. A change of name only keeps isChange
                    // false, so the old entry is not queued for removal and only the new one is
                    // queued.
                    if (bean.getAccount().equals(phoneNum) && bean.getRelation().equals(name)) {
                        dialog.dismiss();
                        return;
                    } else if (bean.getAccount().equals(phoneNum)) {
                        isChange = false;
                    }
                }
                // Edits are modeled as a new editable flag 4 member with action 2, appended to the
                // end of mList instead of at the old row's place.
                MemberBean memberBean = new MemberBean();
                memberBean.setRelation(name);
                memberBean.setAccount(phoneNum);
                memberBean.setCanEdit(true);
                memberBean.setFlag(4);
                memberBean.setAction(2);

                mList.remove(bean);
                mList.add(memberBean);
                // When the number changed, the old entry is queued with action 1 before the new
                // one, so the sync carries both a removal and an add.
                if(bean!=null){
                    if(isChange){
                        bean.setAction(1);
                        syncList.add(bean);
                    }
                }
                syncList.add(memberBean);
                dialog.dismiss();
                mAdapter.setList(mList);
            }
        });
        dialog.setCustomView(view);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        final MemberBean bean = mList.get(position);
        // Only editable rows can be deleted; a long press on other rows does nothing.
        if (bean.isCanEdit()) {
            dialog = new BaseDialog(this);
            dialog.setTitle("提示");
            dialog.setMessage("成员(" + bean.getRelation() + ")将从通讯列表里删除！");
            dialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton(getString(R.string.delete), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting an entry already in the queue, such as one added this session, only
                    // cancels that queued change; otherwise a removal is queued.
                    if (syncList.contains(bean)) {
                        syncList.remove(bean);
                    } else {
                        bean.setAction(1);
                        syncList.add(bean);
                    }
                    mList.remove(bean);
                    // Same capacity rule as doList, recomputed because the row count dropped.
                    if (mList.size() > 20) {
                        maxSize = mList.size();
                    } else {
                        maxSize = 20;
                    }
                    mAdapter.setList(mList);
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is not called here, so the back key does not close the screen while changes are
        // unsent.
        if (keyCode == KeyEvent.KEYCODE_BACK && syncList.size() != 0) {
            showExistDialog();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void editResult(int status, String resp) {
        LogUtils.wtf("status:"+status , "resp:"+resp);
        if (status == 200) {
            MemberBean memberBean;
            // Queued changes are applied in order, so a removal and a later add under the same
            // account leave the add in memberMap.
            for (int i = 0, size = syncList.size(); i < size; i++) {
                memberBean = syncList.get(i);
                if (memberBean.getAction() == 1) {
                    memberMap.remove(syncList.get(i).getAccount());
                } else {
                    memberMap.put(memberBean.getAccount(), memberBean);
                }
            }
            syncList.clear();
            // The refetch keeps the progress dialog open until getMember dismisses it.
            showProgressDialog("更新通讯录列表...", true);
            getMemberFromServer();
        } else {
            ToastUtil.show(getBaseContext(), "同步失败");
            dismissProgressDialog();
        }
    }

    private void showExistDialog() {
        dialog = new BaseDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage("通讯录列表已改变，仍然不同步退出吗？");
        // Leaving this way drops syncList without sending it.
        dialog.setNegativeButton("退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("同步", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSyncList(true);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void getMemberAccount(Context context, String account) {

    }

    @Override
    public void getMember(Context context, int code, final String deviceId, String account,
                          final HashMap<String, MemberBean> map) {
        // On success the fetched map replaces memberMap and is registered with the application
        // under the device id. The signed-in account's relation name is also stored for that
        // device before the rows are rebuilt.
        if (code == 200) {
            memberMap = map;
            BearApplication.getInstance().addReLationMap(deviceId, memberMap);
            MemberBean item = memberMap.get(account);
            if (item != null) {
                SPUtils.storeUserNDevRelation(context, account, deviceId, item.getRelation());
            }
            // Cleared first because doList only appends.
            if (mList.size() != 0) {
                mList.clear();
            }
            doList();
        } else {
            ToastUtil.show(getBaseContext(), "列表获取失败");
        }
        // Runs for both outcomes, closing the dialog from getMemberFromServer or from a successful
        // sync.
        dismissProgressDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
