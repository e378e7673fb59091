/** Stand-in for leanback-v17's Row: a row of items in a browse list (the stand-ins here pass none). */
package android.support.v17.leanback.widget;

public class Row {
}
