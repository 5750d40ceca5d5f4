// Stand-in for the Millennial Media SDK's com.millennialmedia.AppInfo: the app's site id, which the
// stand-in does not need.
package com.millennialmedia;

public class AppInfo {
	public void setSiteId(String siteId) {}
}
