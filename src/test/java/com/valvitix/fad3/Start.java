package com.valvitix.fad3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvitix.fad3.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

/**
 * Runs the app in its host: {@code mvn test -Dtest=Start [-Dfad.requisitions=folder]} starts the
 * replacement server (with the requisitions of the folder, if given), launches the launcher
 * activity through FADApplication, follows the screens the app opens until it settles and prints
 * the texts the screen shown holds. Left out of the normal test run (pom.xml).
 */
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        String folder = System.getProperty("fad.requisitions", "");
        if (!folder.isEmpty()) {
            System.out.println("Requisiciones: " + server.loadFolder(new File(folder)));
        }
        System.out.println("Servidor: " + server.getUrl() + "  Aplicación: " + app.getClass().getName());
        Activity[] screen = {Robolectric.buildActivity(LoginActivity.class).setup().get()};
        long[] last = {System.currentTimeMillis()};
        // The screen has settled when it has opened nothing for two seconds.
        waitUntil(() -> {
            Intent next = shadowOf(screen[0]).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                screen[0] = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                last[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - last[0] > 2000;
        });
        System.out.println("Pantalla: " + screen[0].getClass().getSimpleName());
        print(screen[0].getWindow().getDecorView());
    }

    /** Prints the text of every shown TextView (buttons included), in layout order. */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
