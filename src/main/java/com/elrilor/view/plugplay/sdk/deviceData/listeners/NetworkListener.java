/*
 * Reports the current connection as one of the UserParameters connection types.
 */
package com.elrilor.view.plugplay.sdk.deviceData.listeners;

import com.elrilor.view.plugplay.networking.parameters.UserParameters;

public interface NetworkListener {
    UserParameters.OXMConnectionType getConnectionType();
}
