package com.selbeno.solitarioesp;

public class personalizar extends recordutilsSE {
}
