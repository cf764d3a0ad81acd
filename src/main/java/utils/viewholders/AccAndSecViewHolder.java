/*
 * Caches the title and name text views of a RecyclerView row at construction, so the adapter can
 * fill them on bind without repeated lookups; clicks come through BaseViewHolder.
 */
package utils.viewholders;

import android.view.View;
import android.widget.TextView;

import org.litepal.R;

public class AccAndSecViewHolder extends BaseViewHolder {
    public TextView title, name;

    public AccAndSecViewHolder(View itemView, RecyclerItemClickListener clickListener, RecyclerItemLongClickListener longClickListener) {
        super(itemView, clickListener, longClickListener);
        title = itemView.findViewById(R.id.title);
        name = itemView.findViewById(com.zendatro.jdkids.R.id.name);
    }
}
