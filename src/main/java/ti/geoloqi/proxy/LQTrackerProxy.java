/*
 * Lets script use the app's location tracker, which is fetched once when the proxy is built. Each
 * method forwards to the tracker. The status enum becomes its constant name, and dates are turned
 * into strings by toIsoString.
 */
package ti.geoloqi.proxy;

import java.util.Date;

import lq.sdk.LQTracker;
import org.appcelerator.kroll.KrollProxy;

/**
 * Native proxy of the app's location tracker. Dates reach script as ISO 8601 strings, or null
 * before there is one.
 */
public class LQTrackerProxy
	extends KrollProxy {

	private final LQTracker tracker = LQTracker.getTracker();

	public boolean canSwitchToProfile(String profile)
	{
		return tracker.canSwitchToProfile(profile);
	}

	public boolean setProfile(String profile)
	{
		return tracker.setProfile(profile);
	}

	public String getProfile()
	{
		return tracker.getProfile();
	}

	public String getStatus()
	{
		// name() gives the constant as declared, for example "TRACKING_UPLOAD_PENDING".
		return tracker.getStatus().name();
	}

	public String getDateOfLastLocationUpdate()
	{
		return toIsoString(tracker.getDateOfLastLocationUpdate());
	}

	public String getDateOfLastSyncedLocationUpdate()
	{
		return toIsoString(tracker.getDateOfLastSyncedLocationUpdate());
	}

	public void uploadLocationQueueIfNecessary()
	{
		tracker.uploadLocationQueueIfNecessary();
	}

	private static String toIsoString(Date date)
	{
		// Instant.toString prints UTC in ISO 8601, so a Date at epoch millisecond 0 becomes
		// "1970-01-01T00:00:00Z"; a missing date stays null.
		return date == null ? null : date.toInstant().toString();
	}
}
