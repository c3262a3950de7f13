/*
 * Runs a Spanish-deck solitaire table in one custom View. onCreate deals a game, reloads one or
 * starts the demo, then sizes the layout from the intent's extras and sends touches and the demo
 * timer through the same rules. Every change goes through mover or tocarMazo, which edit the
 * shared lists columnas, mazo and descarte and the arrays ocultas and fundaciones. jugada then
 * checks for the win, autosaves under the "Root" prefix and asks for a redraw. guardar and cargar
 * keep a game in the prefs as comma lists: prefix "" for a game left with Back, "Root" for the
 * running one.
 */
package com.selbeno.solitarioesp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The game. A card is a number 0..39: palo = carta/10 (oros, copas, espadas, bastos) and the
 * rank's place in RANGOS = carta%10. Face-down cards are always the first ocultas[j] of column j.
 */
public class Activity1SE extends recordutilsSE {
    /**
     * RANGOS[i] is the printed rank for rank index i, so index 7 shows 10 and index 9 shows 12;
     * the rules only compare the indexes.
     */
    static final int[] RANGOS = {1, 2, 3, 4, 5, 6, 7, 10, 11, 12};
    static final String[] PALOS = {"oros", "copas", "espadas", "bastos"};
    /**
     * Text colour per palo, indexed by carta/10.
     */
    static final int[] COLORES = {0xFF9A6B00, 0xFFC62828, 0xFF1565C0, 0xFF2E7D32};

