/*
 * Builds an AlertDialog around an inflated custom layout whose content area shows either a message
 * or a list, with setters that mirror AlertDialog.Builder. The list setters share one ListView and
 * the message setter hides it, so the last content setter called decides what shows. setView
 * inflates a fresh root and creates a new AlertDialog, so buttons, the cancelable state and the
 * dismiss listener must be set after it; only the title is carried over. List clicks report the
 * row position to the listener and do not dismiss the dialog here.
 */
package tunein.base.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import tunein.base.R;

public class ThemedAlertDialog
{
    /**
     * Replaced by setView; every findViewById call uses whichever root is current.
     */
    private Context mContext;
    private View mRootView;
    private ListView mListView;
    /**
     * Kept only so setView can reapply the title to the new root.
     */
    private CharSequence mTitle;
    private AlertDialog mAlertDialog;
    
    public ThemedAlertDialog(Context context)
    {
        mContext = context;
        // Inflated without a parent; the dialog takes it as its content view.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.themed_alert_dialog_static, null);
        createDialog();
    }
    
    private void createDialog()
    {
        // Each call replaces the dialog, discarding anything set on the previous one.
        mAlertDialog = new AlertDialog.Builder(mContext)
            .setView(mRootView)
            .create();
    }
    
    public void dismiss()
    {
        // Dismissing the wrapped dialog also fires any listener set with setOnDismissDialog.
        mAlertDialog.dismiss();
    }
    
    public AlertDialog getAlertDialog()
    {
        return mAlertDialog;
    }
    
    public Button getButton(int whichButton)
    {
        return mAlertDialog.getButton(whichButton);
    }
    
    public ListView getListView()
    {
        // Null until one of the list setters has run.
        return mListView;
    }
    
    public TextView getTitleSecondaryView()
    {
        // Looked up on each call, so after setView it returns the view from the new layout.
        return (TextView) mRootView.findViewById(R.id.dialog_title_secondary);
    }
    
    public boolean isShowing()
    {
        return mAlertDialog.isShowing();
    }
    
