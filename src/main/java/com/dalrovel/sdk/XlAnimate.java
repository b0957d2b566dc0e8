/*
 * Starts animations on Android views through one lazily created shared instance. It offers looping
 * alpha, translate, rotate and scale tweens built in code, frame animations built from numbered
 * image files in an asset folder or loaded from a resource, XML tween animations found by name,
 * and a horizontal progress bar with a percentage label. Each animation method returns early on a
 * null view and starts the animation at once. Resource lookups go through
 * XlUtil.GetResourseIdByName, and a result of 0 makes the method return without animating.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

public class XlAnimate {
    final static String TAG = "XlAnimate";
    /**
     * The shared instance, created by the first getInstance call and returned by every later one.
     */
    static XlAnimate m_Inst = null;

    public static XlAnimate getInstance()
    {
        if (m_Inst == null)
        {
            m_Inst = new XlAnimate();
        }
        return m_Inst;
    }

    /**
     * Fades from fully opaque to the given alpha and back again. It keeps repeating until
     * ClearAnim is called, because the end value is the toAlpha argument and the start is always
     * 1.0.
     */
    public void SetAlphaAnim(View v, float toAlpha, long duration)
    {
        if (v == null)
        {
            return;
        }
        // With REVERSE below, the alpha runs 1.0 → toAlpha → 1.0, so toAlpha = 0.3 makes the view
        // pulse between full and 30% opacity.
        Animation anim = new AlphaAnimation(1.0F, toAlpha);
        anim.setDuration(duration);
        anim.setStartOffset(0);
        // None of these looping animations ever stops on its own.
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        v.startAnimation(anim);
    }

    /**
     * Shakes the view around its laid-out position. Each pass between the two ends takes duration
     * ms.
     */
    public void SetTraslateAnim(View v, float offsetX, float offsetY, long duration)
    {
        if (v == null)
        {
            return;
        }
        // Swings between -offset and +offset in pixels, so the total travel is twice the argument.
        // For example, offsetX = 10 moves from -10 to 10, which is 20 px per half cycle.
        Animation anim = new TranslateAnimation(
                Animation.ABSOLUTE, -offsetX, Animation.ABSOLUTE, offsetX,
                Animation.ABSOLUTE, -offsetY, Animation.ABSOLUTE, offsetY);
        anim.setDuration(duration);
        anim.setStartOffset(0);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        v.startAnimation(anim);
    }

    public void SetRotateAnim(View v, long duration)
    {
        if (v == null)
        {
            return;
        }
        // Both pivots are 0.5 relative to the view itself, so it spins about its own centre, one
        // full turn per duration.
        Animation anim = new RotateAnimation(
                0.0F, 360.0F, Animation.RELATIVE_TO_SELF,
                0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        anim.setDuration(duration);
        anim.setStartOffset(0);
        anim.setRepeatCount(Animation.INFINITE);
        // RESTART with a linear interpolator gives a steady spin, e.g. duration 1000 gives one
        // turn per second. REVERSE would turn it back and forth instead.
        anim.setRepeatMode(Animation.RESTART);
        anim.setInterpolator(new LinearInterpolator());
        v.startAnimation(anim);
    }

    public void SetScaleAnim(View v, float toX, float toY, long duration)
    {
        if (v == null)
        {
            return;
        }
        // Pivots at the view's centre, so it grows or shrinks evenly on both sides. For example,
        // toX = 1.2 swings the width between 100% and 120% and back.
        Animation anim = new ScaleAnimation(
                1.0F, toX, 1.0F, toY,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        anim.setDuration(duration);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        v.startAnimation(anim);
    }

    /**
     * Builds a looping AnimationDrawable from every file in the asset folder, ordered by
     * CFileNameCompare, and sets it on the ImageView. The folder name is given relative to the
     * assets root.
     */
    public void SetFrameAnimByAssets(Activity mAC, ImageView v, String animFolderName)
    {
        if (mAC == null || v == null) return;

        AnimationDrawable anim = new AnimationDrawable();
        AssetManager manager =  mAC.getAssets();

        try {
            String[] fileName = manager.list(animFolderName);

            // An empty folder leaves the ImageView as it was.
            if (fileName.length == 0)
            {
                Log.e(TAG, "not file under "+animFolderName);
                return;
            }
            // Sorting by number gives run_1, run_2, run_10, where plain string order would give
            // run_1, run_10, run_2.
            Arrays.sort(fileName, new CFileNameCompare());
            for (int f = 0;f < fileName.length;f ++)
            {
                InputStream frame = manager.open(animFolderName+"/"+fileName[f]);
                Bitmap bitmap = BitmapFactory.decodeStream(frame);
                frame.close();
                BitmapDrawable bitmapDrawable = new BitmapDrawable(mAC.getResources(), bitmap);
                // Each frame shows for 100 ms, so a ten-file folder loops once per second.
                anim.addFrame(bitmapDrawable, 100);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "Anim resource not found at path: "+animFolderName);
        }
        // This is reached after an IOException too, so the frames added before it are still
        // installed and started.
        anim.setOneShot(false);

        v.setImageDrawable(anim);
        anim.start();
    }

    /**
     * The named "anim" resource must define a frame animation, because the drawable the view ends
     * up with is cast to AnimationDrawable. An id of 0 returns without logging.
     */
    public void SetFrameAnimByXml(Activity mAC, ImageView v, String name)
    {
        if (mAC == null || v == null)
        {
            return;
        }
        int id = XlUtil.GetResourseIdByName(mAC, "anim", name);
        if (id == 0)
        {
            return;
        }
        v.setImageResource(id);
        AnimationDrawable frameAnimation = (AnimationDrawable) v.getDrawable();
        frameAnimation.start();
    }

    /**
     * Loads a tween animation by resource name and starts it on the view. An unknown name is
     * logged and the view is left alone.
     */
    public void SetAnimByXml(Activity mAC, View v, String name)
    {
        if (mAC == null || v == null)
        {
            return;
        }
        int id = XlUtil.GetResourseIdByName(mAC, "anim", name);
        if (id == 0)
        {
            Log.e(TAG, "Anim resource "+name+" not found");
            return;
        }
        Animation anim = AnimationUtils.loadAnimation(mAC, id);
        v.startAnimation(anim);
    }

    /**
     * The most recent bar and label built by SetProgressBar. Each call replaces both.
     */
    ProgressBar m_ProgressBar = null;
    /**
     * Read by the bar's setProgress override at each call, so progress is written to whichever
     * label this field holds at that moment.
     */
    TextView m_ProgressBarText = null;

    /**
     * Adds a width × height container at (posX, posY) to root. Inside, a horizontal bar fills it
     * and a blue label sits at its right edge, vertically centred. Returns the bar, or null when
     * the activity or root is null.
     */
    public ProgressBar SetProgressBar(Activity mAC, ViewGroup root, int posX, int posY, int width, int height)
    {
        if (mAC == null || root == null) return null;

        RelativeLayout layout = new RelativeLayout(mAC);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        layout.setX(posX);
        layout.setY(posY);

        m_ProgressBar = new ProgressBar(mAC, null, android.R.attr.progressBarStyleHorizontal)
        {
            // Keeps the label in step with the value: setProgress(42) also shows "42%".
            @Override
            public void setProgress(int progress)
            {
                super.setProgress(progress);
                if (m_ProgressBarText != null)
                {
                    m_ProgressBarText.setText(progress+"%");
                }
            }
        };

        RelativeLayout.LayoutParams bar_params =  new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,  RelativeLayout.LayoutParams.MATCH_PARENT);

        m_ProgressBar.setLayoutParams(bar_params);
        // A maximum of 100 makes the progress value read directly as a percentage.
        m_ProgressBar.setMax(100);
        // The first time this runs the label does not exist yet, so its "0%" text is set by hand
        // below.
        m_ProgressBar.setProgress(0);

        m_ProgressBarText = new TextView (mAC);
        m_ProgressBarText.setText("0%");
        RelativeLayout.LayoutParams text_params =  new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
        text_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        text_params.addRule(RelativeLayout.CENTER_VERTICAL);
        m_ProgressBarText.setLayoutParams(text_params);
        m_ProgressBarText.setTextColor(Color.BLUE);

        layout.addView(m_ProgressBar);
        layout.addView(m_ProgressBarText);
        root.addView(layout);

        return m_ProgressBar;
    }

    /**
     * Stops any tween started on the view, including the looping ones above, which never stop on
     * their own. A frame animation runs inside its AnimationDrawable and is not stopped by
     * clearAnimation.
     */
    public void ClearAnim(View v)
    {
        if (v == null)
        {
            return;
        }
        v.clearAnimation();
    }

    /**
     * Orders asset file names by the integer between the last underscore and the last dot. For
     * example, "walk_12.png" gives 12 and "walk_3.png" gives 3, so walk_3 sorts first.
     */
    private class CFileNameCompare implements Comparator<String>
    {
        @Override
        public int compare(String str1, String str2)
        {
            String split1 = str1.substring(str1.lastIndexOf("_") + 1, str1.lastIndexOf("."));
            String split2 = str2.substring(str2.lastIndexOf("_") + 1, str2.lastIndexOf("."));
            Log.d(TAG, "CFileNameCompare " + str1 + " " + str2);
            int it1 = 0;
            int it2 = 0;
            try
            {
                it1 = Integer.valueOf(split1);
                it2 = Integer.valueOf(split2);
            }
            catch (NumberFormatException e)
            {
                // If either name has no number in that place, the pair compares equal and keeps no
                // defined order.
                return 0;
            }
            return Integer.compare(it1, it2);
        }
    }
}
