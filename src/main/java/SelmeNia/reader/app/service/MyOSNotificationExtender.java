package SelmeNia.reader.app.service;

import com.onesignal.NotificationExtenderService;

/**
 * Adds no members; all behaviour comes from NotificationExtenderService.
 */
public class MyOSNotificationExtender extends NotificationExtenderService {

}
