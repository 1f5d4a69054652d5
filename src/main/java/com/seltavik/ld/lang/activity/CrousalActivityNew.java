/*
 * Runs a cross-promotion screen that loads two lists of promoted apps, featured and more-apps, and
 * shows them. onCreate works out panel and grid sizes from the display, gets storage permission if
 * needed, and then starts PromoLoadTask. On a background thread the task either reads the lists
 * from UserDatabase, when the last fetch is under a week old, or downloads them as JSON, stores
 * them and saves the fetch time. After loading, buildLayout shows a featured pager and two
 * animated images. Tapping an image picks classic or game mode, plays a press animation, then
 * slides up a panel whose grid pager lists that mode's product lines. The loading dialog's cancel
 * flag, the two lists and panelOpen are shared by the task, the click handlers and back handling.
 */
package com.seltavik.ld.lang.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.adapter.AppGridPagerAdapter;
import com.seltavik.ld.lang.adapter.CrossPromotionPagerAdapter;
import com.seltavik.ld.lang.model.CrossPromoApp;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.ApiClient;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.seltavik.ld.lang.utils.HeightAnimation;
import com.seltavik.ld.lang.utils.PagerContainer;
import com.seltavik.ld.lang.utils.UserDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrousalActivityNew extends Activity {
    private ViewPager viewPager;
    private SharedPreferences prefs;
    private CrossPromotionPagerAdapter featuredAdapter;
    private ProgressDialog loadingDialog;
    /**
     * Both lists are filled or replaced by PromoLoadTask off the UI thread, and buildLayout reads
     * them only after onPostExecute. Featured entries carry type 1 and more-apps entries type 0,
     * which is how the database splits them again when read.
     */
    private ArrayList<CrossPromoApp> moreApps, featuredApps;
    private String tag;
    private PagerContainer pagerContainer;
    private int screenWidth, pagePadding;
    private View slidingView, downButton, slidingBackground;
    private ImageView classicAnimationView, gameAnimationView;
    /**
     * Set by whichever animated image was tapped, just before the press animation. When that
     * animation ends, the value is passed to getCrossPromotionProductLines.
     */
    private boolean classicMode = true;
    /**
     * True only between expandPanel and collapsePanel, so onBackPressed closes the panel first
     * instead of leaving the screen.
     */
    private boolean panelOpen = false;
    /**
     * Asset frame index used by startImageAnimation; it steps 1, 4, 7, ..., 28 and then wraps back
     * to 1.
     */
    private int animFrame;
    private Handler handler;
    private Runnable animRunnable;
    /**
     * Derived once in onCreate: panelHeight is 90% of the display height, tabHeight is a fifth of
     * that, and columnWidth splits the display width evenly across columnCount columns.
     */
    private int panelHeight, displayWidth, tabHeight, cardHeight, widthPx, columnWidth, columnCount;
    private ViewPager moreAppsPager;
    private PagerTitleStrip titleStrip;
    private HashMap<String, String> labels;
    /**
     * Set when the loading dialog is cancelled. fetchPromotions checks it after the network call,
     * and onLoaded checks it so no layout is built for a finishing activity.
     */
    private boolean cancelled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (tag == null) {
            tag = "";
        }
        // Supplies the localized titles, buttons and error text used by showPermissionDialog and
        // buildLayout.
        labels = ActionBarHomeActivity.loadLanguageStrings();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
        // The dialog starts non-cancelable. fetchPromotions makes it cancelable only while the
        // network request is in flight, so a cancel can never land in the middle of the database
        // writes.
        loadingDialog = ProgressDialog.show(this, null, "Fetching Data", true);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelled = true;
                finish();
            }
        });
        moreApps = new ArrayList<CrossPromoApp>();
        featuredApps = new ArrayList<CrossPromoApp>();
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();
        // The column count is derived from the spanCount resource by rotation: one more in
        // landscape, one fewer otherwise. For example, a spanCount of 3 gives 4 columns in
        // landscape and 2 in portrait. The rotation is read from the display as it is now, right
        // after the portrait request.
        if (rotation == Surface.ROTATION_90
                || rotation == Surface.ROTATION_270) {
            columnCount = getResources().getInteger(R.integer.spanCount);
            columnCount++;
        } else {
            columnCount = getResources().getInteger(R.integer.spanCount);
            columnCount--;
        }
        Point size = new Point();
        WindowManager w = getWindowManager();
        panelHeight = displayWidth = 0;
        // getSize exists from API 13. Older devices fall back to Display.getHeight/getWidth, which
        // give the same two numbers.
        if (Build.VERSION.SDK_INT >= 13) {
            w.getDefaultDisplay().getSize(size);
            panelHeight = size.y;
            displayWidth = size.x;
        } else {
            Display d = w.getDefaultDisplay();
            panelHeight = d.getHeight();
            displayWidth = d.getWidth();
        }
        // Keeps 90% of the height. For a 1080x1920 display, panelHeight = 1920 - 192 = 1728,
        // tabHeight = 345 and cardHeight = (int)(1728 / 4.4) = 392.
        panelHeight = panelHeight - (panelHeight / 10);
        tabHeight = panelHeight / 5;
        cardHeight = (int) ((double) panelHeight / 4.4);
        // With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so widthPx equals
        // displayWidth. With 1080 px and 2 columns, columnWidth is 540.
        widthPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, displayWidth, this.getResources()
                        .getDisplayMetrics());
        columnWidth = widthPx / columnCount;
        // From Marshmallow, storage permission must be granted at runtime. Request code 707 is the
        // one matched in onRequestPermissionsResult.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (readPermission == PackageManager.PERMISSION_GRANTED) {
                startFetch();
            } else {
                // A rationale is needed once the user has denied before. The dialog explains why
                // and then requests again, or closes the screen.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showPermissionDialog();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            707);
                }
            }
        } else {
            startFetch();
        }
    }

    /**
     * The load task starts only when AppHelper reports a network; otherwise the screen closes at
     * once without reading any cached promotions.
     */
    private void startFetch() {
        if (AppHelper.isNetworkAvailable(this)) {
            new PromoLoadTask().execute();
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        // Only the first result, read storage, decides the outcome. A denial reopens the rationale
        // dialog, which loops until the user grants or cancels.
        if (requestCode == 707) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startFetch();
            } else {
                showPermissionDialog();
            }
        }
    }

    /**
     * The negative button closes the screen. The positive button asks again for both storage
     * permissions under request code 707, which sends the answer back to
     * onRequestPermissionsResult.
     */
    private void showPermissionDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(labels.get("lblStoragePermissionTitle"))
                .setMessage(labels.get("lblStoragePermissionMessage"))
                .setNegativeButton(labels.get("lblCancelAlert"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setPositiveButton(labels.get("lblOkAlert"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(CrousalActivityNew.this, new String[]{
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                707);
                    }
                }).show();
    }

    /**
     * Always returns null. Its real output is the two list fields, which onPostExecute hands on to
     * the UI through onLoaded.
     */
    class PromoLoadTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // -1 means no successful fetch is recorded: it is the default, and fetchPromotions
            // writes it back on any failure. The week is 7*24*60*60*1000 = 604,800,000 ms,
            // computed as an int below Integer.MAX_VALUE and then added to the long.
            long hitTime = prefs.getLong("cross_promo_hit_time", -1);
            // Reuse the stored promotions for up to a week after the last fetch
            if (hitTime != -1 && System.currentTimeMillis() < (hitTime + 7 * 24 * 60 * 60 * 1000)) {
                featuredApps = UserDatabase.getInstance(CrousalActivityNew.this).getCrossPromotionEntities(1, null);
                moreApps = UserDatabase.getInstance(CrousalActivityNew.this).getCrossPromotionEntities(0, null);
                // If either cached list is empty and the device is online, both are reset before
                // fetching, because fetchPromotions appends to the existing lists.
                if ((featuredApps.size() <= 0 || moreApps.size() <= 0) && AppHelper.isNetworkAvailable(CrousalActivityNew.this)) {
                    featuredApps = new ArrayList<CrossPromoApp>();
                    moreApps = new ArrayList<CrossPromoApp>();
                    fetchPromotions();
                }
            } else {
                // The cache is stale or was never filled. Online, a fresh fetch runs. Offline, an
                // older cache is still used past the week limit, and with no cache at all the
                // activity finishes.
                if (AppHelper.isNetworkAvailable(CrousalActivityNew.this)) {
                    fetchPromotions();
                } else {
                    if (hitTime == -1) {
                        finish();
                    } else {
                        featuredApps = UserDatabase.getInstance(
                                CrousalActivityNew.this).getCrossPromotionEntities(1, null);
                        moreApps = UserDatabase.getInstance(
                                CrousalActivityNew.this).getCrossPromotionEntities(0, null);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            onLoaded(result);
        }

        /**
         * Exceptions from building the layout are printed and swallowed, so a bad layout leaves
         * the screen up instead of crashing the app.
         */
        protected void onLoaded(String result) {
            try {
                if (!cancelled) {
                    loadingDialog.dismiss();
                    buildLayout();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Analytics calls are wrapped so a tracking failure cannot stop the activity from starting.
     */
    @Override
    protected void onStart() {
        try {
            FirebaseEventTracker.getInstance(this).initialize(this);
            FirebaseEventTracker.getInstance(this).logEvent("Cross Promotion Page");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            FirebaseEventTracker.getInstance(this).logScreen("Cross Promotion Page");
            FirebaseEventTracker.getInstance(this).startSession(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * The frame runnable reposts itself every 85 ms. Removing it here stops the loop from touching
     * this activity's views after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacks(animRunnable);
        }
        super.onDestroy();
    }

    /**
     * Both lists must be non-empty. Otherwise an error alert is shown and the screen closes, so
     * later code may assume each pager has data.
     */
    private void buildLayout() {
        if (featuredApps.size() > 0 && moreApps.size() > 0) {
            setContentView(R.layout.activity_crousal_new);
            setupFeaturedPager();
            slidingView = findViewById(R.id.viewSliding);
            slidingBackground = findViewById(R.id.slidingTransparentBg);
            slidingBackground.setVisibility(View.GONE);
            // Sizes the panel back to about the full height. With panelHeight 1728 this is 1728 +
            // 172 = 1900, slightly under 1920 because of integer division.
            slidingView.getLayoutParams().height = panelHeight + (panelHeight / 10);
            classicAnimationView = (ImageView) findViewById(R.id.moreappsClassicAnimation);
            gameAnimationView = (ImageView) findViewById(R.id.moreappsGameAnimation);
            moreAppsPager = (ViewPager) findViewById(R.id.crousal_pager);
            titleStrip = (PagerTitleStrip) findViewById(R.id.crousal_pager_title);
            downButton = findViewById(R.id.viewDown);
            // Stays disabled until expandPanel, so the down button does nothing while the panel is
            // closed.
            downButton.setEnabled(false);
            downButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    collapsePanel();
                }
            });
            slidingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    collapsePanel();
                }
            });
            classicAnimationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The mode must be set before the animation starts, because its end callback
                    // builds the grid for whatever mode is current then.
                    classicMode = true;
                    animatePress(classicAnimationView);
                }
            });
            gameAnimationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    classicMode = false;
                    animatePress(gameAnimationView);
                }
            });
            startImageAnimation();
        } else {
            AppHelper.showMessageAlert(labels.get("msgError"), CrousalActivityNew.this);
            finish();
        }
    }

    /**
     * Scales the view to 85% and back on both axes over 900 ms. Only the Y animator has a
     * listener; when it ends, the panel expands and the grid pager is rebuilt. The listener is
     * added after start, which still works because the end comes later.
     */
    private void animatePress(View animView) {
        ObjectAnimator tmpAnimationX = ObjectAnimator.ofFloat(animView,
                View.SCALE_X, new float[]{1f, 0.85f, 1f});
        tmpAnimationX.setDuration(900);
        tmpAnimationX.start();
        ObjectAnimator tmpAnimationY = ObjectAnimator.ofFloat(animView,
                View.SCALE_Y, new float[]{1f, 0.85f, 1f});
        tmpAnimationY.setDuration(900);
        tmpAnimationY.start();
        tmpAnimationY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                expandPanel();
                setupMoreAppsPager();
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
            }
        });
    }

    private void setupMoreAppsPager() {
        // Fills the panel below the tab area, for example 1728 - 345 = 1383 px.
        moreAppsPager.getLayoutParams().height = panelHeight - tabHeight;
        ArrayList<String> prdLines = UserDatabase.getInstance(CrousalActivityNew.this).getCrossPromotionProductLines(classicMode);
        if (prdLines != null && prdLines.size() > 0) {
            // A new adapter is created on every tap, so switching mode replaces the previous grid
            // pages.
            AppGridPagerAdapter gridAdapter = new AppGridPagerAdapter(this, prdLines,
                    columnCount, columnWidth);
            moreAppsPager.setAdapter(gridAdapter);
            // Keeping every product-line page offscreen-alive avoids rebuilding grids while the
            // user swipes between lines.
            moreAppsPager.setOffscreenPageLimit(prdLines.size());
            titleStrip.setPadding(10, 2, 10, 2);
            // Child 1 of the title strip is the middle title, which is the one padded and colored
            // here as the selected tab.
            View toptabStrp = titleStrip.getChildAt(1);
            toptabStrp.setPadding(30, 15, 30, 15);
            toptabStrp.setBackgroundColor(getResources().getColor(R.color.cross_promo_tab_strip_selected));
            moreAppsPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                }
                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }
                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            });
        } else {
            // Shown when the database has no product lines for the chosen mode. The panel has
            // already been expanded by this point.
            AppHelper.showMessageAlert("No data found", this);
        }
    }

    /**
     * Cycles ten frames, 1, 4, ..., 28, for both images. After 28 the index becomes 31, which is
     * over 30, so it resets to 1. Frame names follow the pattern classical_apps00 plus the index,
     * such as classical_apps001.png or classical_apps0028.png. At 85 ms per step a full cycle
     * takes about 850 ms, and each bitmap is decoded from assets on the UI thread.
     */
    private void startImageAnimation() {
        animFrame = 1;
        handler = new Handler();
        animRunnable = new Runnable() {
            @Override
            public void run() {
                classicAnimationView.setImageBitmap(loadAssetBitmap("more_app_classic/classical_apps00" + animFrame + ".png"));
                gameAnimationView.setImageBitmap(loadAssetBitmap("more_app_game/gaming_apps00" + animFrame + ".png"));
                animFrame = animFrame + 3;
                if (animFrame > 30) {
                    animFrame = 1;
                }
                handler.postDelayed(animRunnable, 85);
            }
        };
        handler.postDelayed(animRunnable, 1);
    }

    /**
     * If the asset cannot be opened, the error is printed and the still-null stream is passed to
     * decodeStream.
     */
    private Bitmap loadAssetBitmap(String name) {
        AssetManager mngr = getAssets();
        InputStream inputs = null;
        try {
            inputs = mngr.open(name);
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        return BitmapFactory.decodeStream(inputs);
    }

    /**
     * Sets up the featured carousel. The side padding is screenWidth / 6.3 dp, read from prefs
     * under "screenWidth" with a default of 0. For example, 1080 gives (int)171.4 = 171 dp,
     * converted to pixels, and a default of 0 gives no padding. Turning off child and padding
     * clipping lets neighboring pages show inside that padding. Each page change is reported to
     * the adapter through selectPage.
     */
    public void setupFeaturedPager() {
        screenWidth = prefs.getInt("screenWidth", 0);
        pagePadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, (int) ((double) screenWidth / 6.3),
                this.getResources().getDisplayMetrics());
        pagerContainer = (PagerContainer) findViewById(R.id.pager_container);
        viewPager = pagerContainer.getViewPager();
        featuredAdapter = new CrossPromotionPagerAdapter(this, featuredApps);
        viewPager.setAdapter(featuredAdapter);
        viewPager.setOffscreenPageLimit(featuredAdapter.getCount());
        viewPager.setPageMargin(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                featuredAdapter.selectPage(position);
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        viewPager.setClipChildren(false);
        viewPager.setClipToPadding(false);
        viewPager.setPadding(pagePadding, 0, pagePadding, 0);
    }

    /**
     * Runs on the task's background thread and appends to both list fields. The dialog is
     * cancelable only around the HTTP call. A status of 0, or a cancel seen after the response,
     * finishes the screen without storing anything.
     */
    private void fetchPromotions() {
        try {
            System.out.println("More app Fetching data start time:" + System.currentTimeMillis());
            loadingDialog.setCancelable(true);
            String url = "https://promo.example//promotion?appid=YOUR_APP_ID&platform=android";
            ApiClient client = new ApiClient();
            String jsonstr = client.getResponse(url);
            JSONObject resObj = new JSONObject(jsonstr);
            System.out.println("More app Fetching data finished time:" + System.currentTimeMillis());
            // A missing or non-numeric status makes parseInt throw, which lands in the catch below
            // and resets the stored fetch time.
            if (Integer.parseInt(resObj.optString("status").toString()) == 0 || cancelled) {
                finish();
            } else {
                loadingDialog.setCancelable(false);
                String resStr = "";
                JSONArray childArray = null;

                resStr = "promotions";
                JSONObject promotionsObj = resObj.getJSONObject(resStr);
                if (promotionsObj == null) {
                    promotionsObj = resObj.getJSONObject("Promotions");
                }
                resStr = "more_apps";
                // optJSONArray returns null for a missing key, so the snake_case name is tried
                // first and then the capitalized one.
                childArray = promotionsObj.optJSONArray(resStr);
                if (childArray == null) {
                    childArray = promotionsObj.optJSONArray("More_Apps");
                }
                for (int i = 0; i < (childArray.length()); i++) {
                    JSONObject jobj = childArray.getJSONObject(i);
                    resStr = "app_name";
                    String appname = jobj.optString(resStr).toString();
                    resStr = "image_url";
                    String imgurl = jobj.optString(resStr).toString();
                    resStr = "android_id";
                    String andid = jobj.optString(resStr).toString();
                    resStr = "description";
                    String desctionstr = jobj.optString(resStr).toString();
                    // Treats the literal text "null" and a literal backslash followed by n (two
                    // characters, not a newline) as no description.
                    if (desctionstr == null || desctionstr.equalsIgnoreCase("null")
                            || desctionstr.equalsIgnoreCase("\\n")) {
                        desctionstr = "";
                    }
                    String productLine = jobj.optString("product_line").toString();
                    String appCategory = jobj.optString("app_category").toString();
                    String kidsFlag = jobj.optString("kids_flag").toString();
                    // Type 0 marks a more-apps entry, and downloads and ratings are left empty. A
                    // kids_flag that is not an integer throws, which aborts the whole fetch
                    // through the catch.
                    CrossPromoApp capp = new CrossPromoApp(appname, imgurl,
                            andid, desctionstr, 0, "", "",productLine,appCategory,Integer.parseInt(kidsFlag));
                    moreApps.add(capp);
                }
                resStr = "featured_apps";
                childArray = promotionsObj.optJSONArray(resStr);
                if (childArray == null) {
                    childArray = promotionsObj.optJSONArray("Featured_Apps");
                }
                // With no featured array, or an empty one, up to six more-apps entries are copied
                // as featured (type 1). Because moreApps is shuffled in place first, the copies
                // are random, and the stored more-apps order is shuffled too.
                if (childArray != null && childArray.length() > 0) {
                    for (int i = 0; i < (childArray.length()); i++) {
                        JSONObject jobj = childArray.getJSONObject(i);
                        resStr = "app_name";
                        String appname = jobj.optString(resStr).toString();
                        resStr = "image_url";
                        String imgurl = jobj.optString(resStr).toString();
                        resStr = "android_id";
                        String andid = jobj.optString(resStr).toString();
                        resStr = "description";
                        String desctionstr = jobj.optString(resStr).toString();
                        if (desctionstr == null
                                || desctionstr.equalsIgnoreCase("null")
                                || desctionstr.equalsIgnoreCase("\\n")) {
                            desctionstr = "";
                        }
                        String productLine = jobj.optString("product_line").toString();
                        String appCategory = jobj.optString("app_category").toString();
                        String kidsFlag = jobj.optString("kids_flag").toString();
                        CrossPromoApp capp = new CrossPromoApp(appname,
                                imgurl, andid, desctionstr, 1, "", "",productLine,appCategory,Integer.parseInt(kidsFlag));
                        featuredApps.add(capp);
                    }
                } else {
                    if (moreApps != null && moreApps.size() > 0) {
                        Collections.shuffle(moreApps);
                        for (int j = 0; j < moreApps.size() && j < 6; j++) {
                            CrossPromoApp capp = new CrossPromoApp(moreApps.get(j)
                                    .getAppName(), moreApps.get(j).getImageUrl(),
                                    moreApps.get(j).getPackageName(), moreApps.get(j)
                                    .getDescription(), 1, moreApps.get(j).getDownloads(),
                                    moreApps.get(j).getRatings(),
                                    moreApps.get(j).getProductLine(),
                                    moreApps.get(j).getAppCategory(),
                                    moreApps.get(j).getKidsFlag());
                            featuredApps.add(capp);
                        }
                    }
                }
                // The old rows are cleared and both lists inserted before the timestamp is
                // written. The week-long reuse window therefore starts only after a complete,
                // successful store.
                UserDatabase.getInstance(this).clearCrossPromotion();
                UserDatabase.getInstance(this).insertCrossPromotionEntities(moreApps);
                UserDatabase.getInstance(this).insertCrossPromotionEntities(featuredApps);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("cross_promo_hit_time", System.currentTimeMillis());
                editor.apply();
                System.out.println("More app Data inserted finished time:" + System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("cross_promo_hit_time", -1);
            editor.apply();
        }
    }

    /**
     * Starts an 800 ms HeightAnimation between tabHeight and the full panel height, then right
     * away hides and disables the panel and its background and disables the down button. Clearing
     * panelOpen lets the next back press leave the screen.
     */
    private void collapsePanel() {
        HeightAnimation anim = new HeightAnimation(slidingView, 0f, tabHeight, 0f,
                panelHeight + (panelHeight / 10), true);
        anim.setDuration(800L);
        slidingView.startAnimation(anim);
        downButton.setEnabled(false);
        slidingView.setVisibility(View.INVISIBLE);
        slidingView.setEnabled(false);
        slidingBackground.setVisibility(View.GONE);
        panelOpen = false;
    }

    /**
     * The dimmed background is shown before the 800 ms HeightAnimation from panelHeight to
     * tabHeight. The down button is enabled and panelOpen set, so back collapses the panel instead
     * of leaving.
     */
    private void expandPanel() {
        slidingBackground.setVisibility(View.VISIBLE);
        HeightAnimation anim = new HeightAnimation(slidingView, 0f, panelHeight, 0f, tabHeight,
                false);
        anim.setDuration(800L);
        slidingView.startAnimation(anim);
        downButton.setEnabled(true);
        slidingView.setVisibility(View.VISIBLE);
        slidingView.setEnabled(true);
        panelOpen = true;
    }

    @Override
    public void onBackPressed() {
        if (panelOpen) {
            collapsePanel();
        } else {
            super.onBackPressed();
        }
    }
}
