/*
 * Shows each GeofenceBean's name and address in a RecyclerView row. The click and long-click
 * listeners stored by the setters are handed to each view holder when it is created, so they
 * should be set before rows are built. setData replaces the list and refreshes every row.
 */
package linktop.bw.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.jdkids.R;

import java.util.ArrayList;

import utils.objects.GeofenceBean;
import utils.viewholders.BaseViewHolder;
import utils.viewholders.GeofenceViewHolder;

/**
 * File Name：GeofenceRecyclerAdapter<br/>
 */
public class GeofenceRecyclerAdapter extends RecyclerView.Adapter<GeofenceViewHolder> {
    private ArrayList<GeofenceBean> data;

    private BaseViewHolder.RecyclerItemClickListener itemClickListener;
    private BaseViewHolder.RecyclerItemLongClickListener itemLongClickListener;

    public void setOnItemClickListerner(
            BaseViewHolder.RecyclerItemClickListener listerner) {
        this.itemClickListener = listerner;
    }

    public void setOnItemLongClickListerner(
            BaseViewHolder.RecyclerItemLongClickListener listerner) {
        this.itemLongClickListener = listerner;
    }

    /**
     * A null list is accepted and shows zero rows.
     */
    public void setData(ArrayList<GeofenceBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public GeofenceViewHolder onCreateViewHolder(ViewGroup parent,
                                                 int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.geofence_recycler_list_item, parent, false);
        // The listeners are captured here, so a listener set after creation does not reach holders
        // that already exist.
        return new GeofenceViewHolder(view, itemClickListener,
                itemLongClickListener);
    }

    @Override
    public void onBindViewHolder(GeofenceViewHolder holder, int position) {
        GeofenceBean bean = data.get(position);
        // A null entry skips both setText calls, so a recycled holder keeps the text from its
        // previous binding.
        if (bean != null) {
            holder.geoTitle.setText(bean.getGeofenceName());
            holder.geoAddr.setText(bean.getGeofenceAddr());
        }
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }
}
