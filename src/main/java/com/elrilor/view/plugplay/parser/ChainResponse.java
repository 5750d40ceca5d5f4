/*
 * Parses the ACJ answer into Ads and lifts any error into its own flag and message, so callers
 * check one object.
 */
package com.elrilor.view.plugplay.parser;

import org.json.JSONException;

/**
 * The ACJ answer: its ads, or a parse error (bad JSON included).
 */
public class ChainResponse {
    public Ads ads;

    public ChainResponse(String input) {
        try {
            ads = new Ads(input);
            // The Ads message is copied as is, and ads stays set, so a partial result remains
            // reachable.
            if (ads.hasParseError()) {
                setParseError(true, ads.getParseErrorMsg());
            }
        } catch (JSONException e) {
            // When the Ads constructor throws, ads stays null and the exception's message is
            // embedded in the error text.
            setParseError(true, "Bad server response - [Invalid JSON: " + e.getMessage() + "]");
        }
    }

    ////////////////////////////////////////////////////////////////////
    // Custom Error Handler
    ////////////////////////////////////////////////////////////////////
    private boolean mHasParseError;
    private String errorMsg;

    private void setParseError(boolean error, String errorMsg) { mHasParseError = error; this.errorMsg = errorMsg;}
    public String getParseErrorMsg() { return this.errorMsg; }
    public boolean hasParseError() {return mHasParseError; }
}
