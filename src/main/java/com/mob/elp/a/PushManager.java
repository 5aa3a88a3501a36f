/*
 * Accepts message bundles through messageReceived, skips a repeat of a workId while its stored end
 * time has not passed, and hands the rest to EXECUTOR: msgType 1 goes to task c, msgType 2 to
 * ReceiveTask. ReceiveTask dispatches the resulting PushMessage to every registered listener, or
 * parks it in pendingMessages when none is registered; each onResumed releases one parked message.
 * The activity tracker callbacks keep currentActivity on the resumed activity, which showDialog
 * needs before it shows a dialog; otherwise the message waits in dialogQueue. All of this state
 * sits on one lazily created instance.
 */
package com.mob.elp.a;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mob.MobSDK;
import com.mob.elp.MobELP;
import com.mob.elp.PushMessage;
import com.mob.elp.d.f;
import com.mob.elp.d.g;
import com.mob.mcl.MCLSDK;
import com.mob.tools.utils.ActivityTracker;
import com.mob.tools.utils.ResHelper;
import com.mob.tools.utils.UIHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 事件/消息 管理中心 */
public class PushManager implements MCLSDK.ELPMessageListener, ActivityTracker.Tracker {
    /**
     * A cached pool, so the c, ReceiveTask and b$b tasks run on pool threads, concurrently with
     * the caller and with each other.
     */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static volatile PushManager instance;
    public String mWorkId;

    private PushManager() {
    }

    private g store;
    /**
     * The maps keyed by workId keep one message per id; a later put with the same workId replaces
     * the earlier one.
     */
    HashMap<String, PushMessage> dialogQueue = new HashMap<String, PushMessage>();
    HashMap<String, MobELP.PushMessageListener> listeners = new HashMap<String, MobELP.PushMessageListener>();
    HashMap<String, PushMessage> pendingMessages = new HashMap<String, PushMessage>();

    public static PushManager getInstance() {
        // Double-checked locking with the volatile field: the outer check skips the lock once the
        // instance exists, and the inner one stops two threads that both saw null from each
        // creating an instance.
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    {
        // Runs at construction, so the context is read once, by whichever thread first calls
        // getInstance.
        Context context = MobSDK.getContext();
        store = new g(context);
    }

    /** 当收到消息时被调用 */
    public boolean messageReceived(Bundle bundle) {
        if (bundle != null) {
            try {
                // getInt yields 0 for a missing key, so without msgType no task runs, and without
                // expire the repeat check is skipped.
                int msgType = bundle.getInt("msgType");
                int expire = bundle.getInt("expire");
                String workId = bundle.getString("workId");

                synchronized (PushManager.class) {
                    // Reading and renewing the end time under one lock stops two bundles with the
                    // same workId from both passing.
                    if (expire != 0 && !TextUtils.isEmpty(workId)) {
                        long endTime = store.b(workId);
                        if (System.currentTimeMillis() > endTime) {
                            // Example: expire 60 stores now + 60000, and that workId's bundles
                            // arriving before then return true without being dispatched. The 1000L
                            // keeps the product in long, because an int expire above 2147483 would
                            // overflow.
                            endTime = System.currentTimeMillis() + (expire * 1000L);
                            store.a(workId, endTime);
                        } else {
                            return true;
                        }
                    }
                }
                if (msgType == 1) {
                    EXECUTOR.execute(new c(this, bundle, workId));
                } else if (msgType == 2) {
                    EXECUTOR.execute(new ReceiveTask(this, bundle, workId));
                }
            } catch (Throwable t) {
                com.mob.elp.d.e.a().a(t);
            }
        }
        return false;
    }

    public void prepare() {
        EXECUTOR.execute(new b$b(this));
    }

    public void addListener(String key, MobELP.PushMessageListener listener) {
        // An empty or null key is ignored; a null listener removes that key's entry.
        if (!TextUtils.isEmpty(key)) {
            if (listener == null) {
                listeners.remove(key);
            } else {
                listeners.put(key, listener);
            }
        }
    }

    public void removeWork(String workId) {
        if (store != null) {
            store.a(workId);
        }
    }

    public void addDialogMessage(String workId, PushMessage pushMessage) {
        dialogQueue.put(workId, pushMessage);
    }

    public void onCreated(Activity activity, Bundle bundle) {
    }

    private Activity currentActivity;

    public void onDestroyed(Activity activity) {
    }

    public void onPaused(Activity activity) {
        // Clearing only on a match keeps a late pause of an older activity from wiping out a newer
        // resumed one.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    public void onResumed(final Activity activity) {
        currentActivity = activity;
        EXECUTOR.execute(new b$b(this));
        // 从暂存队列中取出一条消息并分发给监听器
        try {
            if (pendingMessages != null && pendingMessages.size() > 0) {
                // HashMap order is unspecified, so which parked message goes first is arbitrary;
                // one goes out per resume and the rest wait.
                Iterator<String> workIds = pendingMessages.keySet().iterator();
                if (workIds.hasNext()) {
                    String key = workIds.next();
                    final PushMessage message = pendingMessages.get(key);
                    pendingMessages.remove(key);
                    dispatchToListeners(message);
                }
            }
        } catch (Throwable t) {
            com.mob.elp.d.e.a().a(t);
        }
    }

    public void onSaveInstanceState(Activity activity, Bundle bundle) {
    }

    public void onStarted(Activity activity) {
    }

    public void onStopped(Activity activity) {
    }

    void dispatchToListeners(final PushMessage message) {
        Iterator<String> keys = listeners.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            final MobELP.PushMessageListener listener = listeners.get(key);
            if (listener != null) {
                // 逐个调用监听器
                UIHandler.sendEmptyMessage(0, new Handler.Callback() {
                    public boolean handleMessage(Message msg) {
                        listener.messageReceived(message);
                        return false;
                    }
                });
            }
        }
    }

