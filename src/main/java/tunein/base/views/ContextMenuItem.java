/*
 * Pairs a menu label with an optional action; run() does nothing when the action is null.
 */
package tunein.base.views;

public class ContextMenuItem
{
	private Runnable mRunnable = null;
	private String mText = null;
	
	public ContextMenuItem(String text, Runnable runnable)
	{
		mText = text;
		mRunnable = runnable;
	}
	
	public final String getText()
	{
		return mText;
	}
	
	public final void run()
	{
		if (mRunnable != null)
		{
			mRunnable.run();
		}
	}
}
