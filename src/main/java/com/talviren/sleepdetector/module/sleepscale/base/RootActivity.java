/*
 * Hosts a stack of RootFragment screens in a full-screen FrameLayout built in code with id framid,
 * handing the subclass's root fragment to a StackManager. onCreate is final, so subclasses put
 * their setup in onCreateNow, which runs only after the manager, userid and type are set. Back
 * presses pop the manager's stack unless isShow is true. Other keys go to an optional KeyCallBack.
 */
package com.talviren.sleepdetector.module.sleepscale.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.talviren.sleepdetector.R;

/**
 * 描述: 子模块初始页面的基类，用以管理该界面下所有与之关联的fragment
 * 需要与{@link com.talviren.sleepdetector.module.sleepscale.base.RootFragment}一起使用
 */

public abstract class RootActivity extends AppCompatActivity {

    public StackManager manager;
    public int userid;
    /**
     * Overwritten by getStringExtra in onCreate, so it becomes null when the intent has no "type"
     * extra, despite the empty default.
     */
    public String type="";
    /**
     * When true, the back key returns false instead of popping the stack. It is toggled through
     * setShowIndex.
     */
    public boolean isShow=false;

    @Override
    final protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout fragment = new FrameLayout(this);
        fragment.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        fragment.setId(R.id.framid);
        setContentView(fragment);
        RootFragment fm = getRootFragment();
        manager = new StackManager(this);
        manager.setFragment(fm);
        // Read after the manager exists but before onCreateNow, so subclass setup sees userid (-1
        // if there is no "id" extra) and type.
        userid=getIntent().getIntExtra("id",-1);
        type=getIntent().getStringExtra("type");
        onCreateNow(savedInstanceState);
    }

    public void onCreateNow(Bundle savedInstanceState){
    }


    /**
     * 设置fragment切换动画，交由栈管理器处理
     *
     * @param run_in_from_right
     * @param run_out_to_left
     * @param back_run_in_from_left
     * @param back_run_out_to_right
     */
    public void setAnim(int run_in_from_right, int run_out_to_left,
                        int back_run_in_from_left, int back_run_out_to_right) {
        manager.setAnim(run_in_from_right, run_out_to_left, back_run_in_from_left, back_run_out_to_right);
    }


    public int getUserId(){
        return userid;
    }

    public String getType(){
        return type;
    }


    /**
     * 该方法的子类实现中需要返回该{@link com.talviren.sleepdetector.module.sleepscale.base.RootActivity}下所关联
     * 的{@link com.talviren.sleepdetector.module.sleepscale.base.RootFragment}
     *
     * @return 该{@link com.talviren.sleepdetector.module.sleepscale.base.RootActivity}下所关联
     * 的{@link com.talviren.sleepdetector.module.sleepscale.base.RootFragment}
     */
    abstract protected RootFragment getRootFragment();


    /**
     * 对返回键的弹出回退栈事件进行拦截,连接该{@link com.talviren.sleepdetector.module.sleepscale.base.RootActivity}
     * 下栈管理器的弹出堆栈功能与activity的返回键
     * 其他按键交由已设置的{@link KeyCallBack}处理
     *
     * @param keyCode
     * @param event
     * @return 返回true，则拦截当前返回键监听，不再继续向下传播；
     * 若返回false，则表示继续向下传播
     */
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here even when a callback is set, so a KeyCallBack never receives
        // KEYCODE_BACK.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if(isShow){
                return false;
            }else{
                // Returning true without calling super keeps the default back handling from also
                // running after the pop.
                manager.onBackPressed();
                return true;
            }
        }else if(callBack!=null){
            return callBack.onKeyDown(keyCode,event);
        }
        // Only reached for keys other than back when no callback is set.
        return super.onKeyDown(keyCode, event);
    }

    public KeyCallBack callBack;
    public void setKeyCallBack(KeyCallBack callBack){
        this.callBack=callBack;
    }

    public void setShowIndex(Boolean flag){
        this.isShow=flag;
    }

}