    /** 加载消息展示图片 */
    static void loadImages(PushManager manager, Context context, final PushMessage message, final String workId) {
        try {
            f imgLoader = new f();
            ArrayList<String> imgUrls = new ArrayList<String>();
            int screenWidth = ResHelper.getScreenWidth(context);
            int maxWidth = 1;
            int maxHeight = 1;
            // For example, on a 1080px screen where 54dp is 162px, type 1 gets a width of
            // (1080-162)/4 = 229 by integer division. An unknown type loads an empty list with 1x1
            // bounds.
            if (message.unfold.showType == 1) {
                imgUrls.addAll(message.unfold.images);
                maxWidth = (screenWidth - ResHelper.dipToPx(context, 54)) / 4;
                maxHeight = ResHelper.dipToPx(context, 60);
            } else if (message.unfold.showType == 2) {
                imgUrls.add(message.unfold.image);
                maxWidth = screenWidth - ResHelper.dipToPx(context, 42);
                maxHeight = ResHelper.dipToPx(context, 90);
            } else if (message.unfold.showType == 3) {
                imgUrls.add(message.unfold.image);
                maxWidth = ResHelper.dipToPx(context, 60);
                maxHeight = ResHelper.dipToPx(context, 60);
            } else if (message.unfold.showType == 4) {
                imgUrls.add(message.unfold.image);
                maxWidth = screenWidth - ResHelper.dipToPx(context, 12);
                maxHeight = ResHelper.dipToPx(context, 100);
            }
            imgLoader.a(imgUrls, maxWidth, maxHeight, new d(manager,message, workId));
        } catch (Throwable t) {
            com.mob.elp.d.e.a().a(t);
            // On failure, workId is passed to store.a, the same call removeWork makes.
            if (manager.store != null) {
                manager.store.a(workId);
            }
        }
    }

    /** 显示消息展示框*/
    static void showDialog(PushManager manager, PushMessage message, String workId) {
        try {
            Dialog dialog = com.mob.elp.b.a.b().a();
            // The dialog is shown only when there is a resumed activity and no dialog showing;
            // otherwise the message is parked in dialogQueue.
            if (manager.currentActivity != null && (dialog == null || !dialog.isShowing())) {
                com.mob.elp.b.a.b().a(manager.currentActivity, message, workId);
            } else {
                manager.dialogQueue.put(workId, message);
            }
        } catch (Throwable t) {
            com.mob.elp.d.e.a().a(t);
        }
    }
}
