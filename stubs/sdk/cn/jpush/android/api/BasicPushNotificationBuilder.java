/*
 * Stand-in for JPush's BasicPushNotificationBuilder: the app only declares a field of this type.
 */
package cn.jpush.android.api;

public class BasicPushNotificationBuilder {
}
