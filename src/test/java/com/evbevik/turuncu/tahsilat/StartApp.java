/*
 * main runs this class's single test through JUnitCore, prints each failure's trace and exits with
 * 0 on success or 1 otherwise, so a shell can tell the two apart. The test prints both server
 * URLs, launches the app to its first screen and dumps that screen's visible texts.
 */
package com.evbevik.turuncu.tahsilat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command: both stand-in servers on this machine, the endpoint settings pointed at them,
 * and the app started as Android starts it, under Robolectric: MainActivity, its version check,
 * then the login screen, whose texts are printed.
 */
public class StartApp extends AppRun {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        System.out.println("Collection service stand-in: " + tahsilat.url("/service.asmx"));
        System.out.println("Param service stand-in: " + param.url("/service_param.asmx"));
        GirisActivity screen = launch();
        System.out.println("Screen reached after the version check: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    /**
     * A view that is not VISIBLE is skipped along with its whole subtree. EditText is checked
     * before TextView because it is one; otherwise an empty field would drop out, and a filled one
     * would lose its hint. A TextView with no text prints nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println("  [" + ((EditText) view).getHint() + "] " + ((EditText) view).getText());
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
