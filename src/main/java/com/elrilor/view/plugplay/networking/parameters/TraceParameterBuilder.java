/*
 * Appends the trace owner and then the trace ID from BFAConfiguration's static fields to an ad
 * call URL on every call, without checking either value first.
 */
package com.elrilor.view.plugplay.networking.parameters;

import com.elrilor.view.plugplay.sdk.BFAConfiguration;
import com.elrilor.view.plugplay.utils.helpers.Utils;

public class TraceParameterBuilder extends ParameterBuilder {

    String traceOwnerKey = "ox.internal.trace.owner";
    String traceIDKey = "ox.internal.trace.id";

    public String appendBuilderParameters(String url) {
        String retUrl = url;
        retUrl = Utils.appendQueryStringParameter(retUrl, traceOwnerKey, BFAConfiguration.traceOwner);
        retUrl = Utils.appendQueryStringParameter(retUrl, traceIDKey, BFAConfiguration.traceID);

        return retUrl;
    }
}
