/*
 * Shows the rules layout; the demo button finishes with RESULT_OK and the extra "demo" set, which
 * the menu answers by starting Activity1SE with Demo.
 */
package com.selbeno.solitarioesp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The rules, and a Demo button that asks the menu for the self-playing game.
 */
public class Ayuda extends recordutils {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ayuda);
        findViewById(R.id.demo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("demo", true));
                finish();
            }
        });
    }
}
