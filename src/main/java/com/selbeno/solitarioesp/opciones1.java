package com.selbeno.solitarioesp;

public class opciones1 extends recordutilsSE {
}
