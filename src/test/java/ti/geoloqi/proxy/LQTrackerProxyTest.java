/*
 * Checks the tracker proxy from script: setting and reading profiles, refusing unknown ones,
 * reporting a location update, and uploading or keeping the queue depending on whether the server
 * answers.
 */
package ti.geoloqi.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.time.Instant;

import org.appcelerator.kroll.KrollLauncher;
import org.junit.Test;
import org.mozilla.javascript.RhinoException;

// The tracker is the app's one and outlives each run, so every test sets the profile it needs.
public class LQTrackerProxyTest
	extends WithApiServer {

	private static String run(String script)
	{
		// Each script gets a fresh proxy named tracker, but every proxy wraps the same tracker.
		return KrollLauncher.run("var tracker = new LQTrackerProxy(); " + script, "test");
	}

	@Test
	public void profileIsSetAndReadBack()
	{
		assertEquals("true ACTIVE", run("tracker.setProfile('ACTIVE') + ' ' + tracker.getProfile()"));
	}

	@Test
	public void unknownProfileIsRefusedAndTheCurrentOneStays()
	{
		// Setting OFF first gives a known starting point; WARP is refused by both calls and OFF
		// remains.
		assertEquals("false false OFF", run("tracker.setProfile('OFF');"
			+ " [tracker.canSwitchToProfile('WARP'), tracker.setProfile('WARP'), tracker.getProfile()].join(' ')"));
	}

	@Test
	public void switchToTrackingReportsALocationUpdate()
	{
		// Taken before the script runs, so the reported update date may not be earlier than this.
		Instant before = Instant.now();
		String[] state = run("tracker.setProfile('PASSIVE'); tracker.getStatus() + ' ' + tracker.getDateOfLastLocationUpdate()").split(" ");
		// A switch to a tracking profile queues one fix, so the upload is still pending.
		assertEquals("TRACKING_UPLOAD_PENDING", state[0]);
		assertFalse(Instant.parse(state[1]).isBefore(before));
	}

	@Test
	public void uploadEmptiesTheQueueAndSyncsTheNewestUpdate()
	{
		// Both dates are ISO strings, so == in script compares their text and is true when the
		// synced date is the newest update.
		assertEquals("TRACKING true", run("tracker.setProfile('ACTIVE'); tracker.uploadLocationQueueIfNecessary();"
			+ " tracker.getStatus() + ' ' + (tracker.getDateOfLastSyncedLocationUpdate() == tracker.getDateOfLastLocationUpdate())"));
	}

	@Test
	public void failedUploadKeepsTheQueue()
	{
		System.setProperty("lq.api.url", "http://localhost:1");
		// The refused connection makes the upload fail, so the queued fix stays and the status
		// stays pending.
		assertEquals("TRACKING_UPLOAD_PENDING", run("tracker.setProfile('ACTIVE'); tracker.uploadLocationQueueIfNecessary(); tracker.getStatus()"));
	}

	@Test
	public void setProfileWithoutArgumentIsAScriptError()
	{
		try {
			// Called with no argument, the binding rejects the call instead of passing null as the
			// profile.
			run("tracker.setProfile()");
			fail();
		} catch (RhinoException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Expected 1 but got 0"));
		}
	}
}
