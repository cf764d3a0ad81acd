/*
 * Shows the members linked to the current device and lets the user invite one by phone number or
 * remove one. The member map is first taken from the application's cache, then refreshed by a
 * GetMemberTask. Each result rebuilds mList through doList and hands it to the ContactsAdapter.
 * Invitations and removals both go through InvitationTask with type "0" or "1". invitationResult
 * then updates mList, memberMap and the application's copy before fetching from the server again.
 * deletPosition carries the row chosen in showDeletInvitatesDialog over to the removal result.
 */
package linktop.bw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import utils.common.SPUtils;
import utils.nets.GetMemberTask;
import utils.nets.InvitationTask;
import utils.objects.MemberBean;
import utils.viewholders.BaseViewHolder;

public class MemberActivity extends BaseActivity
		implements View.OnClickListener, BaseViewHolder.RecyclerItemLongClickListener, GetMemberTask.OnGetMembers, InvitationTask.OnInvitationResult{
	private ContactsAdapter mAdapter;
	/**
	 * Members keyed by account. A successful server fetch replaces the whole map, and local edits
	 * are written back to the application with addReLationMap.
	 */
	private HashMap<String, MemberBean> memberMap;
	/**
	 * Rows in display order, built by doList and appended to by invitation results. Its size is
	 * checked against maxSzie before a new invitation starts.
	 */
	private ArrayList<MemberBean> mList = new ArrayList<MemberBean>();
	/**
	 * Count of rows placed before the flag-3 entries, set in doList.
	 */
	private int unInvitateListSize;
	/**
	 * Row index waiting for a removal result; -1 means no removal is pending.
	 */
	private int deletPosition = -1;
	/**
	 * Invitation limit: 6, or the current row count when there are more than 6 rows. It is
	 * recomputed in doList.
	 */
	private int maxSzie = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.layout_member);
		initToolbar();
		initView();
	}

	private void initToolbar() {
		setToolbar(-1, -11, "default", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setToolbar(0, 0, BearApplication.getInstance().getString(R.string.member), null);
	}

	private void initView() {
		RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recycler_members);
		Button btn_invitate = (Button) findViewById(R.id.btn_invitation);
		// Only a bound device gets a working invite button; otherwise the button is hidden.
		if (BearApplication.getInstance().isBindDev(BearApplication.deviceId)) {
			btn_invitate.setOnClickListener(this);
		} else {
			btn_invitate.setVisibility(View.GONE);
		}
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);// 创建布局管理
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);// 设置为垂直布局，这也是默认的
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setHasFixedSize(true);
		mAdapter = new ContactsAdapter(this);
		mAdapter.setItemViewType(1);
		mAdapter.setOnItemLongClickListener(this);
		mRecyclerView.setAdapter(mAdapter);
		// A cached map with entries is shown right away. The server is asked in every case so the
		// list is brought up to date.
		memberMap = BearApplication.getInstance().getMemberMap();
		if (memberMap != null) {
			if (memberMap.size() != 0) {
				doList();
				getMemberFromServer();
			}else{
				LogUtils.e("getMemberFromServer", "memberMap.size is 0");
				getMemberFromServer();
			}
		} else {
			LogUtils.e("getMemberFromServer", "memberMap is null");
			getMemberFromServer();
		}
	}

	@Override
	public void onClick(View v) {
		// Stops before the dialog once the row count reaches maxSzie. With 6 rows and the default
		// limit of 6, only the toast is shown.
		if(mList.size()>=maxSzie){
			ToastUtil.show(getBaseContext(), BearApplication.getInstance().getString(R.string.invitations_is_full));
			return;
		}
		final BaseDialog dialog = new BaseDialog(this);
		dialog.setTitle(R.string.invitations_phone);
		// change the Custom View
		View view = LayoutInflater.from(this).inflate(R.layout.layout_add_contact, null);
		view.findViewById(R.id.et_name).setVisibility(View.GONE);
		final EditText mEditPhone = (EditText) view.findViewById(R.id.et_tel_num);
		mEditPhone.setHint(getString(R.string.input_11phone));
		CheckUtil.insertLimit(mEditPhone, 12);
		dialog.setCanceledOnTouchOutside(false);
		// The phone book button opens the contact picker with request code 1; the picked number
		// comes back in onActivityResult.
		dialog.setNeutralButton(BearApplication.getInstance().getString(R.string.phone_book), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MemberActivity.this, SystemContactListActivity.class);
				startActivityForResult(intent, 1);
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = mEditPhone.getText().toString();
				// Only an 11-character entry is accepted. Any other length shows the hint as a
				// toast and leaves the dialog open.
				if (phone.length() == 11) {
					int size = mList.size();
					boolean existInviatte = false;
					for (int i = 0; i < size; i++) {
						MemberBean contact = mList.get(i);
						// Rows with flag 3 are skipped, so their numbers do not block a new
						// invitation. Every other row's account goes through MiscUtil.getNumber
						// before the comparison.
						if (contact.getFlag() != 3) {
							String account = MiscUtil.getNumber(contact.getAccount());
							if (phone.equals(account)) {
								existInviatte = true;
								break;
							}
						}
					}
					if (existInviatte) {
						ToastUtil.show(getBaseContext(), BearApplication.getInstance().getString(R.string.isGuardianship));
					} else {
						startInvitateOrCancel(phone, "0");
						dialog.dismiss();
					}
				} else {
					ToastUtil.show(getBaseContext(), BearApplication.getInstance().getString(R.string.input_11phone));
				}
			}
		});
		dialog.setCustomView(view);
	}

	/**
	 * type "0" sends an invitation and "1" cancels one; the outcome arrives in invitationResult.
	 */
	private void startInvitateOrCancel(String phone, String type) {
		InvitationTask task = new InvitationTask(getBaseContext(), type, phone);
		task.setOnInvitationReuslt(this);
		task.execute();
	}

	/**
	 * Sorts the map into display order: the main member (flag 0 or 2), the minor member (flag 1),
	 * non-editable flag-4 members, then flag-3 members. It only appends, so callers must clear
	 * mList first.
	 */
	private void doList() {
		Set<String> keySet = memberMap.keySet();
		Iterator<String> iterator = keySet.iterator();
		MemberBean mainTip = null;
		MemberBean minorTip = null;
		ArrayList<MemberBean> guardianshipList = new ArrayList<MemberBean>();
		ArrayList<MemberBean> inviteList = new ArrayList<>();
		while (iterator.hasNext()) {
			String key = iterator.next();
			MemberBean contact = memberMap.get(key);
			int flag = contact.getFlag();
			// When several entries share flag 0/2 or flag 1, the last one the iterator yields is
			// kept.
			if (flag == 0 || flag == 2) {
				mainTip = contact;
			} else if (flag == 1) {
				minorTip = contact;
			} else if (flag == 4) {
				if (!contact.isCanEdit()) {
					guardianshipList.add(contact);
				}
			} else if (flag == 3) {
				inviteList.add(contact);
			}
		}

		mList.add(0, mainTip);
		mList.add(1, minorTip);
		mList.addAll(2, guardianshipList);
		// A missing main or minor member leaves a null slot, and each remove(null) drops the first
		// one left. Example: a main member, no minor member and two flag-4 members give [main,
		// null, g1, g2], then [main, g1, g2], so unInvitateListSize is 3.
		mList.remove(null);
		this.unInvitateListSize = mList.size();
		mList.addAll(unInvitateListSize, inviteList);
		mList.remove(null);
		// Continuing the example with one flag-3 row, the size is 4, maxSzie stays 6 and the
		// adapter receives 3 and 3.
		if(mList.size()>6){
			maxSzie = mList.size();
		}else{
			maxSzie = 6;
		}
		mAdapter.setUnWhiteSize(unInvitateListSize, maxSzie - unInvitateListSize);//设定从现在的membermap中，可以邀请监护人的数量
		mAdapter.setList(mList);
	}

	private void getMemberFromServer() {
		showProgressDialog(BearApplication.getInstance().getString(R.string.updata_list), true);
		// The progress dialog is already open, so this early return has to dismiss it itself.
		if ("".equals(BearApplication.deviceId) || BearApplication.deviceId == null) {
			ToastUtil.show(getBaseContext(), BearApplication.getInstance().getString(R.string.updata_list_f));
			dismissProgressDialog();
			return;
		}
		GetMemberTask task = new GetMemberTask(getBaseContext(), BearApplication.deviceId);
		task.setOnGetMembers(this);
		task.execute();
	}

	@Override
	public void invitationResult(int statusCode, int resultCode, String type, HashMap<String, Boolean> stateMap, ArrayList<MemberBean> guardianshipArrayList) {
		// The failure branches dismiss the progress dialog here. The success branches leave that
		// to getMember, which runs after the refetch.
		if (statusCode == 200) {
			if (resultCode == 0) {
				if (type.equals("0")) {
					Set<String> stringSet = stateMap.keySet();
					Iterator<String> iterator = stringSet.iterator();
					StringBuffer buffer = new StringBuffer();
					while (iterator.hasNext()) {
						String key = iterator.next();
						// Adds one line per number in the result map, marked as success or
						// failure.
						boolean state = stateMap.get(key);
						buffer.append(BearApplication.getInstance().getString(R.string.phone_num));
						buffer.append(key);
						buffer.append(state ? "  邀请成功" : "  邀请失败");
						buffer.append("\n");
					}
					showInvitattionResultDialog(buffer.toString());

					// drop entries already shown in the list; the index only advances when nothing was removed
					for (int j = 0; j < guardianshipArrayList.size(); ) {
						MemberBean contact = guardianshipArrayList.get(j);
						String account = contact.getAccount();
						boolean isExit = false;
						for (int i = 0; i < mList.size(); i++) {
							String contactAccount = mList.get(i).getAccount();
							if (account.equals(contactAccount)) {
								isExit = true;
								guardianshipArrayList.remove(contact);//监护人列表中，被叠加掉
								break;
							}
						}
						if (!isExit) {
							j++;
						}
					}
					// Members returned by the invitation that passed the filter are shown at the
					// end at once, before the server list replaces them.
					mList.addAll(mList.size(), guardianshipArrayList);
					mList.remove(null);
					mAdapter.setList(mList);
					int size = guardianshipArrayList.size();
					if(size!=0){
						String deviceId = BearApplication.deviceId;
						if (memberMap == null) {
							memberMap = new HashMap<String, MemberBean>();
						}
						for (int i = 0; i < size; i++) {
							MemberBean contact = guardianshipArrayList.get(i);
							if(contact != null){
								// Stored under their account, so the application's cache holds
								// them until the next fetch.
								memberMap.put(contact.getAccount(), contact);
							}
						}
						BearApplication.getInstance().addReLationMap(deviceId, memberMap);
					}

					// Fetches the server copy again, so flags and order come from the server
					// rather than the local additions.
					getMemberFromServer();
				}
				if (type.equals("1")) {//取消监护
					// deletPosition is only set by showDeletInvitatesDialog. When it is -1, the
					// list is left alone and only the refetch runs.
					if(deletPosition!=-1){
						MemberBean contact = mList.get(deletPosition);
						mList.remove(deletPosition);
						deletPosition = -1;
						mAdapter.setList(mList);
						memberMap.remove(contact.getAccount());
						String deviceId = BearApplication.deviceId;
						BearApplication.getInstance().addReLationMap(deviceId, memberMap);
					}
					getMemberFromServer();
				}
			} else if (resultCode == 2) {
				ToastUtil.show(getBaseContext(), "手机号码错误");
				dismissProgressDialog();
			}
		} else if (statusCode == -1) {
			ToastUtil.show(getBaseContext(), "网络未连接");
			dismissProgressDialog();
		} else {
			ToastUtil.show(getBaseContext(), BearApplication.getInstance().getString(R.string.check_network));
			dismissProgressDialog();
		}
	}

	private void showInvitattionResultDialog(String message) {
		BaseDialog dialog = new BaseDialog(this);
		dialog.setTitle("邀请结果");
		dialog.setMessage(message);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 100 from the contact picker carries a number, in the "tel" extra; any
		// other result is ignored.
		if (resultCode == 100) {
			String phone = data.getStringExtra("tel");
			// Same length and duplicate checks as the dialog's confirm button, but the invitation
			// is sent straight away.
			if (phone.length() == 11) {
				int size = mList.size();
				boolean existInviatte = false;
				for (int i = 0; i < size; i++) {
					MemberBean contact = mList.get(i);
					if (contact.getFlag() != 3) {
						String account = MiscUtil.getNumber(contact.getAccount());
						if (phone.equals(account)) {
							existInviatte = true;
							break;
						}
					}
				}
				if (existInviatte) {
					ToastUtil.show(getBaseContext(), BearApplication.getInstance().getString(R.string.isGuardianship));
				} else {
					startInvitateOrCancel(phone, "0");
				}
			} else {
				ToastUtil.show(getBaseContext(), "请以11位手机号码作为邀请号码");
			}
		} else {
			return;
		}
	}

	@Override
	public void onItemLongClick(View view, int position) {
	}

	/**
	 * Stores the row index first, so invitationResult can remove that row when the cancel
	 * succeeds. The member's account is sent as the phone argument.
	 */
	public void showDeletInvitatesDialog(final MemberBean contact, int deletPosition) {
		this.deletPosition = deletPosition;
		final BaseDialog dialog = new BaseDialog(this);
		dialog.setTitle(R.string.comment);
		dialog.setMessage(R.string.rm_Guardianship);
		dialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressDialog(BearApplication.getInstance().getString(R.string.Deleting), true);
				startInvitateOrCancel(contact.getAccount(), "1");
				dialog.dismiss();
			}
		});
	}

	@Override
	public void getMember(Context context, int resultCode, String deviceId, String phone, HashMap<String, MemberBean> memberMap) {
		if (resultCode == 200) {
			if(memberMap != null){
				// The server map replaces the local one and is stored in the application under the
				// returned deviceId.
				this.memberMap = memberMap;
				BearApplication.getInstance().addReLationMap(deviceId, this.memberMap);
				// When the given phone number is among the members, its relation to this device is
				// saved to preferences.
				if(this.memberMap.containsKey(phone)){
					SPUtils.storeUserNDevRelation(MemberActivity.this, phone, deviceId, this.memberMap.get(phone).getRelation());
				}
				// The list must be cleared because doList only appends; otherwise each refresh
				// would repeat every row.
				if (mList.size() != 0)
					mList.clear();
				doList();
			}

		} else {
			ToastUtil.show(getBaseContext(), R.string.list_update_failure);
		}
		// Runs on success and failure alike. It closes the dialog opened by getMemberFromServer or
		// by the delete confirmation.
		dismissProgressDialog();
	}

	@Override
	public void getMemberAccount(Context context,String account) {
		
	}
}
