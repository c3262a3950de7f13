/*
 * Static helpers shared by the Robolectric tests: they build activities, run what is posted to the
 * main looper and poll for work done on real threads. menu, esperar and juego chain as a tap
 * would: build the menu, wait for the intent it starts, then build the game from that intent.
 */
package com.selbeno.solitarioesp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Helpers of the tests: the prefs, the menu, and the wait for what it starts. */
class Pruebas {
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SolitarioEsp", Context.MODE_PRIVATE);
    }

    static MainActivity menu() {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what onCreate posted, such as the callbacks that MobileAds.later queues.
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    /** Idles the main looper until the condition holds (timers and downloads run on real threads). */
    static void hasta(BooleanSupplier condicion) throws InterruptedException {
        // At most 100 rounds with a 100 ms sleep each, about 10 seconds, before the
        // AssertionError.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean())
                return;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /** Waits for the activity that the menu starts. */
    static Intent esperar(MainActivity menu) throws InterruptedException {
        Intent[] intent = new Intent[1];
        // A lambda cannot assign a local, so the array keeps the intent; the condition must store
        // it because getNextStartedActivity removes what it returns.
        hasta(() -> (intent[0] = shadowOf(menu).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** A menu on the coin flip's house-ad branch. */
    static MainActivity menuConAnuncioPropio() {
        MainActivity menu = menu();
        // The branch is random, so menus are rebuilt, with no limit on tries, until
        // RelativeLayout7ad is GONE.
        while (menu.findViewById(R.id.RelativeLayout7ad).getVisibility() != View.GONE)
            menu = menu();
        return menu;
    }

    static Activity1SE juego(Intent intent) {
        return Robolectric.buildActivity(Activity1SE.class, intent).setup().get();
    }

    /** A new Classic game, started as a user taps: New game, then Classic. */
    static Activity1SE nuevaClasica(MainActivity menu) throws InterruptedException {
        menu.findViewById(R.id.RelativeLayout3).performClick();
        menu.findViewById(R.id.mclasica).performClick();
        return juego(esperar(menu));
    }
}
