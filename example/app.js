// Example app: the signed-in account, one request of each kind, and a location tracked and uploaded.
var session = new LQSessionProxy();
print('account: token ' + session.getAccessToken() + ', user id ' + session.getUserId() +
	', username ' + session.getUsername() + ', anonymous ' + session.isAnonymous());

function callback(name) {
	return {
		onSuccess: function (response) { print(name + ' onSuccess: ' + JSON.stringify(response)); },
		onFailure: function (error) { print(name + ' onFailure: ' + JSON.stringify(error)); }
	};
}
session.getRequest('account/profile', { fields: 'name,bio' }, callback('getRequest'));
session.postRequest('place/create', { name: 'Home', radius: 150 }, callback('postRequest'));
session.apiRequest('PUT', 'account/profile', { bio: 'Walks a lot' }, callback('apiRequest PUT'));
try {
	session.getRequest('account/profile', {});
} catch (e) {
	print('getRequest with two arguments: ' + e);
}

var tracker = new LQTrackerProxy();
function state(when) {
	print(when + ': profile ' + tracker.getProfile() + ', status ' + tracker.getStatus() +
		', last update ' + tracker.getDateOfLastLocationUpdate() +
		', last synced ' + tracker.getDateOfLastSyncedLocationUpdate());
}
state('start');
print('canSwitchToProfile("WARP") ' + tracker.canSwitchToProfile('WARP') + ', setProfile("WARP") ' + tracker.setProfile('WARP'));
print('setProfile("PASSIVE") ' + tracker.setProfile('PASSIVE') + ', getProfile() ' + tracker.getProfile());
state('after switch');
tracker.uploadLocationQueueIfNecessary();
state('after upload');
tracker.uploadLocationQueueIfNecessary();
state('after second upload');
try {
	tracker.setProfile();
} catch (e) {
	print('setProfile with no argument: ' + e);
}
