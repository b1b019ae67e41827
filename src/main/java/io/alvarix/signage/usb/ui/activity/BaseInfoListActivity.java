/*
 * Builds a clickable text list screen from entries that subclasses supply in addItems, each
 * pairing a title with a click listener. loadFromStorage fills the list, attaches optional header
 * and footer views, and sets an adapter that shows each title in a one-line row. Clicking a row
 * runs that entry's listener. Two ready listener classes either launch another activity with
 * optional extras or show a toast.
 */
package io.alvarix.signage.usb.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public abstract class BaseInfoListActivity extends BaseAutoCloseActivity {

    private ArrayList<Data> list;

    @Override
    protected int getLayoutResId() {
        // This platform layout contains a ListView with id android.R.id.list, which
        // loadFromStorage looks up.
        return android.R.layout.list_content;
    }

    @Override
    protected void readIntent() {

    }

    @Override
    protected void loadFromStorage() {
        // A fresh list on each call drops earlier entries; the adapter reads this field directly
        // for its count and items.
        list = new ArrayList<>();
        addItems(list);

        // This works here, before findView, because BaseActivity set the content view in onCreate.
        final ListView lv = findViewById(android.R.id.list);
        lv.setFooterDividersEnabled(false);
        {// header
            final View header = getHeaderView();
            if (header != null) {
                lv.removeHeaderView(header); // avoid adding the same header twice
                lv.addHeaderView(header);
            }
        }
        {// footer:
            // A non-null view from getTvVersion is placed below the last row.
            final View footer = getTvVersion();

            if (footer != null) {
                lv.removeFooterView(footer);
                lv.addFooterView(footer);
            }
        }

        final InfoListAdapter adapter = new InfoListAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
                // With a header or footer present, parent.getAdapter() wraps this adapter and
                // position counts the header rows; header and footer rows yield no Data, so the
                // check below skips them.
                final Object obj = parent.getAdapter().getItem(position);
                if (obj instanceof Data) {
                    Data d = (Data) obj;
                    d.listener.onClick(view);
                }
            }
        });
    }

    @Override
    protected void findView() {
        findViewById(android.R.id.list);
    }

    @Override
    protected void configView() {
    }

    protected View getHeaderView() {
        return null;
    }


    protected abstract void addItems(ArrayList<Data> list);

    public final class Data {
        public String title;
        public View.OnClickListener listener;

        public Data(String title, View.OnClickListener listener) {
            this.title = title;
            this.listener = listener;
        }
    }

    protected View getTvVersion() {
        return null;
    }

    private final class InfoListAdapter extends BaseAdapter {

        /**
         * The inflater is taken from mContext when the adapter is created, which is after onCreate
         * has set it.
         */
        LayoutInflater inflater = LayoutInflater.from(mContext);

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Data getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row is reused as is; only its text and caps setting are replaced.
            if (view == null) view = inflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false);
            final Data d = getItem(i);
            final TextView tv = view.findViewById(android.R.id.text1);
            tv.setText(d.title);
            tv.setAllCaps(isTitleAllCaps());
            return view;
        }

    }

    protected boolean isTitleAllCaps() {
        return false;
    }

    /**
     * Listener for Data entries that starts the given activity class, copying the extras into the
     * intent when they are not null.
     */
    public class SimpleLaunchClassOnClick implements View.OnClickListener {
        private Class<? extends BaseActivity> launcherClass;
        private Bundle extras;

        public SimpleLaunchClassOnClick(Class<? extends BaseActivity> launcherClass, Bundle extras) {
            this.launcherClass = launcherClass;
            this.extras = extras;
        }

        @Override
        public void onClick(View v) {
            final Intent it = new Intent(mContext, launcherClass);
            if (extras != null) it.putExtras(extras);
            startActivity(it);
        }
    }

    public class SimpleToastOnClick implements View.OnClickListener {

        private String msg;
        private Bundle extras;

        public SimpleToastOnClick(final String msg, Bundle extras) {
            this.msg = msg;
            this.extras = extras;
        }

        @Override
        public void onClick(View view) {
            toast(msg);
        }
    }
}
