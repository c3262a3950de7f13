/*
 * Robolectric tests of the menu's house-ad area against the local HTTP server that
 * SitioDesarrollador.arrancar() starts before each test. NATIVE graphics mode makes decoded images
 * hold real pixels. colorDelAnuncio can therefore tell which image the menu shows by its centre
 * pixel, and tocarAnuncio returns the link a tap opens. The tests cover a served ad in each
 * language, the bundled image when the site fails, and the ad timings the menu reads from the
 * site.
 */
package com.selbeno.solitarioesp;

import static com.selbeno.solitarioesp.Pruebas.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import sitio.SitioDesarrollador;

/** What the menu gets from the developer's site, through its stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SitioTest {

    @Before
    public void sitio() throws Exception {
        SitioDesarrollador.arrancar();
    }

    static int colorDelAnuncio(MainActivity menu) {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) menu.findViewById(R.id.ad1)).getDrawable();
        // Masks off alpha to compare with 0xRRGGBB values, e.g. 0xFF3949AB becomes 0x3949AB.
        return d.getBitmap().getPixel(d.getBitmap().getWidth() / 2, d.getBitmap().getHeight() / 2) & 0xFFFFFF;
    }

    static String tocarAnuncio(MainActivity menu) {
        menu.findViewById(R.id.ad1).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void anuncioPropioDelServidor() throws Exception {
        for (String idioma : new String[]{"en", "es"}) {
            // Each round builds a new menu under the language set here.
            RuntimeEnvironment.setQualifiers(idioma);
            MainActivity menu = menuConAnuncioPropio();
            // adweb turns true once the site's ad has loaded; the image is checked only after
            // that.
            hasta(() -> menu.adweb);
            assertEquals(View.VISIBLE, menu.findViewById(R.id.RelativeLayout7).getVisibility());
            // The images of the ads for other apps: never this app's own, never the bundled one.
            int[] servidos = idioma.equals("es") ? new int[]{0xD81B60, 0xF4511E, 0x7CB342} : new int[]{0xC2185B, 0xE64A19, 0x689F38};
            int color = colorDelAnuncio(menu);
            assertTrue(Integer.toHexString(color), color == servidos[0] || color == servidos[1] || color == servidos[2]);
            String ruta = tocarAnuncio(menu);
            assertEquals(idioma.equals("es") ? menu.rutaES : menu.rutaEN, ruta);
            assertTrue(ruta, ruta.matches("https://www\\.developer-site\\.example/" + idioma + "/(juego1|game1|juego2|game2)"));
        }
    }

    @Test
    public void sinRespuestaQuedaLaImagenIncluida() throws Exception {
        // A JVM-wide property that makes every request to the site throw IOException; finally
        // clears it so that later tests in this JVM reach the site.
        System.setProperty("sitio.caido", "true");
        try {
            MainActivity menu = menuConAnuncioPropio();
            hasta(() -> menu.findViewById(R.id.RelativeLayout7).getVisibility() == View.VISIBLE);
            assertFalse(menu.adweb);
            assertEquals(0x3949AB, colorDelAnuncio(menu));
            assertTrue(tocarAnuncio(menu).startsWith("https://play.google.com/store/apps/collection/"));
        } finally {
            System.clearProperty("sitio.caido");
        }
    }

    @Test
    public void tiemposDeAnunciosYElSexto() throws Exception {
        // Zeroed first, so that Mins == 3 can only come from this menu's read of the site.
        recordutils.Adi = recordutils.Adf = recordutils.Mins = 0;
        MainActivity menu = menu();
        hasta(() -> recordutils.Mins == 3);
        assertEquals(1, recordutils.Adi);
        assertEquals(2, recordutils.Adf);
        for (int minutos : new int[]{2, 4}) {
            // Backdates the menu's timestamp: with 2 minutes the game starts without Anuncioex,
            // with 4 it carries true, the test's threshold being 3.
            MainActivity.time = System.currentTimeMillis() - minutos * 60000L;
            menu.findViewById(R.id.RelativeLayout3).performClick();
            menu.findViewById(R.id.mclasica).performClick();
            Intent juego = esperar(menu);
            assertEquals(minutos >= 3, juego.getBooleanExtra("Anuncioex", false));
            // Hands back a cancelled result so the menu is ready for the next round.
            shadowOf(menu).receiveResult(juego, Activity.RESULT_CANCELED, null);
        }
    }
}
