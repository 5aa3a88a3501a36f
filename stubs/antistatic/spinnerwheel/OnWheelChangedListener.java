// Stand-in for android-spinnerwheel's change listener (antistatic.spinnerwheel.OnWheelChangedListener):
// called each time the wheel's current item changes.
package antistatic.spinnerwheel;

public interface OnWheelChangedListener {
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
