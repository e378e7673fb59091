/*
 * Lists the cookies held in the app's ContentProviderCookieStore in a ListView. Each row shows
 * name, value, and comment, comment URL, domain and path separated by bars. Tapping a row opens a
 * dialog with every cookie attribute formatted as HTML. Cookies are read once per view creation
 * into mItems, and the adapter and the click listener both index that same list, so a row position
 * maps to the cookie it displays.
 */
package tunein.ui.actvities.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpCookie;
import java.util.List;

import tunein.base.views.ThemedAlertDialog;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.network.cookies.ContentProviderCookieStore;

public class ABTestCookiesFragment extends Fragment
{
    /**
     * Set in onCreateView; shared by the adapter and by getCookie, so both see the same order.
     */
    private List<HttpCookie> mItems;
    private ListView mListView;

    /**
     * Returns null before onCreateView has loaded the list; otherwise the position comes from a
     * list click and indexes the same list the adapter shows.
     */
    private HttpCookie getCookie(int position)
    {
        if (mItems == null) return null;
        return mItems.get(position);
    }

    /**
     * Attributes are joined by string concatenation, so a missing comment, URL or port list
     * appears as the text "null"; Html.fromHtml turns the tags into bold labels and line breaks.
     */
    private void showDetailsDialog(HttpCookie cookie)
    {
        final ThemedAlertDialog d = new ThemedAlertDialog(getActivity());
        d.setTitle("Cookie Details");
        CharSequence m = Html.fromHtml(
                "<b>Name: </b>"
                + cookie.getName()
                + "<br><b>Value: </b>"
                + cookie.getValue()
                + "<br><b>Comment: </b>"
                + cookie.getComment()
                + "<br><b>CommentURL: </b>"
                + cookie.getCommentURL()
                + "<br><b>Discard: </b>"
                + cookie.getDiscard()
                + "<br><b>Domain: </b>"
                + cookie.getDomain()
                + "<br><b>MaxAge: </b>"
                + cookie.getMaxAge()
                + "<br><b>Path: </b>"
                + cookie.getPath()
                + "<br><b>Portlist: </b>"
                + cookie.getPortlist()
                + "<br><b>Secure: </b>"
                + cookie.getSecure()
                + "<br><b>Version: </b>"
                + cookie.getVersion()
        );
        d.setMessage(m);

        // OK
        d.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        d.dismiss();
                    }
                }
        );

        d.show();
    }

    /**
     * gets all stored cookies
     *
     * @return List of HttpCookie
     */
    List<HttpCookie> getHttpCookies()
    {
        // A new store is built on TuneIn.get() on every call, so each call reads the cookies
        // stored at that moment.
        ContentProviderCookieStore contentProviderCookieStore = new ContentProviderCookieStore(TuneIn.get());
        return contentProviderCookieStore.getCookies();
    }

    /**
     * An inner class so it can reach the fragment's getCookie and showDetailsDialog.
     */
    class CookiesOnItemClickListener implements ListView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            showDetailsDialog(getCookie(position));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_ab_test_cookies, container, false);

        mListView = (ListView) v.findViewById(R.id.listview);

        // Loaded on each view creation, so recreating the view shows the current cookies.
        mItems = getHttpCookies();
        CookiesAdapter adapter = new CookiesAdapter(getActivity(), mItems);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new CookiesOnItemClickListener());

        return v;
    }

    /**
     * Static, so it depends only on the list handed to ArrayAdapter and not on the fragment.
     */
    static class CookiesAdapter extends ArrayAdapter<HttpCookie>
    {
        public CookiesAdapter(Context context, List<HttpCookie> items){
            super(context, R.layout.listview_item_ab_test_cookies, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            // Inflates a row only when the list has none to recycle; recycled rows get their text
            // overwritten below.
            if (convertView == null)
            {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.listview_item_ab_test_cookies, parent, false);
            }

            final TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            final TextView tvValue = (TextView) convertView.findViewById(R.id.tv_value);
            final TextView tvDetail = (TextView) convertView.findViewById(R.id.tv_detail);

            final HttpCookie item = getItem(position);
            if (item != null)
            {
                tvName.setText(item.getName());
                tvValue.setText(item.getValue());
                // Null attributes print as "null" here too, since the parts are concatenated.
                tvDetail.setText(
                                item.getComment()
                                + " | "
                                + item.getCommentURL()
                                + " | "
                                + item.getDomain()
                                + " | "
                                + item.getPath()
                );
            }
            return convertView;
        }
    }
}
