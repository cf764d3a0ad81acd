package linktop.bw.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import utils.objects.PositonInfo;

/**
 * Rows of place suggestions for the geofence search: the place's name, with its district below.
 */
public class GeofencePoiSearchAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final List<PositonInfo> mList;

    public GeofencePoiSearchAdapter(Context context, List<PositonInfo> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public PositonInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The platform's two-line row: text1 for the name, text2 for the district.
            convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(android.R.id.text1);
            holder.district = convertView.findViewById(android.R.id.text2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PositonInfo info = getItem(position);
        holder.name.setText(info.getName());
        holder.district.setText(info.getDistrict());
        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        TextView district;
    }
}
