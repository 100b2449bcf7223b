// Stand-in for the SDK's native HLS-to-RTSP service (native code that cannot be had) that the
// Hardware engine binds to. It serves no stream: binding gives no connection.
package com.akamai.amp.media.hls;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AkamaiHLSService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
