package lq.sdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the platform SDK's location tracker, with a stand-in device: each switch to a
 * tracking profile reports one fix at the position in the settings lq.latitude and lq.longitude.
 * Queued fixes are uploaded through the app's session.
 */
public class LQTracker
{
	public enum Status {
		OFF, OFF_UPLOAD_PENDING, TRACKING, TRACKING_UPLOAD_PENDING
	}

	private static final String OFF = "OFF";
	private static final List<String> PROFILES = Arrays.asList(OFF, "PASSIVE", "ACTIVE");
	private static final LQTracker tracker = new LQTracker();

	private String profile = OFF;
	private final List<JSONObject> queue = new ArrayList<>();
	private Date lastLocationUpdate;
	private Date lastSyncedLocationUpdate;

	public static LQTracker getTracker()
	{
		return tracker;
	}

	public boolean canSwitchToProfile(String name)
	{
		return PROFILES.contains(name);
	}

	public boolean setProfile(String name)
	{
		if (!canSwitchToProfile(name)) {
			return false;
		}
		profile = name;
		if (!name.equals(OFF)) {
			lastLocationUpdate = new Date();
			queue.add(new JSONObject()
				.put("date", lastLocationUpdate.getTime())
				.put("latitude", Double.parseDouble(System.getProperty("lq.latitude", "0")))
				.put("longitude", Double.parseDouble(System.getProperty("lq.longitude", "0"))));
		}
		return true;
	}

	public String getProfile()
	{
		return profile;
	}

	public Status getStatus()
	{
		if (profile.equals(OFF)) {
			return queue.isEmpty() ? Status.OFF : Status.OFF_UPLOAD_PENDING;
		}
		return queue.isEmpty() ? Status.TRACKING : Status.TRACKING_UPLOAD_PENDING;
	}

	public Date getDateOfLastLocationUpdate()
	{
		return lastLocationUpdate;
	}

	public Date getDateOfLastSyncedLocationUpdate()
	{
		return lastSyncedLocationUpdate;
	}

	public void uploadLocationQueueIfNecessary()
	{
		if (queue.isEmpty()) {
			return;
		}
		// The newest queued fix is always the last location update.
		Date newest = lastLocationUpdate;
		LQSession.getSession().runAPIRequest("POST", "location/update", new JSONObject().put("locations", queue), new LQSession.OnRunApiRequestListener() {
			public void onSuccess(JSONObject response)
			{
				queue.clear();
				lastSyncedLocationUpdate = newest;
			}

			// The queue stays for the next upload.
			public void onFailure(String error)
			{
			}
		});
	}
}
