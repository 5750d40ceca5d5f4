/*
 * Appends the result of one bid to a URL: transaction state, a one-character result code, price,
 * delta and timeout. The builder takes these values in its constructor and writes them in a fixed
 * order when appendBuilderParameters is called. The BidOutcomeResult enum supplies the result
 * codes through its toString overrides.
 */
package com.elrilor.view.plugplay.networking.parameters;

import android.text.TextUtils;

import com.elrilor.view.plugplay.utils.helpers.Utils;

/**
 * Builder that appends the outcome of a bid to a URL.
 */
@SuppressWarnings("FieldCanBeLocal")
public class BidOutcomeParameterBuilder extends ParameterBuilder {

    private String transactionState = "ts";
    private String bidResult = "br";
    private String bidPrice = "bp";
    private String bidDelta = "bd";
    private String bidTimeout = "bt";

    private String ts;
    private String price;
    private BidOutcomeResult result;
    private long delta;
    private int timeout;

    public BidOutcomeParameterBuilder(String ts, String price, BidOutcomeResult result, long delta, int timeout) {
        this.ts = ts;
        this.price = price;
        this.result = result;
        this.delta = delta;
        this.timeout = timeout;
    }

    /**
     * Maps a result to its code, which is the constant's own toString: PriceDetermined gives "p",
     * NoFill "0" and Timeout "t". The default branch falls back to NoFill's code, and a null
     * argument throws NullPointerException at the switch.
     */
    public static String description(BidOutcomeResult bidOutcomeResult) {
        String desc;
        switch (bidOutcomeResult) {
            case PriceDetermined:
                desc = BidOutcomeResult.PriceDetermined.toString();
                break;
            case NoFill:
                desc = BidOutcomeResult.NoFill.toString();
                break;
            case Timeout:
                desc = BidOutcomeResult.Timeout.toString();
                break;
            default:
                desc = BidOutcomeResult.NoFill.toString();
                break;
        }
        return desc;
    }

    public String appendBuilderParameters(String url) {
        String retUrl = url;

        // The transaction state is the only optional value: a null or empty ts omits it, while the
        // other four keys are appended on every call.
        if (!TextUtils.isEmpty(ts)) {
            retUrl = Utils.appendQueryStringParameter(retUrl, transactionState, ts);
        }

        retUrl = Utils.appendQueryStringParameter(retUrl, bidResult, description(result));
        retUrl = Utils.appendQueryStringParameter(retUrl, bidPrice, price);
        // Delta and timeout are converted with String.valueOf, so a delta of 250 is passed as the
        // string "250".
        retUrl = Utils.appendQueryStringParameter(retUrl, bidDelta, String.valueOf(delta));
        retUrl = Utils.appendQueryStringParameter(retUrl, bidTimeout, String.valueOf(timeout));

        return retUrl;
    }

    public enum BidOutcomeResult {
        PriceDetermined {
            public String toString() {
                return "p";
            }
        },
        NoFill {
            public String toString() {
                return "0";
            }
        },
        Timeout {
            public String toString() {
                return "t";
            }
        }
    }
}
