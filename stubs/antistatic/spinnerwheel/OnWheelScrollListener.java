// Stand-in for android-spinnerwheel's scroll listener (antistatic.spinnerwheel.OnWheelScrollListener):
// called when a drag or a scroll of the wheel starts, at each step of it and when it has settled.
package antistatic.spinnerwheel;

public interface OnWheelScrollListener {
    void onStarted(AbstractWheel wheel);

    void onScrolling(AbstractWheel wheel);

    void onFinished(AbstractWheel wheel);
}
