package com.selbeno.solitarioesp;

public class Activity1SE extends recordutilsSE {
}
