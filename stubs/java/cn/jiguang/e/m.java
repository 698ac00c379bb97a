// Plain stand-in for a task of the push SDK, started by cn.jiguang.e.l; it does nothing.
package cn.jiguang.e;

import android.content.Context;

final class m implements Runnable {

    m(Context context, long value) {
    }

    @Override
    public void run() {
    }
}
