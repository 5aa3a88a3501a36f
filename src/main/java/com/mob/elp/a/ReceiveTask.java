/*
 * Runs on PushManager's executor for a msgType 2 bundle: its "data" string is turned into a
 * PushMessage tagged with workId by createPushMessage. The message is then dispatched to the
 * listeners, or parked in pendingMessages for the next onResumed.
 */
package com.mob.elp.a;

import android.os.Bundle;
import android.text.TextUtils;

import com.mob.elp.PushMessage;

class ReceiveTask implements Runnable {
    final PushManager manager;
    final Bundle bundle;
    final String workId;

    ReceiveTask(PushManager manager,Bundle bundle, String workId) {
        this.manager=manager;
        this.bundle = bundle;
        this.workId = workId;
    }

    public void run() {
        try {
            String data = bundle.getString("data");
            // A missing or empty data string, or a null result from createPushMessage, ends the
            // task with nothing dispatched, parked or logged.
            if (TextUtils.isEmpty(data)) {
                return;
            }

            PushMessage message = PushMessage.createPushMessage(data, workId);
            if (message == null) {
                return;
            }
            // 监听器不为空，直接回调；如果为空，先进入暂存队列
            if (manager.listeners.size() > 0) {
                manager.dispatchToListeners(message);
            } else {
                manager.pendingMessages.put(workId, message);
            }
        } catch (Throwable t) {
            com.mob.elp.d.e.a().a(t);
        }
    }

}
