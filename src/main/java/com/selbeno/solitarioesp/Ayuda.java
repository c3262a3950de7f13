package com.selbeno.solitarioesp;

public class Ayuda extends recordutilsSE {
}
