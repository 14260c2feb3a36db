/*
 * Reads the bundled JSON app list once in onCreate into mMoreAppsList and shows it in a ListView
 * built in code. The adapter and the click listener both index that same list by row position, so
 * the row tapped is the entry whose app_link is opened with a view intent. The list must be loaded
 * before the adapter is made, because the adapter's constructor hands the list to ArrayAdapter. A
 * load failure is only logged, and the screen shows the entries read before the failure, or an
 * empty list.
 */
package sale.app.kidsmemory.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Scanner;

import sale.app.kidsmemory.BaseActivity;
import sale.app.kidsmemory.R;

/**
 * Lists the studio's apps from the bundled res/raw/more_apps.json; tapping a row opens its link.
 * img_Url names the bundled drawable that the row shows as its icon.
 */
public class MoreQuranAppActivity extends BaseActivity {

    /**
     * Set in onCreate before the adapter is built; both the adapter constructor and getView read
     * it.
     */
    private Context mContext;
    private ArrayList<MoreAppsModel> mMoreAppsList;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        // Must run before new MoreAppsAdapter() on the next lines, or the adapter would get a null
        // list.
        this.mMoreAppsList = this.loadMoreApps();
        ListView listView = new ListView(this);
        listView.setAdapter(new MoreAppsAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the index in mMoreAppsList, the list the adapter shows, so row 0
                // opens entry 0's app_link.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mMoreAppsList.get(position).getApp_link())));
            }
        });
        this.setContentView(listView);
    }

    private ArrayList<MoreAppsModel> loadMoreApps() {
        ArrayList<MoreAppsModel> list = new ArrayList<MoreAppsModel>();
        try {
            Scanner scanner = new Scanner(this.getResources().openRawResource(R.raw.more_apps), "UTF-8");
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // resource as one token; an empty resource makes next() throw, and the catch leaves
            // the list empty.
            JSONArray apps = new JSONArray(scanner.useDelimiter("\\A").next());
            scanner.close();
            for (int i = 0; i < apps.length(); i++) {
                // getJSONObject and getString throw when an entry or key is missing; entries added
                // before it stay in the list and the rest are skipped.
                JSONObject app = apps.getJSONObject(i);
                MoreAppsModel model = new MoreAppsModel();
                model.setTitle(app.getString("title"));
                model.setDescription(app.getString("description"));
                model.setApp_link(app.getString("app_link"));
                model.setImg_Url(app.getString("img_Url"));
                list.add(model);
            }
        } catch (Exception e) {
            // The error is only printed; the caller still gets the partly filled list.
            e.printStackTrace();
        }
        return list;
    }

    class MoreAppsAdapter extends ArrayAdapter<MoreAppsModel> {

        MoreAppsAdapter() {
            // Resource 0 is passed because getView inflates its own row layout and never uses
            // ArrayAdapter's default view.
            super(mContext, 0, mMoreAppsList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; only a null convertView inflates a new one.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.more_apps_item_layout, parent, false);
            }
            // img_Url is looked up as a drawable name in this package through getIdentifier, not
            // loaded as a URL.
            MoreAppsModel model = this.getItem(position);
            ((TextView) convertView.findViewById(R.id.title_textview)).setText(model.getTitle());
            ((TextView) convertView.findViewById(R.id.description_textview)).setText(model.getDescription());
            ((RoundRectCornerImageView) convertView.findViewById(R.id.icon_imageview)).setImageResource(
                    mContext.getResources().getIdentifier(model.getImg_Url(), "drawable", mContext.getPackageName()));
            return convertView;
        }
    }
}
