/*
 * Keeps the checkbox and the "numgrandes" pref in step: the box starts from the stored value, with
 * the same default of true that Activity1SE uses, and each change is committed at once.
 * Activity1SE reads the pref at every draw, so the new size shows at the next redraw of the table.
 */
package com.selbeno.solitarioesp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * The "numgrandes" option: large rank numbers on the cards, true when never stored.
 */
public class opciones1 extends recordutils {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opciones1);
        final SharedPreferences settings = getSharedPreferences("SolitarioEsp", Context.MODE_PRIVATE);
        CheckBox numgrandes = findViewById(R.id.numgrandes);
        numgrandes.setChecked(settings.getBoolean("numgrandes", true));
        numgrandes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton boton, boolean activado) {
                settings.edit().putBoolean("numgrandes", activado).commit();
            }
        });
    }
}
