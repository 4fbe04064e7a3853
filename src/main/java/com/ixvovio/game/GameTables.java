/*
 * Static tables: ranges {0, 13} and thirteen levels entries, each 6.
 */
package com.ixvovio.game;

public class GameTables {

    public static int[] ranges = { 0, 13 };
    public static byte[] levels = { 6, 6, 6, 6, 
    								6, 6, 6, 6, 
    								6, 6, 6, 6, 
    								6
    };
}
