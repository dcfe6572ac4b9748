/*
 * Prints prefixed debug lines to standard output only while PddStar reports debug mode.
 */
package com.caltavia.publics.util;

import com.caltavia.publics.ap.PddStar;

public class PdtLog {
    public static void d(String str){
        if(PddStar.get().isDebug()) {
            System.out.println("pdt>" + str);
        }
    }
}
