/*
 * Fills one text view with the four records read through records().
 */
package com.selbeno.solitarioesp;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The records that recordutilsSE keeps: games played and won, best Classic and Vegas scores.
 */
public class records1 extends recordutilsSE {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.records1);
        ((TextView) findViewById(R.id.textorecords)).setText(
                getString(R.string.jugadas, records().getInt(JUGADAS, 0)) + "\n"
                + getString(R.string.ganadas, records().getInt(GANADAS, 0)) + "\n"
                + getString(R.string.mejorclasica, mejor(MEJORCLASICA)) + "\n"
                + getString(R.string.mejorvegas, mejor(MEJORVEGAS)));
    }

    /**
     * An absent best score shows "-" rather than 0, since 0 or less is a real Vegas score, and a
     * best score is only written after a win.
     */
    String mejor(String clave) {
        return records().contains(clave) ? Integer.toString(records().getInt(clave, 0)) : "-";
    }
}
