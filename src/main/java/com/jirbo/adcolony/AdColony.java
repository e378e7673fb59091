/*
 * Static entry points that answer device and zone queries by reading the shared static graph
 * reached through a.l_2, plus a disable() switch that sets a static flag. Each zone query returns
 * false as soon as any link in that chain is null.
 */
package com.jirbo.adcolony;

import android.app.Activity;

public class AdColony
{
    public static boolean isTablet()
    {
        return g.i();
    }

    public static Activity activity()
    {
        return a.b();
    }

    public static boolean isZoneV4VC( String zone_id )
    {
        if ( a.l_2 == null || a.l_2.b == null || a.l_2.b.j == null || a.l_2.b.j.n == null )
            return false;

        return a.l_2.b.a( zone_id, false );
    }

    public static boolean isZoneNative( String zone_id )
    {
        // The same null chain as in isZoneV4VC, extended below to the zone's ad list.
        if ( a.l_2 != null && a.l_2.b != null && a.l_2.b.j != null && a.l_2.b.j.n != null )
        {
            if ( a.l_2.b.j.n.a( zone_id ) != null &&
                 a.l_2.b.j.n.a( zone_id ).i != null &&
                 a.l_2.b.j.n.a( zone_id ).i.a != null )
            {
                // True as soon as any ad of the zone is a native ad
                for ( int i = 0; i < a.l_2.b.j.n.a( zone_id ).i.a.size(); i++ )
                {
                    // Example: with three ads where only the second has w.a set, the loop returns
                    // true at i = 1 and never checks the third.
                    if ( a.l_2.b.j.n.a( zone_id ).i.a( i ).w.a == true )
                        return true;
                }

                return false;
            }
            else
                return false;
        }
        else
            return false;
    }

    public static void disable()
    {
        a.q = true;
    }

    static boolean b;
}
