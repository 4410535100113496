package cn.obdavio.sdk.wiiauth.senseid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.obdavio.sdk.wiiauth.LvdtAidlInterface;
import cn.obdavio.sdk.wiiauth.LvdtAidlListener;

/**
 * Stand-in for the SenseTime silent-liveness engine's service (no registry serves it): keeps the
 * listener the liveness screen reports to.
 */
public class SilentLvdtService extends Service {
    static volatile LvdtAidlListener listener;

    private final LvdtAidlInterface.LvdtAidlInterfaceStub binder = new LvdtAidlInterface.LvdtAidlInterfaceStub() {
        @Override
        public void setListener(LvdtAidlListener newListener) {
            listener = newListener;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        listener = null;
        return super.onUnbind(intent);
    }
}
