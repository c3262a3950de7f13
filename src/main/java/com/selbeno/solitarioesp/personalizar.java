/*
 * Lets the player choose one of four table colours with a radio group. COLORES and BOTONES are
 * matched by index, and COLORES[0] is also the default that Activity1SE draws with when nothing is
 * stored.
 */
package com.selbeno.solitarioesp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RadioGroup;

/**
 * The table colour that the game is drawn on, stored as "ColorMesa".
 */
public class personalizar extends recordutils {
    static final int[] COLORES = {0xFF0B6623, 0xFF0D47A1, 0xFF7F1D1D, 0xFF424242};
    static final int[] BOTONES = {R.id.verde, R.id.azul, R.id.rojo, R.id.gris};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personalizar);
        final SharedPreferences settings = getSharedPreferences("SolitarioEsp", Context.MODE_PRIVATE);
        RadioGroup colores = findViewById(R.id.colores);
        int actual = settings.getInt("ColorMesa", COLORES[0]);
        for (int i = 0; i < COLORES.length; i++)
            if (COLORES[i] == actual)
                colores.check(BOTONES[i]);
        colores.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < BOTONES.length; i++)
                    if (BOTONES[i] == checkedId)
                        settings.edit().putInt("ColorMesa", COLORES[i]).commit();
            }
        });
    }
}
