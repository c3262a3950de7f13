/*
 * Wraps the records kept in the shared prefs: records() opens them, contarPartida adds a played
 * game at each new deal, and contarVictoria adds a win and keeps the best score for each mode.
 */
package com.selbeno.solitarioesp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This game's records, kept in the prefs "SolitarioEsp": games played and won, and the best
 * Classic and Vegas scores. Activity1SE writes them and records1 shows them.
 */
public class recordutilsSE extends recordutils {
    static final String JUGADAS = "RecJugadas", GANADAS = "RecGanadas",
            MEJORCLASICA = "RecClasica", MEJORVEGAS = "RecVegas";

    SharedPreferences records() {
        return getSharedPreferences("SolitarioEsp", Context.MODE_PRIVATE);
    }

    void contarPartida() {
        records().edit().putInt(JUGADAS, records().getInt(JUGADAS, 0) + 1).commit();
    }

    void contarVictoria(boolean vegas, int puntos) {
        String mejor = vegas ? MEJORVEGAS : MEJORCLASICA;
        SharedPreferences.Editor editor = records().edit();
        editor.putInt(GANADAS, records().getInt(GANADAS, 0) + 1);
        // The first win of a mode is always stored, even with a negative Vegas score; later wins
        // only when higher. One commit writes both keys.
        if (!records().contains(mejor) || puntos > records().getInt(mejor, 0))
            editor.putInt(mejor, puntos);
        editor.commit();
    }
}
