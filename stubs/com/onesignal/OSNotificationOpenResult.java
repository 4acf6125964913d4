// Stand-in for the OneSignal 3.x SDK's OSNotificationOpenResult class (not served by any registry): the app only passes it around.
package com.onesignal;

public class OSNotificationOpenResult {
}
