/*
 * Robolectric tests that drive MainActivity through its tiles, open the screens it starts, hand
 * their results back, and then check what a Classic game's table draws. abrir clicks a tile and
 * builds the started activity from the same intent. Lienzo records instead of drawing, so
 * juego.mesa.draw leaves a colour and a text size to compare with personalizar.COLORES and
 * juego.cw.
 */
package com.selbeno.solitarioesp;

import static com.selbeno.solitarioesp.Pruebas.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PantallasTest {

    /** Records what the game draws: the table colour and the largest text. */
    static class Lienzo extends Canvas {
        int color;
        float texto;

        Lienzo() {
            // Backs the canvas with a real 320 by 470 bitmap; the overrides below never draw into
            // it.
            super(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawColor(int c) {
            color = c;
        }

        @Override
        public void drawText(String t, float x, float y, Paint p) {
            // Keeps the largest size over all calls; text drawn through the other drawText
            // overloads is not recorded.
            texto = Math.max(texto, p.getTextSize());
        }
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call checks the activity this
     * click started; setup() then creates, starts and resumes it. The menu gets no result until
     * the test calls receiveResult with that intent.
     */
    static <T extends Activity> T abrir(MainActivity menu, int tile, Class<T> clase) {
        menu.findViewById(tile).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    @Test
    public void colorYNumerosLleganAlJuego() throws Exception {
        MainActivity menu = menu();
        personalizar p = abrir(menu, R.id.RelativeLayout1, personalizar.class);
        p.findViewById(R.id.azul).performClick();
        // The result is RESULT_CANCELED with no data, so the later checks pass only if the colour
        // was kept when it was clicked.
        shadowOf(menu).receiveResult(p.getIntent(), Activity.RESULT_CANCELED, null);
        opciones1 o = abrir(menu, R.id.RelativeLayout2, opciones1.class);
        // Large numbers start on, so the click below turns them off and the game's text must then
        // stay under 0.4 of cw.
        assertTrue(((CheckBox) o.findViewById(R.id.numgrandes)).isChecked());
        o.findViewById(R.id.numgrandes).performClick();
        shadowOf(menu).receiveResult(o.getIntent(), Activity.RESULT_CANCELED, null);

        // From the new-game panel: personalizar, then back in the panel.
        menu.findViewById(R.id.RelativeLayout3).performClick();
        p = abrir(menu, R.id.mpersonalizar, personalizar.class);
        // azul still checked shows that the first choice outlived its screen.
        assertTrue(((RadioButton) p.findViewById(R.id.azul)).isChecked());
        p.findViewById(R.id.rojo).performClick();
        shadowOf(menu).receiveResult(p.getIntent(), Activity.RESULT_CANCELED, null);
        // Returning from personalizar leaves the new-game panel open, so mclasica can be clicked
        // at once.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.opcs_layout).getVisibility());
        menu.findViewById(R.id.mclasica).performClick();
        Activity1SE juego = juego(esperar(menu));
        Lienzo lienzo = new Lienzo();
        juego.mesa.draw(lienzo);
        // The last choice wins: COLORES[2], the entry tied here to rojo, not azul.
        assertEquals(personalizar.COLORES[2], lienzo.color);
        assertTrue(lienzo.texto < 0.4f * juego.cw);
    }

    /** Without options changed, the table is green and the ranks large. */
    @Test
    public void mesaPorDefecto() throws Exception {
        // Robolectric gives each test a fresh application, so the choices made in the other tests
        // do not apply here.
        Activity1SE juego = nuevaClasica(menu());
        Lienzo lienzo = new Lienzo();
        juego.mesa.draw(lienzo);
        assertEquals(personalizar.COLORES[0], lienzo.color);
        assertTrue(lienzo.texto > 0.4f * juego.cw);
    }

    @Test
    public void recordsDeUnaPartidaGanada() throws Exception {
        Activity1SE juego = Activity1SETest.mesaVacia(false);
        juego.fundaciones = new int[]{10, 10, 10, 9};
        juego.columnas.set(0, Activity1SETest.l(39));
        juego.puntos = 400;
        assertTrue(juego.mover(0, 0));
        juego.jugada();
        records1 r = abrir(menu(), R.id.RelativeLayout5, records1.class);
        // The score was set to 400 and the best shows 410, so this winning move adds 10; a new
        // menu reads the totals, so they outlive juego.
        assertEquals("Games played: 1\nGames won: 1\nBest Classic score: 410\nBest Vegas score: -",
                ((TextView) r.findViewById(R.id.textorecords)).getText().toString());
    }
}
