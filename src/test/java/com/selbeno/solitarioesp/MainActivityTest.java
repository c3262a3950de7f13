/*
 * Drives MainActivity under Robolectric and checks what it shows and starts. The checks cover the
 * menu texts and saved-game label, Continue and New game, the mode panel, the start-up prompts and
 * the interstitial slots kept in recordutils. MobileAds.failLoadsForTests makes ad loads fail, and
 * limpiar resets it and the static timer2 after every test.
 */
package com.selbeno.solitarioesp;

import static com.selbeno.solitarioesp.Pruebas.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.io.FileOutputStream;

import sitio.SitioDesarrollador;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void limpiar() {
        MobileAds.failLoadsForTests = false;
        if (MainActivity.timer2 != null)
            MainActivity.timer2.cancel();
        MainActivity.timer2 = null;
    }

    /**
     * Also the README's start command: the menu on the site stand-in, its house ad downloaded,
     * written as a picture to target/menu.png.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void menuAbre() throws Exception {
        // SitioDesarrollador is started before the menu, and the checks come only after hasta on
        // menu.adweb returns.
        SitioDesarrollador.arrancar();
        // With ncartas at 40, the menu shows the saved-game label.
        prefs().edit().putInt("ncartas", 40).commit();
        MainActivity menu = menuConAnuncioPropio();
        hasta(() -> menu.adweb);
        // Menu items are looked up by name, TextView1 to TextView6, in this order.
        String[] textos = {"Customize", "Options", "New game", "Continue", "Records", "Help"};
        for (int i = 1; i <= 6; i++)
            assertEquals(textos[i - 1], ((TextView) menu.findViewById(menu.getResources().getIdentifier("TextView" + i, "id", menu.getPackageName()))).getText().toString());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.TVGrab).getVisibility());
        assertEquals("Saved game", ((TextView) menu.findViewById(R.id.TVGrab)).getText().toString());
        assertEquals(View.GONE, menu.findViewById(R.id.opcs_layout).getVisibility());
        // The native graphics mode draws real pixels, so the window is rendered into a bitmap the
        // size of its decor view and saved as a PNG.
        View decor = menu.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream("target/menu.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void continuar() throws Exception {
        MainActivity menu = menu();
        // With no ncartas the label is hidden, and Continue only shows a toast.
        assertEquals(View.GONE, menu.findViewById(R.id.TVGrab).getVisibility());
        menu.findViewById(R.id.RelativeLayout4).performClick();
        assertEquals("There is no saved game", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());

        prefs().edit().putInt("ncartas", 40).commit();
        menu.findViewById(R.id.RelativeLayout4).performClick();
        // Continue shows the progress layout before esperar hands back the intent that was
        // started.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.progressLayout).getVisibility());
        Intent intent = esperar(menu);
        assertEquals(Activity1SE.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("Cargar", false));
        // The default is true, so a missing Demo extra would fail the check.
        assertFalse(intent.getBooleanExtra("Demo", true));

        // New game with a saved game asks first; "yes" continues it.
        shadowOf(menu).receiveResult(intent, Activity.RESULT_CANCELED, null);
        menu.findViewById(R.id.RelativeLayout3).performClick();
        AlertDialog pregunta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("There is a saved game. Do you want to continue it?", shadowOf(pregunta).getMessage().toString());
        pregunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(esperar(menu).getBooleanExtra("Cargar", false));
    }

    @Test
    public void nuevaPartidaClasicaYVegas() throws Exception {
        for (boolean vegas : new boolean[]{false, true}) {
            MainActivity menu = menu();
            menu.findViewById(R.id.RelativeLayout3).performClick();
            // New game opens the mode panel, and each button starts the game with PTipo set only
            // for Vegas.
            assertEquals(View.VISIBLE, menu.findViewById(R.id.opcs_layout).getVisibility());
            menu.findViewById(vegas ? R.id.mvegas : R.id.mclasica).performClick();
            Intent intent = esperar(menu);
            assertEquals(Activity1SE.class.getName(), intent.getComponent().getClassName());
            // The default is the opposite value, so a missing extra fails.
            assertEquals(vegas, intent.getBooleanExtra("PTipo", !vegas));
            assertFalse(intent.getBooleanExtra("Cargar", true));
        }
    }

    @Test
    public void atrasCierraElPanel() {
        ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).setup();
        controlador.get().findViewById(R.id.RelativeLayout3).performClick();
        // The open panel survives a recreation.
        MainActivity menu = controlador.recreate().get();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.opcs_layout).getVisibility());
        // The first Back closes the panel without finishing; the second finishes the menu.
        menu.onBackPressed();
        assertEquals(View.GONE, menu.findViewById(R.id.opcs_layout).getVisibility());
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void menuApaisado() {
        MainActivity menu = menu();
        // The landscape layout lays the menu out horizontally, with the panel still hidden.
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) menu.findViewById(R.id.LinearLayout4)).getOrientation());
        assertEquals(View.GONE, menu.findViewById(R.id.opcs_layout).getVisibility());
    }

    @Test
    public void dialogosDeInicio() {
        menu();
        // The first start stores numgrandes as true and a Count of 1.
        assertTrue(prefs().getBoolean("numgrandes", false));
        assertEquals(1, prefs().getInt("Count", 0));

        // A Count of 10 with numgrandes missing brings up both prompts.
        prefs().edit().remove("numgrandes").putInt("Count", 10).commit();
        menu();
        AlertDialog votar = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you like the game? Would you rate it in the store?", shadowOf(votar).getMessage().toString());
        // The neutral button resets Count to 1.
        votar.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prefs().getInt("Count", 0));
        // The large-numbers prompt was created first, under the rating prompt.
        AlertDialog numeros = (AlertDialog) ShadowAlertDialog.getShownDialogs().get(ShadowAlertDialog.getShownDialogs().size() - 2);
        assertEquals("Show large numbers on the cards?", shadowOf(numeros).getMessage().toString());
        // No stores numgrandes as false.
        numeros.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs().getBoolean("numgrandes", true));
    }

    /** After a game, the ad that the game asked for in the prefs is shown: slot 1, or slot 6. */
    @Test
    public void anuncioTrasLaPartida() throws Exception {
        MainActivity menu = menu();
        menu.findViewById(R.id.RelativeLayout3).performClick();
        menu.findViewById(R.id.mclasica).performClick();
        Intent juego = esperar(menu);
        // The slot references are taken first so the test can tell which ones get replaced.
        InterstitialAd uno = recordutils.interstitial, dos = recordutils.interstitial2, seis = recordutils.interstitial6;
        assertNotNull(uno);
        // These are the values salir writes after a win whose intent carried Anuncioi 0.
        prefs().edit().putInt("Anuncioi", 0).putBoolean("Anuncioex", false).commit();
        shadowOf(menu).receiveResult(juego, Activity.RESULT_CANCELED, null);
        // The game's result sets anunciof at once.
        assertTrue(MainActivity.anunciof);
        shadowOf(Looper.getMainLooper()).idle();
        // Shown and dismissed: the slot was reloaded with a new ad; the others were not touched.
        assertNotSame(uno, recordutils.interstitial);
        assertNotNull(recordutils.interstitial);
        assertSame(dos, recordutils.interstitial2);
        assertSame(seis, recordutils.interstitial6);

        uno = recordutils.interstitial;
        // Anuncioi -1 with Anuncioex true, as after a lost game, picks slot 6 instead.
        prefs().edit().putInt("Anuncioi", -1).putBoolean("Anuncioex", true).commit();
        shadowOf(menu).receiveResult(juego, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(seis, recordutils.interstitial6);
        assertSame(uno, recordutils.interstitial);
    }

    /** Failing loads are retried maxr times, then left to the shared 10-second timer. */
    @Test
    public void reintentosDeAnuncios() {
        // Every ad load fails from here on.
        MobileAds.failLoadsForTests = true;
        MainActivity menu = menu();
        assertNull(recordutils.interstitial2);
        // Slot 2 stays empty, its retry count has reached maxr, and timer2 has been created.
        assertEquals(MainActivity.maxr, menu.reintentos2);
        assertNotNull(MainActivity.timer2);
    }
}
