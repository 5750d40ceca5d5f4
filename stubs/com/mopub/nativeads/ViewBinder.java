// Stand-in for the MoPub SDK's com.mopub.nativeads.ViewBinder: the layout of a native ad and the
// ids of the views in it that take each asset.
package com.mopub.nativeads;

public class ViewBinder {
	final int layoutId;
	final int titleId;
	final int textId;
	final int callToActionId;
	final int mainImageId;
	final int iconImageId;

	private ViewBinder(Builder b) {
		layoutId = b.layoutId;
		titleId = b.titleId;
		textId = b.textId;
		callToActionId = b.callToActionId;
		mainImageId = b.mainImageId;
		iconImageId = b.iconImageId;
	}

	public static class Builder {
		private final int layoutId;
		private int titleId, textId, callToActionId, mainImageId, iconImageId;

		public Builder(int layoutId) { this.layoutId = layoutId; }
		public Builder titleId(int id) { titleId = id; return this; }
		public Builder textId(int id) { textId = id; return this; }
		public Builder callToActionId(int id) { callToActionId = id; return this; }
		public Builder mainImageId(int id) { mainImageId = id; return this; }
		public Builder iconImageId(int id) { iconImageId = id; return this; }
		public ViewBinder build() { return new ViewBinder(this); }
	}
}
