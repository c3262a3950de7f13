/*
 * Runs Activity1SE under Robolectric, started through the helpers menu, nuevaClasica, juego and
 * esperar. Rule tests empty the table with mesaVacia, lay out cards by hand, then call mover and
 * tocarMazo and check the cards and scores. Flow tests go through the menu, Back, recovery, a win
 * and the demo, and read the prefs written by guardar, jugada and salir.
 */
package com.selbeno.solitarioesp;

import static com.selbeno.solitarioesp.Pruebas.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Activity1SETest {

    static void tocar(Activity1SE juego, float x, float y) {
        // Dispatching the event runs the touch listener, tocar and jugada, as for a real tap.
        juego.mesa.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    /** Taps the stock, at the middle of the first card of the top row. */
    static void tocarMazo(Activity1SE juego) {
        tocar(juego, juego.x(0) + juego.cw / 2f, juego.margen + juego.ch / 2f);
    }

    static List<Integer> l(Integer... cartas) {
        return new ArrayList<>(Arrays.asList(cartas));
    }

    /** Empties the table of a game, for a rule test to lay out its own cards. */
    static Activity1SE mesaVacia(boolean vegas) throws Exception {
        // Starts from a real Classic game so the layout sizes are set, then clears every pile.
        Activity1SE juego = nuevaClasica(menu());
        for (int j = 0; j < 7; j++) {
            juego.columnas.set(j, l());
            juego.ocultas[j] = 0;
        }
        juego.mazo = l();
        juego.descarte = l();
        juego.vegas = vegas;
        juego.puntos = vegas ? -40 : 0;
        return juego;
    }

    @Test
    public void nuevaPartidaClasica() throws Exception {
        Activity1SE juego = nuevaClasica(menu());
        // All 40 distinct cards end up on the table or in the stock.
        Set<Integer> cartas = new HashSet<>(juego.mazo);
        for (int j = 0; j < 7; j++) {
            assertEquals(j + 1, juego.columnas.get(j).size());
            assertEquals(j, juego.ocultas[j]);
            cartas.addAll(juego.columnas.get(j));
        }
        assertEquals(12, juego.mazo.size());
        assertEquals(40, cartas.size());
        assertEquals(0, juego.puntos);
        assertFalse(juego.vegas);
        assertEquals(40, prefs().getInt("Rootncartas", 0));
        assertEquals(1, prefs().getInt(recordutilsSE.JUGADAS, 0));
        // The stock's top is its last element, index 11 of 12.
        int arriba = juego.mazo.get(11);
        tocarMazo(juego);
        assertEquals(l(arriba), juego.descarte);
        // The tap was autosaved at once.
        assertEquals(Activity1SE.texto(juego.descarte), prefs().getString("Rootdescarte", ""));
    }

    @Test
    public void reglasDeMovimiento() throws Exception {
        Activity1SE juego = mesaVacia(false);
        // Foundations: after the 7 (index 6) comes the 10; an 11 does not.
        juego.fundaciones[0] = 7;
        // Card 8 has rank index 8, one too high for a foundation at 7; card 7, on top of [8, 7],
        // fits.
        juego.descarte = l(8);
        assertFalse(juego.mover(-1, 0));
        juego.descarte = l(8, 7);
        assertTrue(juego.mover(-1, 0));
        assertEquals(8, juego.fundaciones[0]);
        assertEquals(10, juego.puntos);
        // Columns: down in rank order on another suit; the waste to a column scores 5.
        juego.columnas.set(0, l(18));
        juego.descarte = l(27, 17);
        // Card 17 is copas like 18, so it is refused; 27 is espadas and one rank index lower.
        assertFalse(juego.mover(-1, 0));
        juego.descarte.remove(1);
        assertTrue(juego.mover(-1, 0));
        assertEquals(l(18, 27), juego.columnas.get(0));
        assertEquals(15, juego.puntos);
        // Only a 12 goes to an empty column, with the cards on it; the card left on top turns up (+5).
        juego.columnas.set(0, l(1, 39, 28, 17));
        juego.ocultas[0] = 1;
        juego.columnas.set(2, l(5));
        // Card 28 (rank index 8) fits neither the empty column, which needs index 9, nor the 5 in
        // column 2.
        assertFalse(juego.mover(0, 2));
        // Card 39 has rank index 9 and takes 28 and 17 with it to column 1, the first empty one.
        assertTrue(juego.mover(0, 1));
        assertEquals(l(39, 28, 17), juego.columnas.get(1));
        assertEquals(l(1), juego.columnas.get(0));
        assertEquals(0, juego.ocultas[0]);
        assertEquals(20, juego.puntos);
        // A face-down card can't be moved.
        juego.ocultas[1] = 1;
        // Index 0 is below ocultas[1], so nothing moves.
        assertFalse(juego.mover(1, 0));
    }

    @Test
    public void mazoYPuntosClasicaYVegas() throws Exception {
        for (boolean vegas : new boolean[]{false, true}) {
            Activity1SE juego = mesaVacia(vegas);
            juego.mazo = l(3, 4);
            assertTrue(juego.tocarMazo());
            assertTrue(juego.tocarMazo());
            // The stock gives 4, then 3, from its end.
            assertEquals(l(4, 3), juego.descarte);
            assertEquals(!vegas, juego.tocarMazo());
            assertEquals(vegas ? l() : l(3, 4), juego.mazo);
            juego.mazo = l();
            juego.descarte = l(19, 0);
            juego.columnas.set(0, l(5, 38));
            juego.ocultas[0] = 1;
            // Card 0 goes to the empty oros foundation, then 19, a 12, goes to empty column 1,
            // then 38 moves from column 0 onto it and turns up the 5.
            assertTrue(juego.mover(-1, 0));
            assertTrue(juego.mover(-1, 0));
            assertTrue(juego.mover(0, 1));
            // Classic: 10 to the foundation, 5 waste to column, 5 turned up; Vegas: -40 and 5.
            assertEquals(vegas ? -35 : 20, juego.puntos);
        }
    }

    @Test
    public void atrasYContinuar() throws Exception {
        MainActivity menu = menu();
        Activity1SE juego = nuevaClasica(menu);
        tocarMazo(juego);
        String columnas = juego.columnas.toString(), descarte = juego.descarte.toString();
        // Back runs guardar("") before leaving.
        juego.onBackPressed();
        assertTrue(juego.isFinishing());
        assertEquals(40, prefs().getInt("ncartas", 0));
        assertEquals(0, prefs().getInt("Rootncartas", -1));
        // The game was not won, so salir stores -1.
        assertEquals(-1, prefs().getInt("Anuncioi", 0));
        shadowOf(menu).receiveResult(juego.getIntent(), Activity.RESULT_CANCELED, null);
        menu.findViewById(R.id.RelativeLayout4).performClick();
        // Continue starts a game with Cargar, which loads the same cards.
        Activity1SE sigue = juego(esperar(menu));
        assertEquals(columnas, sigue.columnas.toString());
        assertEquals(descarte, sigue.descarte.toString());
        assertEquals(40, prefs().getInt("Rootncartas", 0));
    }

    @Test
    public void recuperarPartidaInterrumpida() throws Exception {
        Activity1SE juego = nuevaClasica(menu());
        // The game is left running, so its autosave stays and a new menu offers to recover it.
        tocarMazo(juego);
        String columnas = juego.columnas.toString(), mazo = juego.mazo.toString();
        MainActivity menu = menu();
        AlertDialog recuperar = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The last game was interrupted. Do you want to recover it?", shadowOf(recuperar).getMessage().toString());
        recuperar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent intent = esperar(menu);
        // Recovery starts a plain game; onCreate then finds Rootncartas and loads the "Root"
        // prefix.
        assertFalse(intent.getBooleanExtra("Cargar", true));
        Activity1SE sigue = juego(intent);
        assertEquals(columnas, sigue.columnas.toString());
        assertEquals(mazo, sigue.mazo.toString());

        menu();
        // Declining clears the autosave.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, prefs().getInt("Rootncartas", -1));
    }

    @Test
    public void partidaGanada() throws Exception {
        prefs().edit().putInt("ncartas", 40).commit();
        Activity1SE juego = mesaVacia(false);
        // 38 cards are placed; 38 and 39, the bastos 11 and 12, are still to go.
        juego.fundaciones = new int[]{10, 10, 10, 8};
        juego.descarte = l(38);
        juego.columnas.set(3, l(39));
        juego.puntos = 400;
        // Tapping the waste sends 38 to its foundation at count 8 for 410 points, with 39 still
        // out.
        tocar(juego, juego.x(1) + 1, juego.margen + 1);
        assertFalse(juego.isFinishing());
        // Tapping the only card of column 3 sends 39 up as the fortieth card: 420 points, and the
        // game ends.
        tocar(juego, juego.x(3) + 1, juego.y1 + 1);
        assertTrue(juego.isFinishing());
        assertEquals("You won! Score: 420", ShadowToast.getTextOfLatestToast());
        // ncartas was set beforehand to show that a win clears it.
        assertEquals(0, prefs().getInt("ncartas", -1));
        assertEquals(0, prefs().getInt("Rootncartas", -1));
        assertEquals(0, prefs().getInt("Anuncioi", -1));
        assertEquals(1, prefs().getInt(recordutilsSE.GANADAS, 0));
        assertEquals(420, prefs().getInt(recordutilsSE.MEJORCLASICA, 0));
    }

    @Test
    public void demoJuegaSola() throws Exception {
        MainActivity menu = menu();
        Ayuda ayuda = PantallasTest.abrir(menu, R.id.RelativeLayout6, Ayuda.class);
        ayuda.findViewById(R.id.demo).performClick();
        assertTrue(ayuda.isFinishing());
        shadowOf(menu).receiveResult(ayuda.getIntent(), shadowOf(ayuda).getResultCode(), shadowOf(ayuda).getResultIntent());
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("Demo", false));
        Activity1SE demo = juego(intent);
        String mesa = demo.columnas + " " + demo.mazo + " " + demo.descarte;
        // The first step runs after 500 ms and changes the table.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotEquals(mesa, demo.columnas + " " + demo.mazo + " " + demo.descarte);
        // Runs up to 1000 steps, 500 ms apart, until the demo wins or runs out of moves.
        for (int i = 0; i < 1000 && !demo.isFinishing(); i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(demo.isFinishing());
        // The demo saved nothing and counted no game.
        assertEquals(0, prefs().getInt("Rootncartas", 0));
        assertEquals(0, prefs().getInt(recordutilsSE.JUGADAS, 0));
    }
}
