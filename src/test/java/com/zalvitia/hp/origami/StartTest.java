/*
 * Robolectric tests sign in through the login screen, then check the home grid of modules, a
 * module's sub module grid and its search box, a sub module with no route, the About Us menu item,
 * and logout. typeAndSignIn fills and submits the login form. homeGrid signs in through the
 * inherited helper, opens the home screen and lays out its RecyclerView so tiles can be clicked by
 * position.
 */
package com.zalvitia.hp.origami;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvitia.hp.origami.Adapter.HomeGridViewAdapter;
import com.zalvitia.hp.origami.utilities.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Login, the home grid, the sub module grid, About Us and logout. */
public class StartTest extends AppTest {

    private LoginScreen typeAndSignIn(String user, String password) {
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.signIn).performClick();
        return login;
    }

    @Test
    public void rightPasswordSignsInAndOpensTheHomeGrid() {
        LoginScreen login = typeAndSignIn("doctor", "doctor@123");
        // The test waits until the login screen is finishing before reading the activity it
        // started.
        waitFor(login::isFinishing);
        assertEquals(HomeScreen.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        Preferences preferences = Preferences.getInstance();
        preferences.loadPreferences(login);
        // The doctor account is stored with role 1 and client 1, reloaded here from the login
        // screen's context.
        assertEquals(1, preferences.roleId);
        assertEquals(1, preferences.clientID);
        assertTrue(preferences.isLoggedIn);
    }

    @Test
    public void wrongPasswordOrEmptyFieldShowsAMessage() {
        typeAndSignIn("doctor", "wrong");
        assertEquals("Invalid user name or password.", dialogText());
        LoginScreen login = typeAndSignIn("doctor", "");
        assertEquals("Please enter the user name and the password.", dialogText());
        // Neither failed attempt started another screen.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    private RecyclerView homeGrid(int tiles) {
        signIn();
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        RecyclerView grid = home.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == tiles);
        // A RecyclerView creates view holders only during layout. Measuring and laying it out at
        // 1080 by 4000 pixels lets findViewHolderForAdapterPosition return the tiles the tests
        // click.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        return grid;
    }

    @Test
    public void homeGridShowsTheRoleModulesAndLogoutReturnsToLogin() {
        RecyclerView grid = homeGrid(9);
        assertTrue(grid.getAdapter() instanceof HomeGridViewAdapter);
        // Position 8, the ninth tile, is logout. It opens a login screen that stays open and
        // clears the logged-in flag.
        grid.findViewHolderForAdapterPosition(8).itemView.performClick();
        Intent next = shadowOf((HomeScreen) grid.getContext()).getNextStartedActivity();
        assertEquals(LoginScreen.class.getName(), next.getComponent().getClassName());
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class, next).setup().get();
        assertTrue(login.findViewById(R.id.signIn) != null && !login.isFinishing());
        assertTrue(!Preferences.getInstance().isLoggedIn);
    }

    @Test
    public void moduleOpensItsSubModulesAndSearchFiltersThem() {
        RecyclerView grid = homeGrid(9);
        // Tile 0 opens the Patients module, whose sub module grid lists five tiles.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf((HomeScreen) grid.getContext()).getNextStartedActivity();
        assertEquals("Patients", next.getStringExtra("module_name"));
        SubModulesActivity subModules = Robolectric.buildActivity(SubModulesActivity.class, next).setup().get();
        GridView tiles = subModules.findViewById(R.id.gv);
        waitFor(() -> tiles.getAdapter() != null && tiles.getAdapter().getCount() == 5);
        ((EditText) subModules.findViewById(R.id.edit_text_search)).setText("find");
        waitFor(() -> tiles.getAdapter().getCount() == 1);
        ListAdapter adapter = tiles.getAdapter();
        assertEquals("Find Patient", ((com.zalvitia.hp.origami.Modals.SubModulesPojo) adapter.getItem(0)).getName());
    }

    @Test
    public void unroutedSubModuleSaysNotSubscribed() {
        signIn();
        // Module 7 lists two tiles, and tile 1 has no screen wired to it, so clicking it shows the
        // subscription message.
        Intent intent = new Intent().putExtra("module_id", "7").putExtra("module_name", "Reports");
        SubModulesActivity subModules = Robolectric.buildActivity(SubModulesActivity.class,
                intent.setClassName("com.zalvitia.hp.origami", SubModulesActivity.class.getName())).setup().get();
        GridView tiles = subModules.findViewById(R.id.gv);
        waitFor(() -> tiles.getAdapter() != null && tiles.getAdapter().getCount() == 2);
        tiles.getAdapter().getView(1, null, tiles).performClick();
        assertEquals("You are not subscribed to this module.", dialogText());
    }

    @Test
    public void aboutUsOpensFromTheMenu() {
        signIn();
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // Clicking the About Us menu item starts that screen, whose description must mention the
        // clinic.
        shadowOf(home).clickMenuItem(R.id.about_us);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AboutUs.class.getName(), next.getComponent().getClassName());
        AboutUs about = Robolectric.buildActivity(AboutUs.class, next).setup().get();
        assertTrue(((android.widget.TextView) about.findViewById(R.id.tvAboutUsDescription)).getText().toString().contains("clinic"));
    }
}
