/*
 * Supplies fixed default tables of integers as public static arrays and has no behaviour of its
 * own, so the meaning of each position is set entirely by the code that reads them. The tables are
 * built at class initialization and shared by every user. Marking them final fixes only the
 * references: their elements can still be overwritten, and such a change would be seen everywhere
 * they are used.
 */
package com.lannolia.power_su.datastruct;

public class DataStruct_InputsInit {
    /**
     * This table is one 48-value run repeated back to back, and every element lies in 0..255, so
     * each can be narrowed to a byte without loss. Because it is a single flat sequence, inserting
     * or removing a value shifts every later position, so edits must keep each run exactly 48
     * values long.
     */
    public static final int[] inputs_init_data ={
            0,0 ,1,1 ,0,0 ,194,1 ,20,0 ,0,0 ,32,78 ,0,0 ,20,0 ,88,2 ,52,0 ,0,0 ,100,0 ,88,2 ,52,0 ,0,0 ,118,2 ,88,2 ,52,0 ,0,0 ,136,19 ,88,2 ,52,0 ,0,0 ,0,0,1,1,0,0,194,1,20,0,0,0 ,32,78,0,0,20,0 ,88,2,52,0 ,0,0,100,0 ,88,2,52,0 ,0,0,118,2 ,88,2,52,0 ,0,0,136,19 ,88,2,52,0 ,0,0,0,0,1,1,0,0,194,1,20,0,0,0 ,32,78,0,0,20,0 ,88,2,52,0 ,0,0,100,0 ,88,2,52,0 ,0,0,118,2 ,88,2,52,0 ,0,0,136,19 ,88,2,52,0 ,0,0,0,0,1,1,0,0,194,1,20,0,0,0 ,32,78,0,0,20,0 ,88,2,52,0 ,0,0,100,0 ,88,2,52,0 ,0,0,118,2 ,88,2,52,0 ,0,0,136,19 ,88,2,52,0 ,0,0,0,0,1,1,0,0,194,1,20,0,0,0 ,32,78,0,0,20,0 ,88,2,52,0 ,0,0,100,0 ,88,2,52,0 ,0,0,118,2 ,88,2,52,0 ,0,0,136,19 ,88,2,52,0 ,0,0,0,0,1,1,0,0,194,1,20,0,0,0 ,32,78,0,0,20,0 ,88,2,52,0 ,0,0,100,0 ,88,2,52,0 ,0,0,118,2 ,88,2,52,0 ,0,0,136,19 ,88,2,52,0 ,0,0,0,0,1,1,0,0,194,1,20,0,0,0 ,32,78,0,0,20,0 ,88,2,52,0 ,0,0,100,0 ,88,2,52,0 ,0,0,118,2 ,88,2,52,0 ,0,0,136,19 ,88,2,52,0 ,0,0,0,0,1,1,0,0,194,1,20,0,0,0 ,32,78,0,0,20,0 ,88,2,52,0 ,0,0,100,0 ,88,2,52,0 ,0,0,118,2 ,88,2,52,0 ,0,0,136,19 ,88,2,52,0 ,0,0,0,0,1,1,0,0,194,1,20,0,0,0 ,32,78,0,0,20,0 ,88,2,52,0 ,0,0,100,0 ,88,2,52,0 ,0,0,118,2 ,88,2,52,0 ,0,0,136,19 ,88,2,52,0 ,0,0,0,0,1,1,0,0,194,1,20,0,0,0 ,32,78,0,0,20,0 ,88,2,52,0 ,0,0,100,0 ,88,2,52,0 ,0,0,118,2 ,88,2,52,0 ,0,0,136,19 ,88,2,52,0 ,0,0,0,0,1,1,0,0,194,1,20,0,0,0 ,32,78,0,0,20,0 ,88,2,52,0 ,0,0,100,0 ,88,2,52,0 ,0,0,118,2 ,88,2,52,0 ,0,0,136,19 ,88,2,52,0 ,0,0 } ;
    /**
     * Each of the twelve tables suffixed 0 to 11 holds the same 48 values, also within 0..255.
     * This run differs from the run above starting at its first element, so the two kinds of table
     * cannot be swapped for one another.
     */
    public static final int[] inputs_init_data0 ={ 1,0,88,2 ,0,0 ,0,6 ,20,0 ,0,1, 32,78 ,0,1, 32,0 ,88,2 ,52,0 ,0,0 ,244,1 ,88,2 ,52,0 ,0,0 , 196,9 ,88,2 ,52,0 ,0,0 ,128,62 ,88,2 ,52,0 ,0,0 };
    /**
     * Same 48 values as inputs_init_data0 but a separate array object, so overwriting an element
     * here leaves the other eleven untouched.
     */
    public static final int[] inputs_init_data1 ={ 1,0,88,2 ,0,0 ,0,6 ,20,0 ,0,1, 32,78 ,0,1, 32,0 ,88,2 ,52,0 ,0,0 ,244,1 ,88,2 ,52,0 ,0,0 , 196,9 ,88,2 ,52,0 ,0,0 ,128,62 ,88,2 ,52,0 ,0,0 };
    public static final int[] inputs_init_data2 ={ 1,0,88,2 ,0,0 ,0,6 ,20,0 ,0,1, 32,78 ,0,1, 32,0 ,88,2 ,52,0 ,0,0 ,244,1 ,88,2 ,52,0 ,0,0 , 196,9 ,88,2 ,52,0 ,0,0 ,128,62 ,88,2 ,52,0 ,0,0 };
    public static final int[] inputs_init_data3 ={ 1,0,88,2 ,0,0 ,0,6 ,20,0 ,0,1, 32,78 ,0,1, 32,0 ,88,2 ,52,0 ,0,0 ,244,1 ,88,2 ,52,0 ,0,0 , 196,9 ,88,2 ,52,0 ,0,0 ,128,62 ,88,2 ,52,0 ,0,0 };
    public static final int[] inputs_init_data4 ={ 1,0,88,2 ,0,0 ,0,6 ,20,0 ,0,1, 32,78 ,0,1, 32,0 ,88,2 ,52,0 ,0,0 ,244,1 ,88,2 ,52,0 ,0,0 , 196,9 ,88,2 ,52,0 ,0,0 ,128,62 ,88,2 ,52,0 ,0,0 };
    public static final int[] inputs_init_data5 ={ 1,0,88,2 ,0,0 ,0,6 ,20,0 ,0,1, 32,78 ,0,1, 32,0 ,88,2 ,52,0 ,0,0 ,244,1 ,88,2 ,52,0 ,0,0 , 196,9 ,88,2 ,52,0 ,0,0 ,128,62 ,88,2 ,52,0 ,0,0 };
    public static final int[] inputs_init_data6 ={ 1,0,88,2 ,0,0 ,0,6 ,20,0 ,0,1, 32,78 ,0,1, 32,0 ,88,2 ,52,0 ,0,0 ,244,1 ,88,2 ,52,0 ,0,0 , 196,9 ,88,2 ,52,0 ,0,0 ,128,62 ,88,2 ,52,0 ,0,0 };
    public static final int[] inputs_init_data7 ={ 1,0,88,2 ,0,0 ,0,6 ,20,0 ,0,1, 32,78 ,0,1, 32,0 ,88,2 ,52,0 ,0,0 ,244,1 ,88,2 ,52,0 ,0,0 , 196,9 ,88,2 ,52,0 ,0,0 ,128,62 ,88,2 ,52,0 ,0,0 };
    public static final int[] inputs_init_data8 ={ 1,0,88,2 ,0,0 ,0,6 ,20,0 ,0,1, 32,78 ,0,1, 32,0 ,88,2 ,52,0 ,0,0 ,244,1 ,88,2 ,52,0 ,0,0 , 196,9 ,88,2 ,52,0 ,0,0 ,128,62 ,88,2 ,52,0 ,0,0 };
    public static final int[] inputs_init_data9 ={ 1,0,88,2 ,0,0 ,0,6 ,20,0 ,0,1, 32,78 ,0,1, 32,0 ,88,2 ,52,0 ,0,0 ,244,1 ,88,2 ,52,0 ,0,0 , 196,9 ,88,2 ,52,0 ,0,0 ,128,62 ,88,2 ,52,0 ,0,0 };
    public static final int[] inputs_init_data10 ={ 1,0,88,2 ,0,0 ,0,6 ,20,0 ,0,1, 32,78 ,0,1, 32,0 ,88,2 ,52,0 ,0,0 ,244,1 ,88,2 ,52,0 ,0,0 , 196,9 ,88,2 ,52,0 ,0,0 ,128,62 ,88,2 ,52,0 ,0,0 };
    public static final int[] inputs_init_data11 ={ 1,0,88,2 ,0,0 ,0,6 ,20,0 ,0,1, 32,78 ,0,1, 32,0 ,88,2 ,52,0 ,0,0 ,244,1 ,88,2 ,52,0 ,0,0 , 196,9 ,88,2 ,52,0 ,0,0 ,128,62 ,88,2 ,52,0 ,0,0 };
}
