/*
 * Puts a draggable floating ball over an Activity's content view. Tapping the ball swaps it for an
 * inflated menu whose buttons open a web page, AI help, or a dialog that confirms closing. The
 * normal path is: createAndShowFloatBall builds the ball through initFloatingBall; a tap calls
 * hideFloatBall and then createAndShowCircleView; the menu's back button calls showFloatBall and
 * then removeCircleView; confirming the close dialog calls removeBallAndCircleView and sends
 * FLOATBALL_EVENT_CLOSE to the listener. m_FloatBtn and m_FloatballView are null while their views
 * are not built, and every view change is posted through runOnUiThread. Resource flags read once
 * in the constructor decide which menu buttons are visible and whether a Handler timer moves an
 * idle ball half off the nearest side edge.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrovel.sdk.ibridge.JXLSDKMgr;

public class XlFloatingBall {
    /**
     * Callback for events from the ball. In this class only FLOATBALL_EVENT_CLOSE is sent, and it
     * carries no extra arguments.
     */
    public interface OnEventListener {
        public void onEventCall(int nEvent, String... args);
    }
    final public static int FLOATBALL_EVENT_CLOSE = 1;

    final String TAG = "XlFloatingBall";
    /**
     * Shared instance handed out by getInstance. It is replaced whenever getInstance receives a
     * different Activity.
     */
    static XlFloatingBall m_Inst = null;
    OnEventListener m_OnEventListener = null;

    Activity m_MainAC;
    /**
     * The draggable ball. It is null until initFloatingBall runs and again after removeFloatBall,
     * and createAndShowFloatBall rebuilds the ball only while it is null.
     */
    ImageButton m_FloatBtn;
    /**
     * Container that holds m_FloatBtn. It is added to m_RootView and removed together with the
     * ball.
     */
    LinearLayout m_FlaotBallLinearLayout;
    /**
     * The inflated menu view. It is null whenever the menu is not showing, because
     * removeCircleView clears it, so every menu open inflates a fresh copy.
     */
    View m_FloatballView;
    /**
     * Parent that both overlays are appended to. Its measured size is used for drag limits, preset
     * positions and docking.
     */
    ViewGroup m_RootView;

    /**
     * When this is 1 the pay button is visible and the lobi button is hidden; any other value,
     * including a resource that fails to parse, gives the reverse.
     */
    int m_nIsXlPay = 0;
    int m_nIsTwitter = 0;//1=show twitter, 0:facebook;

    final float BUTTON_CLICK_DOWN_ALPHA = 0.6f;
    /**
     * Counts ACTION_MOVE events, not pixels. A gesture with fewer than 10 move events between down
     * and up counts as a tap.
     */
    final int BUTTON_CLICK_OUTSIDE_RANGE = 10;
    /**
     * Size in density-independent units. initFloatingBall multiplies it by the screen density to
     * get pixels.
     */
    final int FLOAT_BALL_WIDTH = 48;
    final int FLOAT_BALL_HEIGHT = 48;

    /**
     * Only set when the animation mode is not ANIM_MODE_NONE. The animation helpers check for null
     * and return early when it is missing.
     */
    XlAnimate m_kAnim = null;
    final static public int ANIM_MODE_NONE = 0;
    final static public int ANIM_MODE_DEFAULT = 1;
    final static public int ANIM_MODE_ONLYBALL = 2;
    /**
     * The default applies unless the integer resource xlfloatball_anim overrides it in the
     * constructor.
     */
    int m_nAnimMode = ANIM_MODE_ONLYBALL;

    /**
     * Ordinals are the position codes passed to createAndShowFloatBall. ORIGINAL (0) and MAX or
     * higher skip positioning, so MAX serves only as the upper bound.
     */
    public enum EFloatBallPos
    {
        ORIGINAL,
        LEFT_TOP,
        LEFT_CENTER,
        LEFT_DOWN,
        CENTER_TOP,
        CENTER_DOWN,
        RIGHT_TOP,
        RIGHT_CENTER,
        RIGHT_DOWN,
        MAX,
    }

    /**
     * Ordinals are the nVisible codes for setFloatBallVisible. HIDE and GONE both remove the
     * views.
     */
    public enum EFloatBallVisible
    {
        HIDE,
        SHOW,
        GONE,
    }



    /**
     * Main-looper handler that runs the delayed docking step. It stays null in ANIM_MODE_NONE.
     */
    private Handler m_FloatballHandler = null;
    /**
     * The docking task that is currently pending, kept so cancelFloatballAnim can remove it before
     * it runs.
     */
    private Runnable m_FloatballRunnable = null;

    public void setOnEventListener(OnEventListener l) {
        m_OnEventListener = l;
    }

    /**
     * Does nothing when no listener is registered, so the close event is simply dropped in that
     * case.
     */
    void notifyOnEventListener(int nEventID, String... args) {
        if (m_OnEventListener != null) {
            m_OnEventListener.onEventCall(nEventID, args);
        }
    }

    /**
     * The instance is kept while calls pass the same Activity; a new Activity (for example one
     * recreated on rotation) gets a new instance.
     */
    public static XlFloatingBall getInstance(Activity ac)
    {
        // Compares Activity identity. Passing the same Activity again returns the existing ball
        // state, while a different one starts fresh with all views null.
        if(m_Inst == null || m_Inst.m_MainAC != ac)
            m_Inst = new XlFloatingBall(ac);

        return m_Inst;
    }

    /**
     * Loads per-app settings from optional resources. A lookup id of 0 is treated as "resource
     * absent", and the field keeps its default.
     */
    public XlFloatingBall(Activity ac)
    {

        m_MainAC = ac;
        // Uses the parent view set on XlAccountAPI when one exists; otherwise it falls back to the
        // Activity's android.R.id.content view.
        m_RootView =XlAccountAPI.m_ParentView;
        if(m_RootView == null)
            m_RootView = (ViewGroup)m_MainAC.findViewById(android.R.id.content);

        int id = XlUtil.GetResourseIdByName(m_MainAC,"string","xlpay");
        if(id != 0) {
            try
            {
                // The flag is stored as a string resource, so it is parsed here. A value such as
                // "1" enables pay mode.
                m_nIsXlPay = Integer.parseInt(ac.getResources().getString(id));
            }
            catch (NumberFormatException e)
            {
                // On a non-numeric string the field stays 0, and only the exception message is
                // logged.
                Log.d(TAG,e.getMessage());
            }
            Log.d(TAG,"xpay " + m_nIsXlPay);
        }

        id = XlUtil.GetResourseIdByName(m_MainAC,"string","xlfloatball_twitter");
        if(id != 0) {
            try {
                m_nIsTwitter = Integer.parseInt(ac.getResources().getString(id));
            } catch (NumberFormatException e) {
                Log.d(TAG, e.getMessage());
            }

            Log.d(TAG, "xlfloatball_twitter " + m_nIsTwitter);
        }

        id = XlUtil.GetResourseIdByName(m_MainAC,"integer","xlfloatball_anim");
        if(id != 0) {
            // Expects 0, 1 or 2 to match the ANIM_MODE constants. setFloatballAnim ignores any
            // other value.
            m_nAnimMode = ac.getResources().getInteger(id);
        }

        // The helper object and the handler are created only when animation is enabled, so both
        // stay null in ANIM_MODE_NONE.
        if(m_nAnimMode != ANIM_MODE_NONE) {
            m_kAnim = XlAnimate.getInstance();
            m_FloatballHandler = new Handler(Looper.getMainLooper());
        }
        Log.d(TAG,"xlfloatball_anim " + m_nAnimMode);
    }

    public void startFloatWebView(String flag)
    {
        // Without an Activity there is nothing to start the page from, so the call is silently
        // skipped.
        if (m_MainAC == null)
            return;

        // The same flag both selects the redirect URL and is passed as the "target" extra, so the
        // flag names used in the menu ("news", "cs", "xpay" and so on) must be flags that
        // XlAccountAPI knows.
        String weburl = XlAccountAPI.getMobileRedirUrl(flag);
        // Shows the page either as a fragment inside the current Activity or as a separate
        // Activity that reads the "weburl" and "target" extras.
        if (XlAccountAPI.m_bIsFragment) {
            XlFloatWebViewFragment.instanceView(m_MainAC,weburl,flag);
        }
        else {
            Intent intent = new Intent(m_MainAC.getApplicationContext(), XlFloatWebViewActivity.class);
            intent.putExtra("weburl", weburl);
            intent.putExtra("target", flag);
            m_MainAC.startActivity(intent);
        }
    }

    /**
     * Inflates the menu layout into m_RootView and wires each button. The language is applied
     * first so that inflated strings use the saved locale.
     */
    public void createAndShowCircleView() {
        if (m_MainAC == null)
            return;
        XlUtil.setLanguage(m_MainAC, XlUtil.loadLanguage(m_MainAC));
        Log.d(TAG, "createAndShowCircleView");
        m_MainAC.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                int id = XlUtil.GetResourseIdByName(m_MainAC, "layout", "x_floatingball");
                LayoutInflater inflater=m_MainAC.getLayoutInflater();
                // Inflated without a parent and then appended to the root, so it is drawn after
                // the existing children. m_FloatballView must be null beforehand, or the reference
                // to the older menu is lost.
                m_FloatballView = inflater.inflate(id,null);
                m_RootView.addView(m_FloatballView);

                id = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_back");
                final Button backButton = (Button) m_FloatballView.findViewById(id);//把当前的viewgroup当作参数传进去，去找这里边的id，这样就OK啦
                // Back button: a tap shows the ball again and removes the menu, which also
                // restarts the docking timer through showFloatBall.
                backButton.setOnTouchListener(new View.OnTouchListener() {
                    int nIsMove = 0;
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()){
                            case MotionEvent.ACTION_DOWN:
                                // Each touch listener keeps its own counter, so moves on one
                                // button never affect another button.
                                nIsMove = 0;
                                backButton.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                                break;
                            case MotionEvent.ACTION_UP:
                                backButton.setAlpha(1.0f);
                                // For example, 4 move events count as a tap, while 12 count as a
                                // drag and do nothing on release.
                                if(nIsMove < BUTTON_CLICK_OUTSIDE_RANGE) {
                                    showFloatBall();
                                    removeCircleView();
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                nIsMove++;
                                break;
                            default:
                                break;
                        }
                        // Returning false leaves the event to the Button's own handling. The
                        // action runs from the touch listener, not from a click listener.
                        return false;
                    }
                });

                id = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_hide");
                final Button hideDialog = (Button) m_FloatballView.findViewById(id);//把当前的viewgroup当作参数传进去，去找这里边的id，这样就OK啦
                // Hide button: a tap opens the close confirmation dialog. The menu stays open
                // until the dialog's OK removes both views.
                hideDialog.setOnTouchListener(new View.OnTouchListener() {
                    int nIsMove = 0;
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()){
                            case MotionEvent.ACTION_DOWN:
                                nIsMove = 0;
                                hideDialog.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                                break;
                            case MotionEvent.ACTION_UP:
                                hideDialog.setAlpha(1.0f);
                                if(nIsMove < BUTTON_CLICK_OUTSIDE_RANGE)
                                    showHideDialog();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                nIsMove++;
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });

                id = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_news");
                final Button newsButton = (Button) m_FloatballView.findViewById(id);//把当前的viewgroup当作参数传进去，去找这里边的id，这样就OK啦
                // News button: a tap opens the web page for the flag "news".
                newsButton.setOnTouchListener(new View.OnTouchListener() {
                    int nIsMove = 0;
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()){
                            case MotionEvent.ACTION_DOWN:
                                nIsMove = 0;
                                newsButton.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                                break;
                            case MotionEvent.ACTION_UP:
                                newsButton.setAlpha(1.0f);
                                if(nIsMove < BUTTON_CLICK_OUTSIDE_RANGE)
                                    startFloatWebView("news");

                                break;
                            case MotionEvent.ACTION_MOVE:
                                nIsMove++;
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });

                id = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_cs");
                final Button csButton = (Button) m_FloatballView.findViewById(id);//把当前的viewgroup当作参数传进去，去找这里边的id，这样就OK啦
                // Customer-service button: it chooses between AI help and the "cs" web page.
                csButton.setOnTouchListener(new View.OnTouchListener() {
                    int nIsMove = 0;
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()){
                            case MotionEvent.ACTION_DOWN:
                                nIsMove = 0;
                                csButton.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                                break;
                            case MotionEvent.ACTION_UP:
                                csButton.setAlpha(1.0f);
                                if(nIsMove < BUTTON_CLICK_OUTSIDE_RANGE)
                                {
                                    // Read on every tap rather than in the constructor. A missing
                                    // resource leaves 0, which falls through to the web page.
                                    int nAIHelp = XlUtil.GetResourseIdByName(m_MainAC, "integer", "xlfloatball_aihelp");
                                    if(nAIHelp != 0)
                                        nAIHelp = m_MainAC.getResources().getInteger(nAIHelp);
                                    if(nAIHelp == 1) {
                                        JXLSDKMgr.ShowAIHelp();
                                    }
                                    else {
                                        startFloatWebView("cs");
                                    }
                                }

                                break;
                            case MotionEvent.ACTION_MOVE:
                                nIsMove++;
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
                    // Lobi button, which shares a slot with the pay button.
                    id = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_lobi");
                    final Button lobiButton = (Button) m_FloatballView.findViewById(id);
                // INVISIBLE rather than GONE keeps the button's space in the layout, so the other
                // buttons do not shift.
                if(m_nIsXlPay == 1)
                    lobiButton.setVisibility(View.INVISIBLE);
                else
                    lobiButton.setVisibility(View.VISIBLE);
                lobiButton.setOnTouchListener(new View.OnTouchListener() {
                    int nIsMove = 0;
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()){
                            case MotionEvent.ACTION_DOWN:
                                nIsMove = 0;
                                lobiButton.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                                break;
                            case MotionEvent.ACTION_UP:
                                lobiButton.setAlpha(1.0f);
                                if(nIsMove < BUTTON_CLICK_OUTSIDE_RANGE)
                                    startFloatWebView("lobi");
                                break;
                            case MotionEvent.ACTION_MOVE:
                                nIsMove++;
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });


                id = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_fb");
                final Button fbButton = (Button) m_FloatballView.findViewById(id);
                // Facebook and Twitter share a slot; m_nIsTwitter shows exactly one of the two.
                if(m_nIsTwitter == 1)
                    fbButton.setVisibility(View.INVISIBLE);
                else
                    fbButton.setVisibility(View.VISIBLE);
                fbButton.setOnTouchListener(new View.OnTouchListener() {
                    int nIsMove = 0;
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()){
                            case MotionEvent.ACTION_DOWN:
                                nIsMove = 0;
                                fbButton.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                                break;
                            case MotionEvent.ACTION_UP:
                                fbButton.setAlpha(1.0f);
                                if(nIsMove < BUTTON_CLICK_OUTSIDE_RANGE)
                                    startFloatWebView("fb");
                                break;
                            case MotionEvent.ACTION_MOVE:
                                nIsMove++;
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });

                // Twitter button: it is visible only when m_nIsTwitter is 1 and opens the
                // "twitter" page.
                final Button twitterButton = (Button) m_FloatballView.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_twitter"));
                if(m_nIsTwitter == 1)
                    twitterButton.setVisibility(View.VISIBLE);
                else
                    twitterButton.setVisibility(View.INVISIBLE);
                twitterButton.setOnTouchListener(new View.OnTouchListener() {
                    int nIsMove = 0;
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()){
                            case MotionEvent.ACTION_DOWN:
                                nIsMove = 0;
                                twitterButton.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                                break;
                            case MotionEvent.ACTION_UP:
                                twitterButton.setAlpha(1.0f);
                                if(nIsMove < BUTTON_CLICK_OUTSIDE_RANGE)
                                    startFloatWebView("twitter");
                                break;
                            case MotionEvent.ACTION_MOVE:
                                nIsMove++;
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });

                // Prize button: it is always visible and opens the "prize" page.
                final Button prizeButton = (Button) m_FloatballView.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_prize"));
                prizeButton.setOnTouchListener(new View.OnTouchListener() {
                    int nIsMove = 0;
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()){
                            case MotionEvent.ACTION_DOWN:
                                nIsMove = 0;
                                prizeButton.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                                break;
                            case MotionEvent.ACTION_UP:
                                prizeButton.setAlpha(1.0f);
                                if(nIsMove < BUTTON_CLICK_OUTSIDE_RANGE)
                                    startFloatWebView("prize");
                                break;
                            case MotionEvent.ACTION_MOVE:
                                nIsMove++;
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });

                // Pay button: it is visible only in pay mode and opens the page for the flag
                // "xpay".
                final Button payButton = (Button) m_FloatballView.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_pay"));
                if(m_nIsXlPay == 1)
                    payButton.setVisibility(View.VISIBLE);
                else
                    payButton.setVisibility(View.INVISIBLE);
                payButton.setOnTouchListener(new View.OnTouchListener() {
                    int nIsMove = 0;
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()){
                            case MotionEvent.ACTION_DOWN:
                                nIsMove = 0;
                                payButton.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                                break;
                            case MotionEvent.ACTION_UP:
                                payButton.setAlpha(1.0f);
                                if(nIsMove < BUTTON_CLICK_OUTSIDE_RANGE)
                                    startFloatWebView("xpay");
                                break;
                            case MotionEvent.ACTION_MOVE:
                                nIsMove++;
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });

                // Extra menu animations run only in ANIM_MODE_DEFAULT. The default mode,
                // ANIM_MODE_ONLYBALL, animates just the ball's docking.
                if(m_nAnimMode == ANIM_MODE_DEFAULT) {
                    m_kAnim.SetRotateAnim(backButton, 5000);

                    id = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_circle");
                    Button circleButton = (Button) m_FloatballView.findViewById(id);//把当前的viewgroup当作参数传进去，去找这里边的id，这样就OK啦
                    m_kAnim.SetAlphaAnim(circleButton, 0.8f, 1000);
                    long animDur = 400;
                    // Each button gets a small offset of plus or minus 5 on each axis, with a 400
                    // ms duration, passed to the animation helper.
                    m_kAnim.SetTraslateAnim(hideDialog, -5, 5,animDur);
                    m_kAnim.SetTraslateAnim(newsButton, 0, 5, animDur);
                    m_kAnim.SetTraslateAnim(csButton, -5, -5,animDur);
                    // Only the visible member of each shared slot is animated, matching the
                    // visibility choices made above.
                    if(m_nIsXlPay == 1)
                        m_kAnim.SetTraslateAnim(payButton, 0, -5,animDur);
                    else
                        m_kAnim.SetTraslateAnim(lobiButton, 0, -5,animDur);
                    if(m_nIsTwitter == 1)
                        m_kAnim.SetTraslateAnim(twitterButton, 5, -5,animDur);
                    else
                        m_kAnim.SetTraslateAnim(fbButton, 5, -5,animDur);
                    m_kAnim.SetTraslateAnim(prizeButton, 5, 5,animDur);
                }
            }
        });
    }


    /**
     * Builds the ball inside a new LinearLayout, sizes it to the density-scaled size and installs
     * the drag-or-tap touch handling.
     */
    public void initFloatingBall() {
        if (m_MainAC == null) {
            return;
        }
        XlUtil.setLanguage(m_MainAC, XlUtil.loadLanguage(m_MainAC));
        Log.d(TAG, "initFloatingBall ParentView: " + m_RootView.toString());
        m_MainAC.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A new container is created on every call, so calling this while a ball already
                // exists adds a second overlay; createAndShowFloatBall avoids that through its
                // null check.
                m_FlaotBallLinearLayout = new LinearLayout(m_MainAC);

                m_RootView.addView(m_FlaotBallLinearLayout);
                int id = XlUtil.GetResourseIdByName(m_MainAC, "drawable", "alphabg");

                m_FlaotBallLinearLayout.setBackgroundResource(id);

                m_FloatBtn = new ImageButton(m_MainAC);
                m_FlaotBallLinearLayout.addView(m_FloatBtn);

                id = XlUtil.GetResourseIdByName(m_MainAC, "drawable", "icon_ball_y");

                m_FloatBtn.setBackgroundResource(id);
                // addView into a LinearLayout assigns LinearLayout.LayoutParams, which is why this
                // cast holds. Writing them back applies the pixel size.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) m_FloatBtn.getLayoutParams();
                DisplayMetrics dm = new DisplayMetrics();
                WindowManager manager = (WindowManager) m_MainAC.getSystemService(Context.WINDOW_SERVICE);
                manager.getDefaultDisplay().getMetrics(dm);
                Log.d(TAG, "density:" + dm.density);
                // At density 1.5, 48 becomes 72 px; at density 2.75 it becomes 132 px, with the
                // cast truncating any fraction.
                params.height = (int) (FLOAT_BALL_HEIGHT * dm.density);
                params.width = (int) (FLOAT_BALL_WIDTH * dm.density);
                m_FloatBtn.setLayoutParams(params);
                m_FloatBtn.setScaleType(ImageView.ScaleType.FIT_XY);

                m_FloatBtn.setOnTouchListener(new View.OnTouchListener() {
                    float fdX = 0, fdY = 0;
                    int nIsMove = 0;
                    //限制悬浮球在控件范围内移动
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                nIsMove = 0;
                                // Stores the offset between the ball's position and the finger.
                                // For example, a ball at x=100 with the finger at raw x=130 gives
                                // fdX=-30.
                                fdX = v.getX() - event.getRawX();
                                fdY = v.getY() - event.getRawY();
                                v.setAlpha(0.5f);
                                // A pending docking step is cancelled so it does not move the ball
                                // while it is being held.
                                cancelFloatballAnim();
                                break;
                            case MotionEvent.ACTION_UP:
                                v.setAlpha(1.0f);
                                // A tap replaces the ball with the menu; hideFloatBall only makes
                                // the ball invisible, so it keeps its position for when the menu
                                // closes.
                                if(nIsMove < BUTTON_CLICK_OUTSIDE_RANGE) {
                                    hideFloatBall();
                                    createAndShowCircleView();
                                }
                                else {
                                    // After a drag, docking is scheduled again from the ball's new
                                    // resting place.
                                    setFloatballAnim();
                                }

                                break;
                            case MotionEvent.ACTION_MOVE:
                                nIsMove++;
                                // Continuing the example, a finger at raw x=230 gives X=200, so
                                // the ball keeps the same grab point under the finger.
                                float X = event.getRawX() + fdX;
                                float Y = event.getRawY() + fdY;
                                if (X < 0) X = 0;
                                // Limits X to the range 0 to root width minus ball width. With a
                                // root of 1080 and a ball of 72, X stays within 0..1008; Y is
                                // limited the same way.
                                if (X > m_RootView.getMeasuredWidth() -
                                        v.getMeasuredWidth()) X = m_RootView.getMeasuredWidth() -
                                        v.getMeasuredWidth();
                                if (Y < 0) Y = 0;
                                if (Y > m_RootView.getMeasuredHeight() -
                                        v.getMeasuredHeight()) Y = m_RootView.getMeasuredHeight() -
                                        v.getMeasuredHeight();
                                // A zero-duration animation moves the ball to the new place at
                                // once on every move event.
                                v.animate().x(X).y(Y).setDuration(0).start();
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
            }
        });
    }

    /**
     * Builds the close confirmation dialog. Each label falls back to an English default when its
     * resource id is 0.
     */
    public void showHideDialog() {
        String strTitle = "Are you sure to close floating ball?";
        int resID = XlUtil.GetResourseIdByName(m_MainAC,"string", "x_floatball_hide_tip");
        if (resID != 0) {
            strTitle = m_MainAC.getResources().getString(resID);
        }

        String strPBTT = "ok";
        resID = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_ok");
        if (resID != 0) {
            strPBTT = m_MainAC.getResources().getString(resID);
        }

        String strNBTT = "cancel";
        resID = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_cancel");
        if (resID != 0) {
            strNBTT = m_MainAC.getResources().getString(resID);
        }

        // Empty message; only the title carries the question.
        AlertDialog.Builder builder = XlUtil.GetDialog(m_MainAC, strTitle, "");
        builder.setPositiveButton(strPBTT, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id){
                // Both views are removed before the listener is told, so a listener that calls
                // back into this class sees m_FloatBtn and m_FloatballView already scheduled for
                // removal.
                removeBallAndCircleView();

                notifyOnEventListener(FLOATBALL_EVENT_CLOSE);

            }
        });
        // Cancel does nothing beyond the default dismissal, leaving the menu open.
        builder.setNegativeButton(strNBTT, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id){
            }
        });
        builder.show();
    }


    /**
     * nVisible must be an EFloatBallVisible ordinal in 0..2, because values()[nVisible] throws for
     * any other index. nFloatBallPos is used only for SHOW.
     */
    public void setFloatBallVisible(int nVisible, int nFloatBallPos)
    {
        if(EFloatBallVisible.values()[nVisible] == EFloatBallVisible.HIDE)
        {
            removeBallAndCircleView();
        }
        else if(EFloatBallVisible.values()[nVisible] == EFloatBallVisible.SHOW)
        {
            createAndShowFloatBall(nFloatBallPos);
        }
        else if(EFloatBallVisible.values()[nVisible] == EFloatBallVisible.GONE)
        {
            removeBallAndCircleView();
        }
    }

    /**
     * True if either the ball or the menu is showing. isShown also needs the view to be attached
     * and all its ancestors to be visible.
     */
    public boolean isFloatBallShow()
    {
        boolean bShown = false;
        if(m_FloatBtn != null)
            bShown |= m_FloatBtn.isShown();
        if(m_FloatballView != null)
            bShown |= m_FloatballView.isShown();
        return  bShown;
    }
    /**
     * Builds and places the ball only if it does not exist yet. A second SHOW while the ball
     * exists changes neither the ball nor its position.
     */
    public void createAndShowFloatBall(final int _nPos) {
        if(m_MainAC == null)
            return;


        // This null check runs on the calling thread, before the UI-thread task creates the ball.
        if(m_FloatBtn == null) {
            m_MainAC.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Already on the UI thread here, so the nested runOnUiThread inside
                    // initFloatingBall runs at once and m_FloatBtn is set before the next line.
                    initFloatingBall();
                    Log.d(TAG, "floatBtn visible: " + m_FloatBtn.getAlpha());
                    setFloatballAnim();

                    // Positions are computed from the layout-param pixel size and the root's
                    // measured size; the docking step then adjusts the ball 2 s later.
                    if(_nPos > 0 && _nPos < EFloatBallPos.MAX.ordinal()) {
                        float x = 0, y = 0;
                        float fw = m_FloatBtn.getLayoutParams().width;
                        float fh = m_FloatBtn.getLayoutParams().height;
                        switch (EFloatBallPos.values()[_nPos]) {
                            case LEFT_TOP:
                                x = 0.0f;
                                y = 0.0f;
                                break;
                            case LEFT_CENTER:
                                x = 0.0f;
                                // For a root 1920 px high and a 144 px ball, y = 960 - 72 = 888.
                                // The height is halved with integer division first, so an odd 1921
                                // also gives 960.
                                y = m_RootView.getMeasuredHeight() / 2 - fh / 2;
                                break;
                            case LEFT_DOWN:
                                x = 0.0f;
                                y = m_RootView.getMeasuredHeight() - fh;
                                break;
                            case CENTER_TOP:
                                x = m_RootView.getMeasuredWidth() / 2 - fw / 2;
                                y = 0.0f;
                                break;
                            case CENTER_DOWN:
                                x = m_RootView.getMeasuredWidth() / 2 - fw / 2;
                                y = m_RootView.getMeasuredHeight() - fh;
                                break;
                            case RIGHT_TOP:
                                x = m_RootView.getMeasuredWidth() - fw;
                                y = 0.0f;
                                break;
                            case RIGHT_CENTER:
                                x = m_RootView.getMeasuredWidth() - fw;
                                y = m_RootView.getMeasuredHeight() / 2 - fh / 2;
                                break;
                            case RIGHT_DOWN:
                                x = m_RootView.getMeasuredWidth() - fw;
                                y = m_RootView.getMeasuredHeight() - fh;
                                break;
                            default:
                                // Cannot be reached for the 1..8 range checked above.
                                return;
                        }
                        // setX and setY place the ball relative to its LinearLayout parent.
                        m_FloatBtn.setX(x);
                        m_FloatBtn.setY(y);
                    }
                }
            });
        }
    }

    /**
     * Makes the ball invisible but keeps it attached and referenced, and stops any pending docking
     * and helper animation so the ball does not move while hidden.
     */
    void hideFloatBall() {
        Log.d(TAG, "hideFloatBall");
        if (m_MainAC == null || m_FloatBtn == null) {
            return;
        }

        m_MainAC.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClearFloatBallAnimate();
                m_FloatBtn.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Makes the ball visible again and restarts the 2-second docking timer.
     */
    void showFloatBall() {
        Log.d(TAG, "showFloatBall");
        if (m_MainAC == null || m_FloatBtn == null) {
            return;
        }

        m_MainAC.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setFloatballAnim();
                m_FloatBtn.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Detaches the ball's container and clears both references, which lets createAndShowFloatBall
     * build a new ball later.
     */
    public void removeFloatBall() {
        Log.d(TAG, "removeFloatBall");
        if (m_MainAC == null || m_FloatBtn == null) {
            return;
        }

        m_MainAC.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClearFloatBallAnimate();
                m_FloatBtn.setVisibility(View.INVISIBLE);
                // The null assignments happen on the UI thread after the posted task runs, so
                // m_FloatBtn can still read as non-null right after this method returns.
                m_RootView.removeView(m_FlaotBallLinearLayout);
                m_FlaotBallLinearLayout = null;
                m_FloatBtn = null;

            }
        });

    }

    /**
     * Detaches and forgets the menu. Does nothing when no menu is showing.
     */
    public void removeCircleView() {
        if (m_MainAC == null || m_FloatballView == null) {
            return;
        }

        m_MainAC.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_FloatballView.setVisibility(View.INVISIBLE);
                m_RootView.removeView(m_FloatballView);
                m_FloatballView = null;
            }
        });
    }

    /**
     * Order does not matter for the result, since each removal only acts on its own view and
     * field.
     */
    public void removeBallAndCircleView() {
        Log.d(TAG, "removeBallAndCircleView");
        removeCircleView();
        removeFloatBall();
    }

    /**
     * Animates the view to absolute x,y coordinates with an accelerate-decelerate curve. A null
     * view is ignored.
     */
    public void setTraslate(View view,float x,float y, long duration)
    {
        if(view == null)
            return;

        view.animate()
                .x(x)
                .y(y)
                .setDuration(duration)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();



    }

    /**
     * Schedules, 2 s later, a step that dims the ball to half opacity and slides it so half of it
     * sticks out past the nearer side edge.
     */
    void setFloatballAnim() {
        if(m_kAnim == null)
            return;
        // Runs only in the two animation modes and only when the handler exists, which the
        // constructor ensures whenever animation is on.
        if((m_nAnimMode != ANIM_MODE_DEFAULT && m_nAnimMode != ANIM_MODE_ONLYBALL)|| m_FloatballHandler == null)
            return;

        m_FloatballRunnable = new Runnable() {
            @Override
            public void run() {
                // The task reads m_FloatBtn when it runs, so it needs the ball to still exist 2 s
                // after being scheduled; hideFloatBall, ClearFloatBallAnimate and removeFloatBall
                // cancel the pending task.
                m_FloatBtn.setAlpha(0.5f);
                int ParentWidth = m_RootView.getMeasuredWidth();
                int Widthhalf = m_FloatBtn.getMeasuredWidth() / 2;
                int loc_int[] = new int[2];
                m_FloatBtn.getLocationOnScreen(loc_int);

                // Example: with a parent 1080 wide and a ball 144 wide, the half width is 72. A
                // screen x above 540 - 72 = 468 sends the ball to 1008; otherwise it goes to -72.
                int x = 0 - Widthhalf;
                if (loc_int[0] > ParentWidth / 2 - Widthhalf)//居中偏右侧
                    x = ParentWidth - Widthhalf;


                // The vertical position is kept, so only the horizontal docking is animated,
                // taking 200 ms.
                setTraslate(m_FloatBtn, x, m_FloatBtn.getY(), 200);
            }
        };
        // Only the latest task is kept in m_FloatballRunnable for later cancellation.
        m_FloatballHandler.postDelayed(m_FloatballRunnable, 2000);
    }

    /**
     * Removes the pending docking task, if any, and forgets it.
     */
    void cancelFloatballAnim() {
        if(m_FloatballHandler != null && m_FloatballRunnable != null) {
            m_FloatballHandler.removeCallbacks(m_FloatballRunnable);
            m_FloatballRunnable = null;
        }
    }

    /**
     * Cancels docking and the helper's animation on the ball. It does nothing in ANIM_MODE_NONE,
     * where no helper exists.
     */
    void ClearFloatBallAnimate(){
        if(m_kAnim != null) {
            cancelFloatballAnim();
            m_kAnim.ClearAnim(m_FloatBtn);
        }
    }
}
