// Stand-in for android-spinnerwheel's click listener (antistatic.spinnerwheel.OnWheelClickedListener):
// called when an item of the wheel is tapped, with that item's index.
package antistatic.spinnerwheel;

public interface OnWheelClickedListener {
    void onItemClicked(AbstractWheel wheel, int itemIndex);
}
