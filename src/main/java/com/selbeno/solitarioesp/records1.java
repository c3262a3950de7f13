package com.selbeno.solitarioesp;

public class records1 extends recordutilsSE {
}
