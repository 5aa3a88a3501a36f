// Stand-in for android-spinnerwheel's adapter interface (antistatic.spinnerwheel.adapters.WheelViewAdapter):
// what a wheel asks its adapter for, the number of items and the view of one item.
package antistatic.spinnerwheel.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);
}
