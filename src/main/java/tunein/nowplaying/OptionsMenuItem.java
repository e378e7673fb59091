/*
 * Holds an OPML item and an optional catalog alongside a Runnable for one options-menu entry; all
 * three are set in the constructor and only read afterwards.
 */
package tunein.nowplaying;

import tunein.library.opml.OpmlCatalog;
import tunein.library.opml.OpmlItem;

public class OptionsMenuItem
{
    private OpmlItem mItem;
    private OpmlCatalog mCatalog;
    private Runnable mRunnable;
    
    /**
     * The two-argument form leaves the catalog null.
     */
    public OptionsMenuItem(OpmlItem item, Runnable runnable)
    {
        this(item, null, runnable);
    }
    
    public OptionsMenuItem(OpmlItem item, OpmlCatalog catalog, Runnable runnable)
    {
        mItem = item;
        mCatalog = catalog;
        mRunnable = runnable;
    }

    public OpmlCatalog getCatalog()
    {
        return mCatalog;
    }

    public OpmlItem getItem()
    {
        return mItem;
    }

    public Runnable getRunnable()
    {
        return mRunnable;
    }
}
