/*
 * Handles one incoming push per intent, parsing the "message" extra as JSON only for regular
 * messages that carry extras. An EVENT push raises the stored badge count, sends MainActivity's
 * alarm broadcast and posts a notification built from the payload. A BAN push calls
 * writeMemberOut(true), stops SuperCashService and sends the ban broadcast. Parse errors are
 * logged and the push is dropped, and the wake lock is released on both the empty and the
 * non-empty path.
 */
package welbevik.kr.co.supercash;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * When the service is finished, it calls {@code completeWakefulIntent()}
 * to release the wake lock.
 */
public class GcmIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;
	public static final int MQTT_NOTIFICATION_UPDATE = 2;

	private SuperApplication myApplication = null;
	private HttpManager httpManager = null;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		myApplication = SuperApplication.getInstance();
		httpManager = new HttpManager(this);

		String packageName = getPackageName();
		getSharedPreferences(packageName, MODE_PRIVATE);
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);
		String collaspsingKey = getResources().getString(R.string.GCM_PUSH_CATEGORY);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			// Only regular messages are handled; other message types are ignored.
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				String broadcastMessage = extras.getString("message");

				try {
					JSONObject jobj = new JSONObject(broadcastMessage);
					String pushType = jobj.getString("push_type");

					if (pushType.equals("EVENT")) {
						try {
							// The badge count is raised before the other fields are read, so a
							// payload that lacks title or msg still increments it.
							int nBadgeCout = myApplication.getBadgeCount();
							nBadgeCout++;
							myApplication.setBadgeCount(nBadgeCout);

							String txtTitle = jobj.getString("title");
							String txtMessage = jobj.getString("msg");

							String imgUrl = jobj.getString("url");
							// Defaults to 0 when the payload has no notificationid. The value is
							// added to CUSTOM_NOTIFICATION, so an id of 3 gives
							// CUSTOM_NOTIFICATION + 3.
							int nNotificationId = 0;

							if (jobj.isNull("notificationid") == false)
								nNotificationId = jobj.getInt("notificationid");

							// A literal "null" string in url is treated as having no image.
							if (imgUrl.equals("null"))
								imgUrl = "";

							// type defaults to "Y" and headup to an empty string when the payload
							// leaves them out.
							String txtNotificationType = "Y";

							if (jobj.isNull("type") == false)
								txtNotificationType = jobj.getString("type");

							String txtHeadup = "";
							
							if ( jobj.isNull("headup") == false)
								txtHeadup = jobj.getString("headup");

							// The alarm broadcast goes out before the notification is posted.
							broadcastAlarmMessage();

							myApplication.notifyUser(txtTitle, txtMessage,
									imgUrl, SuperApplication.CUSTOM_NOTIFICATION
											+ nNotificationId,
									txtNotificationType, txtHeadup);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (pushType.equals("BAN")) {
						myApplication.writeMemberOut(true);

						Intent nServiceIntent = new Intent(this,
								SuperCashService.class);
						this.stopService(nServiceIntent);
						broadcastBan();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Release the wake lock provided by the WakefulBroadcastReceiver.
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
		else {
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}

	private void broadcastAlarmMessage() {
		Intent intent = new Intent();
		intent.setAction(MainActivity.ALARM_INTENT);
		sendBroadcast(intent);
	}

	private void broadcastBan() {
		Intent intent = new Intent();
		intent.setAction(MainActivity.BAN_INTENT);
		sendBroadcast(intent);
	}
}
