// Stand-in for the OneSignal 3.x SDK's NotificationExtenderService (not served by any registry): a plain service that nothing can bind to.
package com.onesignal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NotificationExtenderService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
