// Stand-in for the OneSignal 3.x SDK's NotificationExtenderService (obfuscated f.f.f0; not served by any registry): a plain service that nothing can bind to.
package f.f;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class f0 extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
