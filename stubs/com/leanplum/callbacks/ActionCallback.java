// Stand-in for the Leanplum SDK's com.leanplum.callbacks.ActionCallback: the responder that
// Leanplum calls when one of the app's actions (in-app message templates) is to be shown.
package com.leanplum.callbacks;

import com.leanplum.ActionContext;

public abstract class ActionCallback {
	public abstract boolean onResponse(ActionContext context);
}
