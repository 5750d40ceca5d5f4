/*
 * Parses one chain item's JSON into public fields and records a parse error instead of throwing.
 * Optional fields fall back to org.json defaults: 0 for sizes and an empty string for text. So
 * whenever the JSON parsed, callers get non-null strings. Only an empty or missing transaction, or
 * unparseable input, sets the error flag and message.
 */
package com.elrilor.view.plugplay.parser;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item of an ad unit's chain. The transaction is required; a missing bid or html is a no fill
 * for the bidder, not a parse error.
 */
public class ChainItem {
    public int width;
    public int height;
    public String type;
    public String media;
    public String transaction;
    public String bid_round_val;
    public String transactionUrl;
    private String html;

    public ChainItem(String input) {
        try {
            JSONObject itemDict = new JSONObject(input);
            // optInt gives 0 for a missing or non-numeric value, e.g. {"width":"abc"} leaves width
            // 0.
            width = itemDict.optInt("width");
            height = itemDict.optInt("height");
            type = itemDict.optString("type");
            media = itemDict.optString("media");
            bid_round_val = itemDict.optString("bid_round_val");
            transactionUrl = itemDict.optString("transaction_url");
            html = itemDict.optString("html");
            transaction = itemDict.optString("transaction");
            // The other fields are already filled when this check fails, so an item without a
            // transaction still carries its sizes, html and the rest.
            if (TextUtils.isEmpty(transaction)) {
                setParseError(true, "Bad server response - [Unable to fetch transaction from JSON dict!]");
            }
        } catch (JSONException e) {
            // Malformed input leaves every field at its Java default: null strings and zero sizes.
            setParseError(true, "Bad server response - [Unable to parse chain item!]");
        }
    }

    public String getHTML() {
        return html;
    }

    ////////////////////////////////////////////////////////////////////
    // Custom Error Handler
    ////////////////////////////////////////////////////////////////////
    private boolean mHasParseError;
    private String errorMsg;

    private void setParseError(boolean error, String errorMsg) { mHasParseError = error; this.errorMsg = errorMsg;}
    public String getParseErrorMsg() { return this.errorMsg; }
    /**
     * Protected, so callers outside this package can read only the message, which stays null when
     * parsing succeeded.
     */
    protected boolean hasParseError() {return mHasParseError; }
}
