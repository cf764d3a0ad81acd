/*
 * Binds a list of MemberBean into contact rows in one of two modes chosen by itemViewType. Each
 * row shows a head icon, a relation label formatted by the member's flag, and the account number.
 * An editable row also gets a tap target that opens an edit dialog in ContactsActivity or a delete
 * dialog in MemberActivity. setItemViewType and setUnWhiteSize do not refresh the list, so they
 * take effect on the next bind; setList triggers that refresh. The long-click listener is only
 * read when view holders are created.
 */
package linktop.bw.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.jdkids.R;
import com.zendatro.oauth.MiscUtil;

import java.io.File;
import java.util.ArrayList;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.ContactsActivity;
import linktop.bw.activity.MemberActivity;

import utils.common.Config;
import utils.common.LogUtils;
import utils.common.UserHeadIconUtils;
import utils.objects.MemberBean;
import utils.viewholders.BaseViewHolder;
import utils.viewholders.ContactsViewHolder;

/**
 * File Name：ContactsAdapter<br/>
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactsViewHolder> {

    /**
     * Holds the caller's list by reference; each bind and each click reads it by position.
     */
    private ArrayList<MemberBean> mList;
    private BaseViewHolder.RecyclerItemLongClickListener mClickLongListener;
    /**
     * 0 shows a formatted phone number and the edit label; 1 shows the delete label and its own
     * relation formats. Any value other than 0 or 1 takes the else branch of both checks.
     */
    private int itemViewType = 0;
    /**
     * limit and unWhiteSize only feed the group header count; for example 8 members, unWhiteSize 3
     * and limit 10 give "(5/10)".
     */
    private int limit;
    private int unWhiteSize;
    private Activity activity;

    /**
     * The activity is used for string lookups and the icon utility. Clicks go to it through
     * instanceof checks.
     */
    public ContactsAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null list is allowed and shows zero rows.
     */
    public void setList(ArrayList<MemberBean> list) {
        mList = list;
        notifyDataSetChanged();
    }



    /**
     * Stores the header counts without calling notifyDataSetChanged.
     */
    public void setUnWhiteSize(int unWhiteSize,int size) {
        this.limit = size;
        this.unWhiteSize = unWhiteSize;
    }

    @Override
    public int getItemCount() {
        // Returning 0 for a null list means onBindViewHolder never runs against a null mList.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public void onBindViewHolder(ContactsViewHolder holder, int position) {
        MemberBean bean = mList.get(position);
        String relation = bean.getRelation();
        boolean isCanEdit = bean.isCanEdit();
        String account = bean.getAccount();
        int flag=bean.getFlag();

        showHeadIcon(holder.ivHeadImg, account, relation);

        LogUtils.e("position:" + position, "relation:" + relation + " flag:" + flag);
        // In mode 1, flags 0, 2 and 1 each wrap the relation in a different format string. In any
        // other mode, flags 0 and 2 share one format. Other flags keep the raw relation.
        if (itemViewType == 1) {
            if (flag == 0) {
                relation = BearApplication.getInstance().getString(R.string.relation_mine, relation);

            } else if (flag == 2) {
                relation = BearApplication.getInstance().getString(R.string.relation_mian, relation);

            } else if (flag == 1) {
                relation = BearApplication.getInstance().getString(R.string.main_relation, relation);
            }
        } else {
            if (flag == 0||flag == 2) {
                relation = BearApplication.getInstance().getString(R.string.mine_relation, relation);
            }
        }

        holder.tvName.setText(relation);
        // The displayed number is normalised here, but showHeadIcon above was given the raw
        // account.
        account = MiscUtil.getNumber(account);
        if (itemViewType == 0) {
            account = BearApplication.getInstance().getString(R.string.phone, account);
            holder.tvEdit.setText(R.string.edit);
        } else {
            holder.tvEdit.setText(R.string.delete);
        }
        // Holders are recycled, so the header is hidden first; otherwise a header from an earlier
        // binding would remain.
        holder.tvGroup.setVisibility(View.GONE);
        holder.tvPhoneNum.setText(account);
        if (isCanEdit) {//亲情号码显示在白名单前面
            // The header appears only on an editable row whose previous row is not editable. An
            // editable row at position 0 gets no header, so the header marks the boundary only if
            // non-editable rows come first.
            if (position > 0 && !mList.get(position - 1).isCanEdit()) {
                holder.tvGroup.setVisibility(View.VISIBLE);
                String groupTitle = BearApplication.getInstance().getString(R.string.custom_white_list);
                if (itemViewType == 1) {
                    groupTitle = BearApplication.getInstance().getString(R.string.invitations_list);
                }
                groupTitle = groupTitle + "(" + (mList.size() - unWhiteSize) + "/" + limit + ")";
                holder.tvGroup.setText(groupTitle);
            }
            holder.tvEdit.setVisibility(View.VISIBLE);
            // The listener is attached again on every bind so it captures this bind's position.
            doEdite(position, holder.tvEdit);
            holder.layoutItem.setBackgroundResource(R.drawable.bg_shape_geofence_list);
        } else {
            // Non-editable rows get no edit or delete action.
            holder.tvEdit.setVisibility(View.GONE);
            holder.layoutItem.setBackgroundResource(R.drawable.bg_shape_geofence_list_normal);
        }
    }

    /**
     * Uses the image file cached under the normalised number when it exists and decodes. Otherwise
     * it starts from the icon UserHeadIconUtils gives for the account and replaces it when the
     * relation matches one of six localised relation strings. The two fallback branches are
     * identical, so any change must go into both. relation must be non-null because equals is
     * called on it.
     */
    private void showHeadIcon(ImageView imageView, String account, String relation) {
        String path = Config.getAppFilePath(Config.imagePath, MiscUtil.getNumber(account));
        File file = new File(path);
        if (file.exists()) {
            // decodeFile returns null for a file it cannot decode, which falls back to the default
            // icons.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                int resid = UserHeadIconUtils.newInstance(activity).getIcon(account);
                // The match uses the unformatted relation against the current locale's strings, so
                // only an exact text match selects a relation icon.
                if (relation.equals(activity.getString(R.string.dad))) {
                    resid = R.drawable.checkbox_dad_normal;
                } else if (relation.equals(activity.getString(R.string.mom))) {
                    resid = R.drawable.checkbox_mom_normal;
                } else if (relation.

                        equals(activity.getString(R.string.grandfather))) {
                    resid = R.drawable.checkbox_grandfather_normal;
                } else if (relation.

                        equals(activity.getString(R.string.grandmother))) {
                    resid = R.drawable.checkbox_grandmother_normal;
                } else if (relation.

                        equals(activity.getString(R.string.grandpa))) {
                    resid = R.drawable.checkbox_grandpa_normal;
                } else if (relation.

                        equals(activity.getString(R.string.grandma))) {
                    resid = R.drawable.checkbox_grandma_normal;
                }

                imageView.setImageResource(resid);
            }
        } else {

            int resid = UserHeadIconUtils.newInstance(activity).getIcon(account);
            if (relation.equals(activity.getString(R.string.dad))) {
                resid = R.drawable.checkbox_dad_normal;
            } else if (relation.equals(activity.getString(R.string.mom))) {
                resid = R.drawable.checkbox_mom_normal;
            } else if (relation.

                    equals(activity.getString(R.string.grandfather))) {
                resid = R.drawable.checkbox_grandfather_normal;
            } else if (relation.

                    equals(activity.getString(R.string.grandmother))) {
                resid = R.drawable.checkbox_grandmother_normal;
            } else if (relation.

                    equals(activity.getString(R.string.grandpa))) {
                resid = R.drawable.checkbox_grandpa_normal;
            } else if (relation.

                    equals(activity.getString(R.string.grandma))) {
                resid = R.drawable.checkbox_grandma_normal;
            }

            imageView.setImageResource(resid);
        }
    }

    /**
     * The click reads the bean at the position captured when the row was last bound. Both
     * instanceof checks run, so an activity of neither type does nothing.
     */
    private void doEdite(final int position, TextView view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberBean bean = mList.get(position);
                if (activity instanceof ContactsActivity) {
                    ((ContactsActivity) activity).showEditMembersDialog(
                            BearApplication.getInstance().getString(R.string.modify), bean, position);
                }
                if (activity instanceof MemberActivity) {
                    ((MemberActivity) activity).showDeletInvitatesDialog(bean, position);
                }
            }
        });
    }

    @Override
    public ContactsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false);
        // No click listener is passed. The long-click listener is read at creation, so setting it
        // later does not reach existing holders.
        ContactsViewHolder contactsViewHolder = new ContactsViewHolder(view, null, mClickLongListener);
        return contactsViewHolder;
    }

    public void setOnItemLongClickListener(BaseViewHolder.RecyclerItemLongClickListener clickLongListener) {
        this.mClickLongListener = clickLongListener;
    }

    /**
     * Does not refresh; call it before setList or rebind so rows pick up the mode.
     */
    public void setItemViewType(int itemViewType) {
        this.itemViewType = itemViewType;
    }

}
