package SelmeNia.reader.app.service;

import f.f.f0;

/**
 * Adds no members; all behaviour comes from f0.
 */
public class MyOSNotificationExtender extends f0{

}
