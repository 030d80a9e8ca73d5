package com.zalvitia.hp.origami;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (README): runs the launcher activity under Robolectric against the stand-in
 * backend and prints what the screen shows. With -Dorigami.user and -Dorigami.password it signs in
 * and prints the home grid too. Not a test: surefire picks it up only when named with -Dtest.
 */
public class AppStart extends AppTest {

    @Test
    public void start() {
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        print(login);
        String user = System.getProperty("origami.user");
        if (user == null) return;
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(System.getProperty("origami.password", ""));
        login.findViewById(R.id.signIn).performClick();
        waitFor(() -> login.isFinishing() || org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        if (!login.isFinishing()) {
            System.out.println("Sign-in refused: " + dialogText());
            return;
        }
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        RecyclerView grid = home.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getAdapter() != null);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        print(home);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            if (!shown.equals("[null]")) System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