    /**
     * Seven columns, bottom card first; the face-up cards are the tail from index ocultas[j].
     */
    List<List<Integer>> columnas = new ArrayList<>();
    int[] ocultas = new int[7];
    /**
     * The top of both the stock and the waste is the last element.
     */
    List<Integer> mazo = new ArrayList<>(), descarte = new ArrayList<>();
    /**
     * For each palo, how many cards are on its foundation, 0..10; this is also the rank index the
     * next card must have.
     */
    int[] fundaciones = new int[4];
    /**
     * puntos starts at 0 in Classic and -40 in Vegas; sinMover counts the demo's stock taps since
     * its last move.
     */
    int puntos, sinMover;
    boolean vegas, demo, ganada;
    View mesa;
    Handler handler = new Handler(Looper.getMainLooper());
    final Paint pintura = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Layout in pixels, set once in onCreate: the gap, the card width and height, the top of the
     * columns and the usable height.
     */
    int margen, cw, ch, y1, alto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        demo = intent.getBooleanExtra("Demo", false);
        // The demo deals a Classic game and never loads, counts or saves. Cargar takes the game
        // saved by Back (prefix ""), and a nonzero Rootncartas recovers the autosave of a game
        // that was never left; only a fresh deal counts as played.
        if (demo)
            repartir(false);
        else if (intent.getBooleanExtra("Cargar", false))
            cargar("");
        else if (getSharedPreferences("SolitarioEsp", Context.MODE_PRIVATE).getInt("Rootncartas", 0) != 0)
            cargar("Root");
        else {
            repartir(intent.getBooleanExtra("PTipo", false));
            contarPartida();
        }
        // Saving at once gives a new deal an autosave before its first move.
        if (!demo)
            guardar("Root");
        int ancho = intent.getIntExtra("Width", 0);
        alto = intent.getIntExtra("Height", 0) - intent.getIntExtra("StatusBar", 0);
        // Seven card widths and eight gaps fill the width: at 1080 px, margen is 16, cw is
        // (1080-128)/7 = 136, ch is 204 and y1 is 236.
        margen = ancho / 64;
        cw = (ancho - 8 * margen) / 7;
        ch = cw * 3 / 2;
        y1 = 2 * margen + ch;
        final SharedPreferences opc = getSharedPreferences("SolitarioEsp", Context.MODE_PRIVATE);
        mesa = new View(this) {
            @Override
            protected void onDraw(Canvas canvas) {
                // The prefs are read at every draw, so the colour and the number size follow
                // changes made in the options screens.
                dibujar(canvas, opc.getInt("ColorMesa", personalizar.COLORES[0]), opc.getBoolean("numgrandes", true));
            }
        };
        mesa.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the touch down acts, and jugada runs only when tocar changed something;
                // returning true keeps the rest of the gesture coming here.
                if (event.getAction() == MotionEvent.ACTION_DOWN && !demo && tocar(event.getX(), event.getY()))
                    jugada();
                return true;
            }
        });
        setContentView(mesa);
        if (demo)
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!jugarDemo())
                        finish();
                    else {
                        jugada();
                        if (!ganada)
                            handler.postDelayed(this, 500);
                    }
                }
            }, 500);
    }

    void repartir(boolean tipo) {
        List<Integer> baraja = new ArrayList<>();
        // Column j takes the next j+1 shuffled cards with its first j face down, 28 cards in all,
        // which leaves 12 in the stock.
        for (int c = 0; c < 40; c++)
            baraja.add(c);
        Collections.shuffle(baraja);
        columnas.clear();
        for (int j = 0; j < 7; j++) {
            columnas.add(new ArrayList<>(baraja.subList(0, j + 1)));
            // Clearing the sublist removes the dealt cards from baraja, so the next column starts
            // after them.
            baraja.subList(0, j + 1).clear();
            ocultas[j] = j;
        }
        mazo = baraja;
        descarte.clear();
        fundaciones = new int[4];
        vegas = tipo;
        puntos = vegas ? -40 : 0;
    }

    /**
     * A tap on the stock: one card to the waste, or, when the stock is empty, the waste turned
     * back (never in Vegas).
     */
    boolean tocarMazo() {
        if (!mazo.isEmpty())
            descarte.add(mazo.remove(mazo.size() - 1));
        else if (!vegas && !descarte.isEmpty()) {
            // Reversed so the waste's first card, the oldest one drawn, becomes the stock's last
            // and comes out first again: waste [4, 3] gives stock [3, 4].
            Collections.reverse(descarte);
            mazo.addAll(descarte);
            descarte.clear();
        } else
            return false;
        return true;
    }

    boolean aFundacion(int carta) {
        // True when carta's rank index equals its palo's count: with fundaciones[0] at 7, card 7
        // (a 10) fits and card 8 does not.
        return fundaciones[carta / 10] == carta % 10;
    }

    /**
     * The first column, from the left and other than excluida, that takes carta; -1 when none.
     */
    int columnaLibre(int carta, int excluida) {
        for (int j = 0; j < 7; j++) {
            List<Integer> col = columnas.get(j);
            if (j == excluida)
                continue;
            // An empty column takes only rank index 9 (the 12); otherwise the top card must be of
            // another palo and one rank index higher, so 27 goes on 18 but 17 does not.
            if (col.isEmpty() ? carta % 10 == 9
                    : col.get(col.size() - 1) / 10 != carta / 10 && col.get(col.size() - 1) % 10 == carta % 10 + 1)
                return j;
        }
        return -1;
    }

    /**
     * Moves the card k of column col (col -1: the waste's top card), with the cards on it, to
     * the first legal place: its foundation when it is alone, else the columns from the left.
     */
    boolean mover(int col, int k) {
        List<Integer> origen = col < 0 ? descarte : columnas.get(col);
        // From the waste only the top card moves, whatever k was passed.
        if (col < 0)
            k = origen.size() - 1;
        // Face-down cards and an out-of-range k are refused before anything changes.
        if (k < 0 || k >= origen.size() || (col >= 0 && k < ocultas[col]))
            return false;
        int carta = origen.get(k);
        // Only the last card of its pile tries the foundation first; a run always goes to a
        // column.
        if (k == origen.size() - 1 && aFundacion(carta)) {
            fundaciones[carta / 10]++;
            puntos += vegas ? 5 : 10;
        } else {
            // The own column is excluded so a run is never put back where it is; with col -1 all
            // seven columns are tried.
            int j = columnaLibre(carta, col);
            if (j < 0)
                return false;
            columnas.get(j).addAll(origen.subList(k, origen.size()));
            if (col < 0 && !vegas)
                puntos += 5;
        }
        // The cards are removed only after the copy, so the sublist still held the moved cards
        // when they were added.
        origen.subList(k, origen.size()).clear();
        // When the cards left are all face down, the new top turns up: column [1, 39, 28, 17] with
        // ocultas 1, after a move from k 1, keeps [1] and ocultas drops to 0.
        if (col >= 0 && ocultas[col] > 0 && ocultas[col] == origen.size()) {
            ocultas[col]--;
            if (!vegas)
                puntos += 5;
        }
        return true;
    }

    /**
     * One step of the demo, the first that can be made of: a card to a foundation, a column move
     * that uncovers a face-down card, the waste to a column, the stock. False when a whole pass of
     * the stock has moved nothing.
     */
    boolean jugarDemo() {
        // Each branch is taken only when its mover call will succeed, so hecho returns true and
        // resets sinMover.
        if (!descarte.isEmpty() && aFundacion(descarte.get(descarte.size() - 1)))
            return hecho(mover(-1, 0));
        for (int j = 0; j < 7; j++)
            if (!columnas.get(j).isEmpty() && aFundacion(columnas.get(j).get(columnas.get(j).size() - 1)))
                return hecho(mover(j, columnas.get(j).size() - 1));
        // A run is moved only from a column that has hidden cards, so the move turns one of them
        // up.
        for (int j = 0; j < 7; j++)
            if (ocultas[j] > 0 && columnaLibre(columnas.get(j).get(ocultas[j]), j) >= 0)
                return hecho(mover(j, ocultas[j]));
        if (!descarte.isEmpty() && columnaLibre(descarte.get(descarte.size() - 1), -1) >= 0)
            return hecho(mover(-1, 0));
        // sinMover may exceed the cards in the stock and waste by one, a full pass plus the turn
        // back. In Vegas, tocarMazo fails as soon as the stock is empty.
        return tocarMazo() && ++sinMover <= mazo.size() + descarte.size() + 1;
    }

    boolean hecho(boolean movido) {
        sinMover = 0;
        return movido;
    }

    /**
     * After a move: the win, the autosave and the drawing.
     */
    void jugada() {
        // The game is won when each of the four foundations holds ten cards.
        if (fundaciones[0] + fundaciones[1] + fundaciones[2] + fundaciones[3] == 40) {
            ganada = true;
            Toast.makeText(getApplicationContext(), getString(R.string.ganada, puntos), Toast.LENGTH_LONG).show();
            if (!demo) {
                contarVictoria(vegas, puntos);
                // Both counts are set to 0, so the menu offers neither Continue nor recovery of
                // the game that was won.
                getSharedPreferences("SolitarioEsp", Context.MODE_PRIVATE).edit().putInt("ncartas", 0).putInt("Rootncartas", 0).commit();
            }
            salir();
        } else if (!demo)
            guardar("Root");
        mesa.invalidate();
    }

    void guardar(String prefijo) {
        SharedPreferences.Editor editor = getSharedPreferences("SolitarioEsp", Context.MODE_PRIVATE).edit();
        // ncartas 40 marks that a game is stored under this prefix; onCreate checks Rootncartas
        // for nonzero.
        editor.putInt(prefijo + "ncartas", 40);
        for (int j = 0; j < 7; j++) {
            editor.putString(prefijo + "columna" + j, texto(columnas.get(j)));
            editor.putInt(prefijo + "ocultas" + j, ocultas[j]);
        }
        for (int p = 0; p < 4; p++)
            editor.putInt(prefijo + "fundacion" + p, fundaciones[p]);
        editor.putString(prefijo + "mazo", texto(mazo));
        editor.putString(prefijo + "descarte", texto(descarte));
        editor.putInt(prefijo + "puntos", puntos);
        editor.putBoolean(prefijo + "vegas", vegas);
        editor.commit();
    }

    void cargar(String prefijo) {
        SharedPreferences opc = getSharedPreferences("SolitarioEsp", Context.MODE_PRIVATE);
        columnas.clear();
        for (int j = 0; j < 7; j++) {
            // Missing keys read as empty lists and zeros.
            columnas.add(lista(opc.getString(prefijo + "columna" + j, "")));
            ocultas[j] = opc.getInt(prefijo + "ocultas" + j, 0);
        }
        for (int p = 0; p < 4; p++)
            fundaciones[p] = opc.getInt(prefijo + "fundacion" + p, 0);
        mazo = lista(opc.getString(prefijo + "mazo", ""));
        descarte = lista(opc.getString(prefijo + "descarte", ""));
        puntos = opc.getInt(prefijo + "puntos", 0);
        vegas = opc.getBoolean(prefijo + "vegas", false);
    }

    static String texto(List<Integer> cartas) {
        StringBuilder sb = new StringBuilder();
        for (int c : cartas)
            sb.append(sb.length() > 0 ? "," : "").append(c);
        return sb.toString();
    }

    static List<Integer> lista(String texto) {
        List<Integer> cartas = new ArrayList<>();
        for (String c : texto.split(","))
            if (!c.isEmpty())
                cartas.add(Integer.parseInt(c));
        return cartas;
    }

    /**
     * Leaves for the menu, telling it in the prefs which ad is due.
     */
    void salir() {
        if (!demo) {
            SharedPreferences.Editor editor = getSharedPreferences("SolitarioEsp", Context.MODE_PRIVATE).edit();
            // Anuncioi passes through from the intent only after a win, otherwise it is -1;
            // Anuncioex is copied either way.
            editor.putInt("Anuncioi", ganada ? getIntent().getIntExtra("Anuncioi", -1) : -1);
            editor.putBoolean("Anuncioex", getIntent().getBooleanExtra("Anuncioex", false));
            editor.commit();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (!demo) {
            // The game is saved under "" for Continue, then the autosave is cleared so the menu
            // does not also offer to recover it.
            guardar("");
            getSharedPreferences("SolitarioEsp", Context.MODE_PRIVATE).edit().putInt("Rootncartas", 0).commit();
        }
        salir();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending demo step so it never runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    int x(int j) {
        // Left edge of column j: x(0) is margen, and each column sits cw + margen further right.
        return margen + j * (cw + margen);
    }

    /**
     * Vertical step between the cards of a column, smaller when the longest column would not fit.
     */
    int paso() {
        int n = 1;
        for (List<Integer> col : columnas)
            n = Math.max(n, col.size());
        // The space under the first card is shared by n-1 steps and capped at 3/10 of a card: with
        // alto 1800, y1 236, ch 204, margen 16 and 13 cards, the step of 1344/12 = 112 is capped
        // to 61.
        return n > 1 ? Math.min(ch * 3 / 10, (alto - y1 - ch - margen) / (n - 1)) : ch;
    }

    /**
     * A tap at (px, py): the stock, the waste's top card or a face-up card of a column.
     */
    boolean tocar(float px, float py) {
        // The integer division gives the slot, and the checks then drop the left margin, the gaps
        // and anything right of column 6: at margen 16 and cw 136, px 160 gives j 0 but lies past
        // 152, in the gap.
        int j = (int) ((px - margen) / (cw + margen));
        if (px < margen || j > 6 || px > x(j) + cw)
            return false;
        if (py >= margen && py < margen + ch)
            return j == 0 ? tocarMazo() : j == 1 && mover(-1, 0);
        List<Integer> col = columnas.get(j);
        // Rows past the last card fall on it, since it is drawn whole; on an empty column k is -1
        // and mover refuses it.
        int k = Math.min((int) ((py - y1) / paso()), col.size() - 1);
        return py >= y1 && py < y1 + (col.size() - 1) * paso() + ch && mover(j, k);
    }

    void dibujar(Canvas canvas, int colorMesa, boolean numgrandes) {
        canvas.drawColor(colorMesa);
        // The stock shows a back whenever it has cards.
        carta(canvas, mazo.isEmpty() ? -1 : 0, x(0), margen, false, numgrandes);
        carta(canvas, descarte.isEmpty() ? -1 : descarte.get(descarte.size() - 1), x(1), margen, true, numgrandes);
        for (int p = 0; p < 4; p++)
            carta(canvas, fundaciones[p] == 0 ? -1 : p * 10 + fundaciones[p] - 1, x(3 + p), margen, true, numgrandes);
        pintura.setColor(0xFFFFFFFF);
        pintura.setTextSize(cw * 0.3f);
        canvas.drawText(Integer.toString(puntos), x(2), margen + ch / 2f, pintura);
        int paso = paso();
        for (int j = 0; j < 7; j++) {
            List<Integer> col = columnas.get(j);
            if (col.isEmpty())
                carta(canvas, -1, x(j), y1, false, numgrandes);
            for (int k = 0; k < col.size(); k++)
                carta(canvas, col.get(k), x(j), y1 + k * paso, k >= ocultas[j], numgrandes);
        }
    }

    /**
     * A card as a rounded rectangle; -1 draws an empty place.
     */
    void carta(Canvas canvas, int carta, float px, float py, boolean boca, boolean numgrandes) {
        RectF r = new RectF(px, py, px + cw, py + ch);
        // Only a real card is filled; the outline is drawn for empty places too, and a back ends
        // the drawing there.
        if (carta >= 0) {
            pintura.setStyle(Paint.Style.FILL);
            pintura.setColor(boca ? 0xFFFFF8E1 : 0xFF6D4C41);
            canvas.drawRoundRect(r, cw / 8f, cw / 8f, pintura);
        }
        pintura.setStyle(Paint.Style.STROKE);
        pintura.setColor(0xFFEEEEEE);
        canvas.drawRoundRect(r, cw / 8f, cw / 8f, pintura);
        pintura.setStyle(Paint.Style.FILL);
        if (carta < 0 || !boca)
            return;
        pintura.setColor(COLORES[carta / 10]);
        pintura.setTextSize(cw * (numgrandes ? 0.45f : 0.28f));
        canvas.drawText(Integer.toString(RANGOS[carta % 10]), px + cw / 10f, py + pintura.getTextSize(), pintura);
        pintura.setTextSize(cw * 0.22f);
        pintura.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(PALOS[carta / 10], px + cw / 2f, py + ch * 0.65f, pintura);
        // The alignment goes back to LEFT because pintura is shared with the score text in
        // dibujar.
        pintura.setTextAlign(Paint.Align.LEFT);
    }
}
