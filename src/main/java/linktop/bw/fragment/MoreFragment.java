/*
 * Builds the "more" menu from the more_set string array, paired by index with icons, and routes
 * taps either to AddNewDeviceActivity or to MoreSetActivity. goneAccItem hides the second row
 * (account and security). Later positions are then shifted up by one when passed as the extra, so
 * it still matches the EXTRA_ constant of the row tapped.
 */
package linktop.bw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zendatro.jdkids.R;
import com.zendatro.jdkids.databinding.FragmentSimpleListBinding;

import java.util.ArrayList;
import java.util.List;

import linktop.bw.activity.AddNewDeviceActivity;
import linktop.bw.activity.MoreSetActivity;
import linktop.bw.adapters.BindingRecyclerAdapter;
import linktop.bw.uis.CustomRecyclerView;

import utils.objects.ListItem;

public class MoreFragment extends SimpleListFragment implements CustomRecyclerView.RecyclerItemClickListener {
    /**
     * Indexed by position in more_set, so it needs at least as many icons as that array has
     * strings.
     */
    private static final int[] icons = new int[]{
            R.drawable.ic_item_add_device,//添加设备
            R.drawable.ic_item_acc_safe,//账户与安全
            R.drawable.ic_item_about,//关于
    };

    /**
     * Set by goneAccItem. It removes the row only if set before onActivityCreated runs, and it
     * changes how clicks map from then on.
     */
    private boolean isGoneAccItem;
    private BindingRecyclerAdapter<ListItem> mAdapter;

    public static final int EXTRA_ADD_DEVICE = 0;
    public static final int EXTRA_ACCANDSEC = 1;
    public static final int EXTRA_ABOUT = 2;


    @Override
    protected void onCreateView(FragmentSimpleListBinding fragBinding) {
        mAdapter = new BindingRecyclerAdapter<>(getContext(), R.layout.item_more);
        fragBinding.setAdapter(mAdapter);
        fragBinding.setItemClick(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<ListItem> listItems = new ArrayList<>();
        String[] more_set = getResources().getStringArray(R.array.more_set);
        for (int i = 0; i < more_set.length; i++) {
            // The last argument is true only for the first row.
            ListItem listItem = ListItem.create(getContext(), i, icons[i], more_set[i], "", null, 0 == i);
            listItems.add(listItem);
        }
        mAdapter.addItems(listItems);
        if (isGoneAccItem) {
            mAdapter.removeItem(1);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (position == 0) {//添加新设备
            // With the account row hidden, the first row finishes the host activity instead of
            // adding a device.
            if (isGoneAccItem) {
                getActivity().finish();
            } else {
                startActivity(new Intent(getContext(), AddNewDeviceActivity.class));
            }
        } else {
            Intent intent = new Intent(getActivity(), MoreSetActivity.class);
            // For example, with the account row hidden, tapping position 1 (about) sends 2, which
            // equals EXTRA_ABOUT.
            intent.putExtra("extra", isGoneAccItem ? position + 1 : position);
            // Positions 1 and 2 start MoreSetActivity for a result with request code 0 on the host
            // activity, so the result goes to the activity rather than to this fragment.
            if (position == 1 || position == 2) {
                getActivity().startActivityForResult(intent, 0);
            } else {
                getActivity().startActivity(intent);
            }
        }
    }

    public void goneAccItem() {
        isGoneAccItem = true;
    }
}
