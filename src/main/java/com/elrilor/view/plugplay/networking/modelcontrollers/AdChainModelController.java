/*
 * Builds the ACJ request url for an ad configuration and fires it as a GET through a
 * BaseNetworkTask. Every other builder receives the basic parameter builder's table, so they all
 * fill one set of parameters. URLBuilder turns that set into the query behind the path for the
 * request's domain. The controller keeps the last task it started so destroy can cancel it.
 */
package com.elrilor.view.plugplay.networking.modelcontrollers;

import com.elrilor.view.plugplay.models.AdConfiguration;
import com.elrilor.view.plugplay.networking.BaseNetworkTask;
import com.elrilor.view.plugplay.networking.ResponseHandler;
import com.elrilor.view.plugplay.networking.parameters.AppInfoParameterBuilder;
import com.elrilor.view.plugplay.networking.parameters.BasicParameterBuilder;
import com.elrilor.view.plugplay.networking.parameters.DeviceInfoParameterBuilder;
import com.elrilor.view.plugplay.networking.parameters.GeoLocationParameterBuilder;
import com.elrilor.view.plugplay.networking.parameters.NetworkParameterBuilder;
import com.elrilor.view.plugplay.networking.parameters.ParameterBuilder;
import com.elrilor.view.plugplay.networking.parameters.PersonalInfoParameterBuilder;
import com.elrilor.view.plugplay.networking.urlBuilder.OpenXACJPathBuilder;
import com.elrilor.view.plugplay.networking.urlBuilder.URLBuilder;
import com.elrilor.view.plugplay.sdk.BFAConfiguration;
import com.elrilor.view.plugplay.utils.logger.BFALogger;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Requests the ad chain (ACJ) for a configuration and hands the answer to a ResponseHandler.
 */
public class AdChainModelController {

    private static String TAG = "AdChainModelController";
    private BasicParameterBuilder basicParameterBuilder;
    private BaseNetworkTask networkTask;

    public AdChainModelController(BasicParameterBuilder basicParameterBuilder) {
        this.basicParameterBuilder = basicParameterBuilder;
    }

    /**
     * The url carries the basic parameters (with the request's user parameters), then the app
     * info, device, network, geo and personal info ones.
     */
    public void getAdsACJStyle(AdConfiguration config, ResponseHandler responseHandler) {
        // Each builder below gets this same Hashtable instance, so all of their values end up in
        // the basic builder's parameters.
        Hashtable<String, String> params = basicParameterBuilder.parameters;
        ArrayList<ParameterBuilder> builders = new ArrayList<>();
        // The basic builder heads the list that URLBuilder is given, followed by the five builders
        // sharing its table.
        builders.add(basicParameterBuilder);
        builders.add(new AppInfoParameterBuilder(params));
        builders.add(new DeviceInfoParameterBuilder(params));
        builders.add(new NetworkParameterBuilder(params));
        builders.add(new GeoLocationParameterBuilder(params));
        builders.add(new PersonalInfoParameterBuilder(params));

        BaseNetworkTask.GetUrlParams getUrlParams = new BaseNetworkTask.GetUrlParams();
        // The request identifier's domain picks the host for the path builder; a null request or
        // identifier throws here, before any task starts.
        getUrlParams.url = new URLBuilder(new OpenXACJPathBuilder(), builders).buildURL(config.request.identifier.domain).fullURL();
        getUrlParams.requestType = "GET";
        // Set by BFAConfiguration.init; before init it is null, and BaseNetworkTask then sends no
        // User-Agent header.
        getUrlParams.userAgent = BFAConfiguration.userAgent;
        BFALogger.debug(TAG, "ACJ request: " + getUrlParams.url);

        // Each call replaces this reference, so destroy cancels only the latest request; an
        // earlier one still answers its own handler.
        networkTask = new BaseNetworkTask(responseHandler);
        networkTask.execute(getUrlParams);
    }

    /**
     * Cancels the request; its handler then hears nothing.
     */
    public void destroy() {
        if (networkTask != null) {
            // cancel(true) may interrupt the background thread, and the result is then not
            // delivered to onPostExecute.
            networkTask.cancel(true);
        }
    }
}
