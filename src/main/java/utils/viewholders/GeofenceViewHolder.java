/*
 * Keeps the two text views of a list row, read by id from the layout, for the adapter to fill; row
 * clicks and long clicks go through BaseViewHolder.
 */
package utils.viewholders;

import android.view.View;
import android.widget.TextView;

import com.zendatro.jdkids.R;

public class GeofenceViewHolder extends BaseViewHolder {
    public TextView geoTitle, geoAddr;

    public GeofenceViewHolder(View itemView, RecyclerItemClickListener clickListener, RecyclerItemLongClickListener longClickListener) {
        super(itemView, clickListener, longClickListener);
        geoTitle = itemView.findViewById(R.id.textView1);
        geoAddr = itemView.findViewById(R.id.textView2);
    }
}
