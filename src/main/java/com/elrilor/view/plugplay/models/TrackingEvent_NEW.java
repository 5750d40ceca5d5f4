/*
 * Maps each tracking event to the string key used for it. Some keys are plain VAST names such as
 * start or midpoint, while others carry the creativeModelTrackingKey_ prefix. Every constant of
 * Events has a case in getDescription.
 */
package com.elrilor.view.plugplay.models;

public class TrackingEvent_NEW {
	//TODO: update all these keys to make general purpose
    public static String getDescription(Events event) {
		String desc = null;
		// Switching on a null event throws NullPointerException rather than reaching default.
		switch (event) {
			case Request: desc = "creativeModelTrackingKey_Request"; break;
			case Default: desc = "creativeModelTrackingKey_Default"; break;
			case Impression: desc = "creativeModelTrackingKey_Impression"; break;
			case Click: desc = "creativeModelTrackingKey_Click"; break;
			case OverlayClick: desc = "creativeModelTrackingKey_OverlayClick"; break;
			case CompanionClick: desc = "creativeModelTrackingKey_CompanionClick"; break;
			case Play: desc = "creativeModelTrackingKey_Play"; break;
			case Pause: desc = "pause"; break; // Should be same as vast tracking key
			case Rewind: desc = "rewind"; break; // Should be same as vast tracking key
			case Resume:  desc = "resume"; break; // Should be same as vast tracking key
			case Skip: desc = "creativeModelTrackingKey_Skip"; break;
			case CreativeView: desc = "creativeView"; break;
			case Start: desc = "start"; break;
			case FirstQuartile: desc = "firstQuartile"; break;
			case Midpoint: desc = "midpoint"; break;
			case ThirdQuartile: desc = "thirdQuartile"; break;
			case Complete: desc = "complete"; break;
			case Mute: desc = "mute"; break;
			case Unmute: desc = "unmute"; break;
			case Fullscreen: desc="fullscreen"; break;
			case ExitFullscreen: desc = "creativeModelTrackingKey_ExitFullscreen"; break;
			case Expand: desc = "expand"; break;
			case Collapse: desc = "collapse"; break;
			// CloseLinear maps to the VAST key close, not to a name built from the constant.
			case CloseLinear: desc = "close"; break;
			case CloseOverlay: desc = "creativeModelTrackingKey_CloseOverlay"; break;
			case Error: desc = "creativeModelTrackingKey_Error"; break;
			case AcceptInvitation: desc = "acceptInvitation"; break;
			case BidOutcome: desc = "bidOutcome"; break;
			// Reached only by a constant without a case, which then yields null, so a new Events
			// value needs its own case here.
			default: break;
		}
		return desc;
	}


	/**
	 * Constants are matched by name in getDescription, so their order here does not affect the
	 * keys.
	 */
	public enum Events {
		Request, Default, Impression, Click, OverlayClick, CompanionClick, Play, Pause, Resume, Rewind, Skip, CreativeView,
		Start, FirstQuartile, Midpoint, ThirdQuartile, Complete, Mute, Unmute, Fullscreen, ExitFullscreen, Expand, Collapse,
		CloseLinear, CloseOverlay, AcceptInvitation, BidOutcome, Error
	}
}
