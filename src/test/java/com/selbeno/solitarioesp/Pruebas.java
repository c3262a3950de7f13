package com.selbeno.solitarioesp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Helpers of the tests: the prefs, the menu, and the wait for what it starts. */
class Pruebas {
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SolitarioEsp", Context.MODE_PRIVATE);
    }

    static MainActivity menu() {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    /** Idles the main looper until the menu starts an activity (its timers run on real threads). */
    static Intent esperar(MainActivity menu) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(menu).getNextStartedActivity();
            if (intent != null)
                return intent;
            Thread.sleep(100);
        }
        throw new AssertionError("nothing started");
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