    public void setAdapter(final ListAdapter adapter, final OnClickListener listener)
    {
        // Unlike the other list setters, this one takes the caller's adapter as is and sets no
        // choice mode.
        mRootView.findViewById(R.id.dialog_message).setVisibility(View.GONE);
        
        mListView = (ListView) mRootView.findViewById(R.id.dialog_list);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The row position is passed as the which argument, matching AlertDialog's list
                // callbacks; the dialog stays open.
                listener.onClick(mAlertDialog, position);
            }
        });
        mListView.setVisibility(View.VISIBLE);
    }
    
    public void setButton(int whichButton, CharSequence text, OnClickListener listener)
    {
        // Delegates to the current dialog; setPositiveButton and setNegativeButton pass the
        // standard button constants.
        mAlertDialog.setButton(whichButton, text, listener);
    }
    
    public void setCancelable(boolean cancelable)
    {
        mAlertDialog.setCancelable(cancelable);
    }
    
    public void setItems(final CharSequence[] items, final OnClickListener listener)
    {
        mRootView.findViewById(R.id.dialog_message).setVisibility(View.GONE);
        
        mListView = (ListView) mRootView.findViewById(R.id.dialog_list);
        // Rows reuse a recycled view when one is offered and only rewrite its text, so every row
        // comes from the same layout.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        mListView.setAdapter(new BaseAdapter()
        {
            @Override
            public int getCount()
            {
                return items.length;
            }
            
            @Override
            public Object getItem(int position)
            {
                return items[position];
            }
            
            @Override
            public long getItemId(int position)
            {
                return position;
            }
            
            @Override
            public View getView(int position, View target, ViewGroup parent)
            {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View view = target;
                
                if (view == null)
                {
                    view = inflater.inflate(R.layout.dialog_row_single, parent, false);
                }
                
                TextView textView = (TextView) view.findViewById(R.id.dialog_row_text);
                textView.setText(items[position]);
                return view;
            }
        });
        
        mListView.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                listener.onClick(mAlertDialog, position);
            }
        });
        
        mListView.setVisibility(View.VISIBLE);
    }
    
    public void setMessage(CharSequence message)
    {
        // Hides the list without clearing its adapter, so a later list setter brings the list
        // back.
        mRootView.findViewById(R.id.dialog_list).setVisibility(View.GONE);
        TextView messageView = (TextView) mRootView.findViewById(R.id.dialog_message);
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }
    
    public void setMultiChoiceItems(final CharSequence[] items, final boolean[] checkedItems, final OnMultiChoiceClickListener listener)
    {
        mRootView.findViewById(R.id.dialog_message).setVisibility(View.GONE);
        
        mListView = (ListView) mRootView.findViewById(R.id.dialog_list);
        // The checked state lives in the caller's checkedItems array. Clicks flip it in place and
        // getView reads it, so recycled rows and the caller see the same state.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        
        mListView.setAdapter(new BaseAdapter()
        {
            @Override
            public int getCount()
            {
                return items.length;
            }
            
            @Override
            public Object getItem(int position)
            {
                return items[position];
            }
            
            @Override
            public long getItemId(int position)
            {
                return position;
            }
            
            @Override
            public View getView(int position, View target, ViewGroup parent)
            {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View view = target;
                
                if (view == null)
                {
                    view = inflater.inflate(R.layout.dialog_row_check, parent, false);
                }
                
                TextView textView = (TextView) view.findViewById(R.id.dialog_row_text);
                textView.setText(items[position]);
                ImageView checkedView = (ImageView) view.findViewById(R.id.dialog_row_check);
                
                // This styling must match the click handler, which restyles the visible row
                // directly instead of refreshing the adapter.
                if (checkedItems[position])
                {
                    textView.setTextColor(0xff232830);
                    checkedView.setImageResource(R.drawable.tunein_btn_check_on_holo_light);
                }
                else
                {
                    textView.setTextColor(0xff6c6c70);
                    checkedView.setImageResource(R.drawable.tunein_btn_check_off_holo_light);
                }
                
                return view;
            }
        });
        
        mListView.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The state is flipped before styling and before the listener runs, so the
                // listener receives the new value. For example, tapping unchecked row 3 sets
                // checkedItems[3] to true and reports true.
                checkedItems[position] = !checkedItems[position];
                
                TextView textView = (TextView) view.findViewById(R.id.dialog_row_text);
                ImageView checkedView = (ImageView) view.findViewById(R.id.dialog_row_check);
                
                if (checkedItems[position])
                {
                    textView.setTextColor(0xff232830);
                    checkedView.setImageResource(R.drawable.tunein_btn_check_on_holo_light);
                }
                else
                {
                    textView.setTextColor(0xff6c6c70);
                    checkedView.setImageResource(R.drawable.tunein_btn_check_off_holo_light);
                }
                
                listener.onClick(mAlertDialog, position, checkedItems[position]);
            }
        });
        
        mListView.setVisibility(View.VISIBLE);
    }
    
    public void setNegativeButton(CharSequence text, OnClickListener listener)
    {
        setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
    }
    
    public void setOnDismissDialog(OnDismissListener listener)
    {
        // Bound to the current dialog only; a later setView drops it.
        mAlertDialog.setOnDismissListener(listener);
    }
    
    public void setPositiveButton(CharSequence text, OnClickListener listener)
    {
        setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
    }
    
    public void setSingleChoiceItems(final CharSequence[] items, final int checkedItem, final OnClickListener listener)
    {
        mRootView.findViewById(R.id.dialog_message).setVisibility(View.GONE);
        
        mListView = (ListView) mRootView.findViewById(R.id.dialog_list);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        mListView.setAdapter(new BaseAdapter()
        {
            @Override
            public int getCount()
            {
                return items.length;
            }
            
            @Override
            public Object getItem(int position)
            {
                return items[position];
            }
            
            @Override
            public long getItemId(int position)
            {
                return position;
            }
            
            @Override
            public View getView(int position, View target, ViewGroup parent)
            {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View view = target;
                
                if (view == null)
                {
                    view = inflater.inflate(R.layout.dialog_row_radio, parent, false);
                }
                
                TextView textView = (TextView) view.findViewById(R.id.dialog_row_text);
                textView.setText(items[position]);
                ImageView radioView = (ImageView) view.findViewById(R.id.dialog_row_radio);
                
                // The radio mark follows the fixed checkedItem, not clicks. A checkedItem of -1
                // marks no row, and tapping another row leaves the mark where it was.
                if (position == checkedItem)
                {
                    radioView.setImageResource(R.drawable.tunein_btn_radio_on_holo_light);
                }
                else
                {
                    radioView.setImageResource(R.drawable.tunein_btn_radio_off_holo_light);
                }
                
                return view;
            }
        });
        
        mListView.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Only reports the position; the caller decides whether to dismiss or rebuild.
                listener.onClick(mAlertDialog, position);
            }
        });
        
        mListView.setVisibility(View.VISIBLE);
    }
    
    public void setTitle(CharSequence title)
    {
        mTitle = title;
        
        // The title text, its container and the separator are all made visible, so calling this is
        // what reveals the title area.
        TextView titleView = (TextView) mRootView.findViewById(R.id.dialog_title);
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        
        mRootView.findViewById(R.id.dialog_title_container).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.title_seperator).setVisibility(View.VISIBLE);
    }
    
    public void setView(View view)
    {
        // A fresh layout is inflated, so message or list content set earlier does not carry over.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.themed_alert_dialog_static, null);
        mRootView.findViewById(R.id.dialog_message).setVisibility(View.GONE);
        mRootView.findViewById(R.id.dialog_list).setVisibility(View.GONE);
        
        FrameLayout container = (FrameLayout) mRootView.findViewById(R.id.dialog_content);
        // Inserted at index 0, ahead of any children the content frame already has in the layout.
        container.addView(view, 0);
        
        // Only a non-empty title is reapplied; otherwise the title area stays as the new layout
        // has it.
        if (!TextUtils.isEmpty(mTitle))
        {
            setTitle(mTitle);
        }
        
        // Recreated last so the new dialog wraps the finished root view.
        createDialog();
    }
    
    public void show()
    {
        // Shows whichever dialog the last createDialog call built.
        mAlertDialog.show();
    }
}
