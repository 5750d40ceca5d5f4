/*
 * Shows a full-screen internal ad in one of two modes chosen by the intent extras. One mode is a
 * 320x250 dp asset image on a white page with a close button. The other, used when "demoad" is
 * positive, is a portrait survey that asks for gender (demoad 1) or age range (any other positive
 * value) and stores the answer in the "MWAds" preferences. Clicking the image opens the click URL,
 * or the alternate URL when nothing resolves the first, and may fire a tracking request on a
 * background thread. Every exit goes through dismiss(), which finishes the activity and notifies
 * MWAdNetController; this covers back, close, the survey's thank-you dialog and setup failures.
 */
package com.cyreno.advertising;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class MWInternalAdActivity extends Activity {

    /**
     * Root view of the image-ad mode only; survey mode builds absoluteLayout instead, and onCreate
     * returns before this is created, so at most one of the two is non-null.
     */
    private RelativeLayout relativeLayout;
    private AbsoluteLayout absoluteLayout;
    private ImageButton imageButton;
    private ImageView demoBackground;
    private MWInternalCloseButton closeButton;
    /**
     * The asset path of the ad image, the click, alternate-click and tracking URLs, and the
     * advertising ID are all copied from the launching intent's extras in onCreate; any missing
     * string extra reads as null.
     */
    private String creative;
    private String clickurl;
    private String altclickurl;
    private String kochavaurl;
    private String advertisingid;
    /**
     * Set on the first gender or age tap, so repeated taps before the thank-you dialog closes
     * neither overwrite the stored answer nor open a second dialog.
     */
    private boolean genderPressed;
    private boolean agePressed;
    private AlertDialog.Builder builder;
    /**
     * 0 (the default when the extra is absent) selects the image ad, 1 the gender survey, and any
     * other positive value the age survey; a negative value also falls through to the image ad.
     */
    private int demoAd;
    /**
     * Screen width and height in pixels, filled only by setupDemoAd and used for every survey
     * position and size; they stay 0 in image-ad mode.
     */
    private int mw,mh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any failure while reading extras or building views lands in the catch below and closes
        // the activity through dismiss(). This includes the null that getExtras() returns when the
        // intent carries no extras.
        try {
            creative = getIntent().getExtras().getString("creative");
            clickurl = getIntent().getExtras().getString("clickurl");
            altclickurl = getIntent().getExtras().getString("altclickurl");
            kochavaurl = getIntent().getExtras().getString("kochavaurl");
            advertisingid = getIntent().getExtras().getString("advertisingid");
            demoAd = getIntent().getExtras().getInt("demoad",0);

            // Survey mode sets its own content view, so the image-ad setup below must be skipped.
            if (demoAd > 0) {
                setupDemoAd();
                return;
            }

            relativeLayout = new RelativeLayout(this);
            relativeLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT,
                    FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER));
            relativeLayout.setBackgroundColor(Color.WHITE);

            closeButton = new MWInternalCloseButton(this);
            closeButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
            // Index -1 appends the close button; its own layout params pin it to the parent's
            // top-right corner.
            relativeLayout.addView(closeButton, -1);

            imageButton = new ImageButton(this);

            imageButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    clickAd();
                }
            });

            // The ad area is a fixed 320x250 dp box centered on screen, the same size loadAdImage
            // scales the creative to.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    convertDipToPx(this, 320), convertDipToPx(this, 250));
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageButton.setLayoutParams(lp);

            relativeLayout.addView(imageButton);

            // Must run after imageButton exists, since loadAdImage sets its bitmap directly; a
            // load failure leaves the button without an image but the page still shows.
            loadAdImage(creative);

            setContentView(relativeLayout);
        } catch (Throwable t) {
            t.printStackTrace();
            dismiss();
        }
    }

    /**
     * Stores the chosen gender under "MWGender" in the private "MWAds" preferences with a
     * synchronous commit; a failure is ignored and the caller still shows the thank-you dialog.
     */
    private void saveGender(String gender) {
        try {
            SharedPreferences prefs = getSharedPreferences("MWAds", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            editor.putString("MWGender", gender);
            editor.commit();
        } catch (Throwable tt) { }
    }

    /**
     * Same as saveGender but for the "MWAgeRange" key; the value is the tapped button's label,
     * such as "35-44".
     */
    private void saveAge(String age) {
        try {
            SharedPreferences prefs = getSharedPreferences("MWAds", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            editor.putString("MWAgeRange", age);
            editor.commit();
        } catch (Throwable tt) { }
    }

    /**
     * Creates one age-range button at pixel position (x, y) and adds it to absoluteLayout,
     * returning it so the caller can attach the click handler. Its image comes from the asset
     * named "AdAge" plus the label plus ".png". Callers compute the same w as here to lay out the
     * grid.
     */
    private ImageButton ageButton(String value,int x,int y) {
        int w,h;

        // scaled relative to a 9:16 portrait screen
        w = (int)(mw * 0.41 * (9.0/16.0/((double)mw/mh)));
        // Width depends only on screen height, because the aspect factor cancels mw and leaves
        // 0.41 * mh * 9/16. For 1080x1920 that gives w = 442 and h = 503; for 1080x2340 it gives w
        // = 539 and h = 614.
        h = (int)(w * 1.14);

        ImageButton age = new ImageButton(this);
        age.setImageBitmap(loadBitmap("AdAge"+value+".png", w, h));
        age.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
        age.setBackgroundColor(Color.TRANSPARENT);
        age.setPadding(0, 0, 0, 0);
        age.setScaleType(ScaleType.CENTER);
        absoluteLayout.addView(age,-1);

        // Darkens the image while pressed and restores it on release, cancel or outside touch;
        // returning false lets the click listener still fire.
        age.setOnTouchListener(new Button.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (v instanceof ImageView) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                        ((ImageView) v).setColorFilter(Color.rgb(123, 123, 123), PorterDuff.Mode.MULTIPLY);
                    if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL
                            || event.getAction() == MotionEvent.ACTION_OUTSIDE)
                        ((ImageView) v).clearColorFilter();
                }

                return false;
            }
        });

        return age;
    }

    /**
     * Lays out the survey's heading image and answer buttons on absoluteLayout from mw and mh, so
     * setupDemoAd must fill those first.
     */
    private void setupDemoButtons() {
        int w,h;
        int x,y;
        // For 1080x1920 the heading is w = 734 and h = 535, centered at x = 173, and placed 40 px
        // from the top.
        w = (int)(mw * 0.68 * (9.0/16.0/((double)mw/mh)));
        h = (int)(w * 0.73);

        x = (mw - w) / 2;
        y = (int)(mh * 0.021);

        ImageView demoText = new ImageView(this);
        demoText.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
        absoluteLayout.addView(demoText,-1);

        if (demoAd == 1) {
            demoText.setImageBitmap(loadBitmap("AdTextGender.png", w, h));

            // Gender buttons scale with width only, unlike the age buttons. For 1080x1920: w =
            // 442, h = 587, y = 806, and x = (540 - 442) / 2 = 49 centers the male button in the
            // left half.
            w = (int)(mw * 0.41);
            h = (int)(w * 1.33);
            y = (int)(mh * 0.42);
            x = (((mw / 2) - w) / 2);

            ImageButton male = new ImageButton(this);
            male.setImageBitmap(loadBitmap("AdMale.png", w, h));
            male.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
            male.setBackgroundColor(Color.TRANSPARENT);
            male.setPadding(0, 0, 0, 0);
            male.setScaleType(ScaleType.CENTER);
            absoluteLayout.addView(male, -1);

            male.setOnTouchListener(new Button.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (v instanceof ImageView) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN)
                            ((ImageView) v).setColorFilter(Color.rgb(123, 123, 123), PorterDuff.Mode.MULTIPLY);
                        if (event.getAction() == MotionEvent.ACTION_UP
                                || event.getAction() == MotionEvent.ACTION_CANCEL
                                || event.getAction() == MotionEvent.ACTION_OUTSIDE)
                            ((ImageView) v).clearColorFilter();
                    }

                    return false;
                }
            });

            male.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Both gender buttons share genderPressed, so only the first tap on either one
                    // is saved.
                    if (!genderPressed) {
                        genderPressed = true;

                        saveGender("M");
                        showThanks();
                    }
                }
            });

            // Mirrors x across the screen center, 1080 - 442 - 49 = 589 in the example, so the
            // female button sits centered in the right half.
            x = mw - w - x;
            ImageButton female = new ImageButton(this);
            female.setImageBitmap(loadBitmap("AdFemale.png", w, h));
            female.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
            female.setBackgroundColor(Color.TRANSPARENT);
            female.setPadding(0, 0, 0, 0);
            female.setScaleType(ScaleType.CENTER);
            absoluteLayout.addView(female, -1);

            female.setOnTouchListener(new Button.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (v instanceof ImageView) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN)
                            ((ImageView) v).setColorFilter(Color.rgb(123, 123, 123), PorterDuff.Mode.MULTIPLY);
                        if (event.getAction() == MotionEvent.ACTION_UP
                                || event.getAction() == MotionEvent.ACTION_CANCEL
                                || event.getAction() == MotionEvent.ACTION_OUTSIDE)
                            ((ImageView) v).clearColorFilter();
                    }

                    return false;
                }
            });

            female.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (!genderPressed) {
                        genderPressed = true;

                        saveGender("F");
                        showThanks();
                    }
                }
            });
        }
        else {
            demoText.setImageBitmap(loadBitmap("AdTextAge.png", w, h));

            // This formula must match the one in ageButton, because the x positions here are
            // computed from w while ageButton sizes the button itself.
            w = (int)(mw * 0.41 * (9.0/16.0/((double)mw/mh)));
            h = (int)(w * 1.14);
            // Row one starts at 37% of the height: in the 1080x1920 example, y = 710 and x = 49.
            y = (int)(mh * 0.37);
            x = (((mw / 2) - w) / 2);

            ImageButton age18 = ageButton("18-34",x,y);
            age18.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // All four age buttons share agePressed, so the first tap wins.
                    if (!agePressed) {
                        agePressed = true;

                        saveAge("18-34");
                        showThanks();
                    }
                }
            });

            x = mw - w - x;
            ImageButton age35 = ageButton("35-44",x,y);
            age35.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (!agePressed) {
                        agePressed = true;

                        saveAge("35-44");
                        showThanks();
                    }
                }
            });

            x = ((mw / 2) - w) / 2;
            // The second row sits one button height plus 2% of the screen height lower: 710 + 503
            // + 38 = 1251 for 1080x1920.
            y += h + (int)(mh * 0.02);
            ImageButton age45 = ageButton("45-55",x,y);
            age45.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (!agePressed) {
                        agePressed = true;

                        saveAge("45-55");
                        showThanks();
                    }
                }
            });

            x = mw - w - x;
            ImageButton age56 = ageButton("56+",x,y);
            age56.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (!agePressed) {
                        agePressed = true;

                        saveAge("56+");
                        showThanks();
                    }
                }
            });
        }
    }

    /**
     * Builds the survey page. It locks portrait, reads the display size into mw and mh, and goes
     * full-screen. It then stacks, in drawing order, a full-screen background, the question and
     * answer buttons, a privacy-policy link at the bottom left and a close button at the top
     * right.
     */
    private void setupDemoAd() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        mw = displaymetrics.widthPixels;
        mh = displaymetrics.heightPixels;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        absoluteLayout = new AbsoluteLayout(this);
        absoluteLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER));
        absoluteLayout.setBackgroundColor(Color.WHITE);

        demoBackground = new ImageView(this);
        // The background bitmap is stretched to exactly mw by mh without keeping its aspect ratio.
        demoBackground.setLayoutParams(new AbsoluteLayout.LayoutParams(mw,mh,0,0));
        demoBackground.setImageBitmap(loadBitmap("AdDemoBackground.jpg", mw, mh));
        absoluteLayout.addView(demoBackground,-1);

        setupDemoButtons();

        ImageButton pp = new ImageButton(this);
        pp.setBackgroundColor(Color.TRANSPARENT);
        pp.setPadding(0, 0, 0, 0);
        pp.setScaleType(ScaleType.CENTER);
        pp.setPadding(0, 0, 0, 0);
        // The privacy link is 38% of the width wide with height 0.15 of that, 2% of the width from
        // the left and 4 px above the bottom. For 1080x1920 that is 410x61 at (21, 1855).
        int w = (int)(mw * 0.38);
        int h = (int)(w * 0.15);
        pp.setImageBitmap(loadBitmap("AdPrivacy.png", w, h));
        pp.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, (int)(mw * 0.02), mh - h - 4));
        absoluteLayout.addView(pp,-1);

        pp.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // A failure to open the policy page, for example no activity to handle the link,
                // is ignored and the survey stays open.
                try {
                    Uri tURI = Uri.parse("https://www.vendor-site.example/androideulaprivacy.php");

                    Intent in = new Intent(Intent.ACTION_VIEW, tURI);
                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    startActivity(in);
                } catch (Throwable tt) { }
            }
        });

        // A square close control 9% of the width, 2 px from the top and right edges: 97 px at
        // (981, 2) on a 1080-px-wide screen.
        w = (int)(mw * 0.09);
        ImageButton dismissButton = new ImageButton(this);
        dismissButton.setBackgroundColor(Color.TRANSPARENT);
        dismissButton.setPadding(0, 0, 0, 0);
        dismissButton.setScaleType(ScaleType.CENTER);
        dismissButton.setPadding(0, 0, 0, 0);
        dismissButton.setImageBitmap(loadBitmap("AdDemoClose.png", w, w));
        dismissButton.setLayoutParams(new AbsoluteLayout.LayoutParams(w, w, mw - w - 2, 2));
        absoluteLayout.addView(dismissButton,-1);

        dismissButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    dismiss();
                }
                catch (Throwable tt) {}
            }
        });

        setContentView(absoluteLayout);
    }

    /**
     * Sends the tracking URL once on a new thread, so it can be called from the UI thread. The
     * caller gets no result, and any error, including a null or malformed URL, is only logged.
     */
    public static void triggerKochavaLink(String advertisingID, String kochavaURL) {
        class LocalThread implements Runnable {
            public void run() {
                try {
                    // A null advertising ID is sent as "0" rather than skipping the request.
                    String id = "0";
                    if (advertisingID != null) {
                        id = advertisingID;
                    }
                    String uri = kochavaURL;
                    // The ID takes the place of each %s; other % characters stay as they are. If it
                    // has no %s, a literal "device_id=device_id" is rewritten to carry the ID.
                    // Otherwise the URL is requested unchanged.
                    if (uri.contains("%s")) {
                        uri = kochavaURL.replace("%s", id);
                    } else { // attempt to rectify if the device_id field is present
                        Log.e("MWInternalAdActivity", "triggerKochavaLink() Error: No %s present " +
                                "in Kochava URL (attempting to rectify)");
                        Log.e("MWInternalAdActivity", "triggerKochavaLink() URL = " + kochavaURL);
                        if (uri.contains("device_id=device_id")) {
                            uri = uri.replace("device_id=device_id", "device_id=%s");
                            uri = uri.replace("%s", id);
                        }
                    }

                    // Opening and closing the response stream is enough to send the request; the
                    // body is never read, and disconnect runs even when opening the stream throws.
                    HttpURLConnection connection=(HttpURLConnection)new URL(uri).openConnection();
                    try {
                        InputStream stream=connection.getInputStream();
                        stream.close();
                    } finally {
                        connection.disconnect();
                    }
                } catch (Throwable t) {
                    Log.i("MWInternalAdActivity", "Exception", t);
                }
            }
        }

        new Thread(new LocalThread()).start();
    }

    /**
     * Opens the ad's destination. When some activity can handle clickurl, the tracking link fires
     * first, but only with a non-blank tracking URL and a non-null advertising ID. Otherwise
     * altclickurl opens with no tracking. The click is reported to MWAdNetController after either
     * path, and that report is skipped if opening throws.
     */
    private void clickAd() {
        try {
            Uri tURI = Uri.parse(clickurl);

            Intent tIntent = new Intent(Intent.ACTION_VIEW, tURI);
            if (isCallable(tIntent)) {

                if ((kochavaurl != null) && (kochavaurl.trim().length() > 0) && (advertisingid != null)) {
                    triggerKochavaLink(advertisingid, kochavaurl);
                }

                tIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                startActivity(tIntent);
            } else {
                tURI = Uri.parse(altclickurl);

                tIntent = new Intent(Intent.ACTION_VIEW, tURI);
                tIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                startActivity(tIntent);
            }
            MWAdNetController.internalAdClicked();
        } catch (Throwable tt) { }
    }

    /**
     * Returns true when at least one activity matches the intent as a default handler; an empty
     * list or a query failure both give false, which sends clickAd to the alternate URL.
     */
    private boolean isCallable(Intent intent) {
        boolean result = false;
        try {
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0)
                result = true;
        } catch (Throwable tt) { }
        return result;
    }

    /**
     * Routes the back key through dismiss() so the controller is notified as well as the activity
     * finishing.
     */
    public void onBackPressed() {
        dismiss();
    }

    /**
     * Decodes an asset and scales it to exactly w by h pixels with filtering, ignoring the source
     * aspect ratio. It returns null when the asset is missing, cannot be decoded or scaling fails,
     * and closes the stream in every case.
     */
    private Bitmap loadBitmap(String imageName, int w, int h) {
        AssetManager assetMan;
        InputStream in;
        Bitmap b;

        b = null;
        in = null;
        try {
            assetMan = getAssets();
            in = assetMan.open(imageName);
            b = BitmapFactory.decodeStream(in);
            if (b != null) {
                b = Bitmap.createScaledBitmap(b, w, h, true);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            b = null;
        } finally {
            try { if (in != null) in.close(); } catch (Throwable t) {}
        }

        return b;
    }

    /**
     * Loads the creative from assets into imageButton at 320x250 dp; any failure, such as a
     * missing or undecodable asset, is silently ignored and leaves the button empty.
     */
    private void loadAdImage(String imageName) {
        AssetManager assetMan;
        InputStream in;
        Bitmap b;

        try {
            assetMan = getAssets();

            in = assetMan.open(imageName);
            b = BitmapFactory.decodeStream(in);
            if (b != null) {
                b = Bitmap.createScaledBitmap(b, convertDipToPx(this, 320),
                        convertDipToPx(this, 250), true);
                imageButton.setImageBitmap(b);
            }

            in.close();
        } catch (Throwable t) {
        }
    }

    private void log(String msg) {
        Log.e("MWInternalAdActivity", msg);
    }

    /**
     * Shows a non-cancelable thank-you dialog, so back cannot close it; its only button closes the
     * dialog and then the activity through dismiss().
     */
    private void showThanks() {
        builder = new AlertDialog.Builder(this);

        builder.setCancelable(false);
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        dismiss();
                    }
                });

        builder.setMessage("Thank you. ").setTitle("");
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Finishes first and then notifies MWAdNetController; an exception from either step is
     * swallowed, so a failing finish() also skips the notification.
     */
    private void dismiss() {
        try {
            finish();

            MWAdNetController.internalDismissed();
        } catch (Throwable t) {
        }
    }

    /**
     * Converts density-independent pixels to pixels using the display density and truncates the
     * result: 250 dp at density 2.625 is 656.25, returned as 656.
     */
    private int convertDipToPx(Context context, int dip) {
        Resources r = context.getResources();
        float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());

        return (int) px;
    }

    /**
     * A text "X" button, 50 dp square, pinned to the top-right corner of a RelativeLayout parent,
     * which is how onCreate adds it.
     */
    class MWInternalCloseButton extends Button {
        /**
         * Field initializers run after super(context), so getContext() is already set here and
         * size is ready before the constructor body uses it.
         */
        public final int size = convertDipToPx(super.getContext(), 50);
        private Drawable background;

        protected MWInternalCloseButton(Context context) {
            super(context);

            this.setWidth(size);
            this.setHeight(size);

            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                    size, size);

            this.setText("X");
            background = this.getBackground();

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                this.setBackgroundDrawable(background);
            } else {
                this.setBackground(background);
            }

            this.setGravity(Gravity.CENTER);

            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            this.setLayoutParams(buttonParams);
        }
    }

}
