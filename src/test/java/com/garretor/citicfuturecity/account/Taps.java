/*
 * Helpers for the account tests that drive the app's screens under Robolectric. After each tap
 * they either call walk.follow, which hands back the screen the app started, or walk.settle, which
 * lets pending work run for a fixed time. openLogin and logIn chain a tap, two typed fields and a
 * follow. answer and returnResult end a for-result start by hand: they take the pending start off
 * the shadow and deliver an outcome. All methods are static and share no state beyond the AppWalk
 * and activities passed in.
 */
package com.garretor.citicfuturecity.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garretor.citicfuturecity.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import start.AppWalk;
import start.Steps;

/** What the account tests do besides Steps: log in as a given user, tap a list row, answer a picker, read a list. */
final class Taps {
    /**
     * Private so these static helpers are never instantiated.
     */
    private Taps() {
    }

    /** From home: the side menu's login button; returns the login screen. */
    static Activity openLogin(AppWalk walk, Activity home) {
        Steps.click(walk, home, R.id.menu_login_btn);
        // Follows from home, because home is the screen that starts the login screen.
        return follow(walk, home);
    }

    /** From home: logs in through the login screen with this phone and password; returns where login leads. */
    static Activity logIn(AppWalk walk, Activity home, String phone, String pwd) {
        // Both fields are typed before the login tap so the button's handler reads them filled;
        // the final follow starts from the login screen, which is what starts the next one.
        Activity login = openLogin(walk, home);
        Steps.type(login, R.id.login_name_et, phone);
        Steps.type(login, R.id.login_pwd_et, pwd);
        Steps.click(walk, login, R.id.login_btn);
        return follow(walk, login);
    }

    /** Follows the screens the app starts from this one (a second's wait for each). */
    static Activity follow(AppWalk walk, Activity from) {
        return walk.follow(from, Duration.ofSeconds(1));
    }

    /** Taps a view and follows the screen it opens. */
    static Activity open(AppWalk walk, Activity from, int id) {
        Steps.click(walk, from, id);
        return follow(walk, from);
    }

    /** Taps the row at an adapter position (headers count) of a list and lets the app answer. */
    static void row(AppWalk walk, Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // The row view is built fresh from the adapter rather than taken from the list's children,
        // so a position that is off screen can still be tapped; position is passed as the id
        // argument too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // One second lets the click's work, such as a request or a started screen, finish before
        // the caller checks the result.
        walk.settle(Duration.ofSeconds(1));
    }

    /** Taps the list's load-more footer (the last footer the load-more container adds) and lets the page arrive. */
    static void more(AppWalk walk, Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        // getCount() - 1 is the last adapter position, which is the last footer; e.g. 1 header, 10
        // rows and 1 footer give a count of 12 and position 11. A last view that is not a
        // ViewGroup fails this cast.
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list);
        // Only the footer's first child gets the click, so the footer layout must keep its
        // tappable view at index 0.
        footer.getChildAt(0).performClick();
        walk.settle(Duration.ofSeconds(1));
    }

    /** The text of one view in each row of a list, as its adapter shows it (headers and footers left out). */
    static List<String> rows(Activity activity, int listId, int textId) {
        ListView list = activity.findViewById(listId);
        List<String> texts = new ArrayList<>();
        // Positions start after the headers and stop before the footers; e.g. 1 header, 4 rows and
        // 1 footer give a count of 6 and i from 1 to 4. A list with no rows gives an empty result.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            // Every row view must hold a TextView with textId, or this line throws.
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** The system's answer to the picker or camera the activity started for a result. */
    static void answer(Activity activity, Intent data) {
        // The activity must have a pending start for a result; if it has none, asked is null and
        // the receiveResult line below throws.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // The same start is in the application's list, which AppWalk.follow reads.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Always reports RESULT_OK, so this helper cannot act out a cancelled pick.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, data);
    }

    /** Hands a finished screen's result to the screen that started it for one. */
    static void returnResult(Activity from, Activity to) {
        ShadowActivity.IntentForResult asked = shadowOf(to).getNextStartedActivityForResult();
        // The code and intent are whatever from passed to setResult before finishing; to must
        // still hold the pending start for a result.
        shadowOf(to).receiveResult(asked.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Taps the confirm button of the app's CustomDialog on screen. */
    static void confirm(AppWalk walk) {
        // The newest dialog is taken, so this must run while the CustomDialog is the latest one
        // shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_positive_btn).performClick();
        // Half a second for the confirm button's action to run.
        walk.settle(Duration.ofMillis(500));
    }
}
