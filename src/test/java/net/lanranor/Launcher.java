package net.lanranor;

import android.view.Menu;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

/**
 * Runs the app from the command line, Robolectric being its host: the stub server with its
 * sample data, AppgradeApplication and MainActivity, the first sync; then it prints the menu and
 * the texts of the screen shown. -Dmode and -Dlink open that mode and link through NavigationManager.
 * Run: mvn -q test -Dtest=Launcher [-Dmode=company -Dlink=exhibitor]
 */
public class Launcher extends AppTestCase {

    @Test
    public void run() {
        startApp();
        String mode = System.getProperty("mode");
        if (mode != null) open(mode, System.getProperty("link", ""));
        System.out.println("== Menu");
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) System.out.println(menu.getItem(i).getTitle());
        System.out.println("== Screen: " + screen().getClass().getSimpleName());
        for (String text : screenTexts()) System.out.println(text);
    }
}
