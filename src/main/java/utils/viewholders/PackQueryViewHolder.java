/*
 * Plain holder for a title and a value text view, with no click routing.
 */
package utils.viewholders;

import android.widget.TextView;

public class PackQueryViewHolder {
    public TextView tv_title;
    public TextView tv_value;
}
