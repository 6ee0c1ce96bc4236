/*
 * Robolectric test that starts the app the way the launcher does and follows every screen it opens
 * until the login screen appears or 60 seconds of real time pass. Each pass advances the main
 * looper clock by 100 ms and takes the next activity the current one started. open builds that
 * activity through its whole lifecycle and prints its visible text; collect supplies the text. At
 * the end the test requires the login screen and its login button.
 */
package com.weldelor.saas.opmsoc.ipsmart;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 应用的启动：Robolectric 按清单创建 SAASIPSmartApplication，从启动器打开入口界面，
 * 跑主线程消息循环，打印依次打开的每个界面和它显示的文字，直到登录界面。
 * 运行：mvn -q test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherReachesLoginScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric creates the application class that the manifest names, so this checks that
        // the manifest is wired correctly.
        assertTrue(app instanceof SAASIPSmartApplication);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
        assertTrue("清单中没有启动界面", !launchers.isEmpty());
        // If the manifest declares more than one launcher activity, the first resolved one is
        // used.
        intent.setComponent(new ComponentName(app, launchers.get(0).activityInfo.name));

        Activity current = open(intent);
        // The deadline uses the wall clock, not the looper's simulated clock, which only moves
        // when idleFor advances it.
        long deadline = System.currentTimeMillis() + 60000;
        while (!(current instanceof LoginActivity) && System.currentTimeMillis() < deadline) {
            // Advancing simulated time runs delayed messages such as timed screen switches, which
            // would never fire otherwise.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null) {
                // This is the most recent toast of the whole run, so an old toast can be printed
                // again at a later step.
                if (ShadowToast.getTextOfLatestToast() != null) {
                    System.out.println("提示: " + ShadowToast.getTextOfLatestToast());
                }
                current = open(next);
            } else {
                // No new screen yet, so this gives background threads real time to post their
                // results to the main looper.
                Thread.sleep(50);
            }
        }
        assertTrue("没有到达登录界面", current instanceof LoginActivity);
        assertNotNull(current.findViewById(R.id.btnLogin));
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() drives create, start, resume and visible, so the activity's views exist before
        // they are read.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        System.out.println("界面: " + type.getSimpleName() + text);
        return activity;
    }

    /**
     * Walks the view tree depth first and appends each visible non-empty text as " [text]". A view
     * that is not VISIBLE hides its whole subtree.
     */
    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty EditText contributes its hint instead; other text views with empty text
            // give an empty value and are skipped below.
            CharSequence shown = textView.getText().length() > 0 || !(view instanceof EditText)
                    ? textView.getText() : textView.getHint();
            if (shown != null && shown.length() > 0) {
                text.append(" [").append(shown).append(']');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }
}
