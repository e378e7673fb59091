/*
 * Shows a tooltip inflated from its own layout that hides itself when tapped. showTooltip and
 * hideTooltip record the dismissed state in TooltipController before changing visibility, so the
 * controller's flag follows what the user sees.
 */
package tunein.ui.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import tunein.controllers.TooltipController;
import tunein.library.R;

public class TooltipLayout extends RelativeLayout
{
	private final Context mContext;

	public TooltipLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public TooltipLayout(Context context, AttributeSet attrs, int defStyle)
	{	
		super(context, attrs, defStyle);
		mContext = context;
		
		LayoutInflater.from(mContext).inflate(R.layout.tooltip, this, true);
		// Tapping anywhere on the layout dismisses it through hideTooltip.
		setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideTooltip();
			}
		});

	}

	public void hideTooltip()
	{
		TooltipController.setTooltipDismissed(true);
		setVisibility(View.GONE);
	}

	public boolean isShowing()
	{
		return getVisibility() == View.VISIBLE;
	}

	public void showTooltip()
	{
		TooltipController.setTooltipDismissed(false);
		setVisibility(View.VISIBLE);
	}
}
