/*
 * Shows a list of other apps, each row with a name and a Glide-loaded image, and opens an app's
 * link in whichever activity handles a VIEW intent when its row is tapped. The activity and its
 * inner adapter each read the app list from OtherAppsManager on their own. The click handler uses
 * the tapped row's position as an index into the activity's list, so both lists must hold the same
 * entries in the same order. The single menu action closes the screen.
 */
package cards.davno.ui.other_apps;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cards.davno.R;
import cards.davno.configs.OtherAppsManager;
import cards.davno.model.App;
import cards.davno.ui.VisualAttr;

import com.bumptech.glide.Glide;

import java.util.List;

public class OtherAppsActivity extends AppCompatActivity {
    private ListView mListView;
    /**
     * Filled in onCreate before the click listener is attached; the listener indexes it by the
     * tapped row's position.
     */
    private List<App> mAppList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_apps);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(VisualAttr.getActionBarColor(this)));
        }

        mAppList = OtherAppsManager.getInstance(this).getApps();

        mListView = findViewById(R.id.allAppsListView);
        mListView.setAdapter(new AllAppsListAdapter());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String link = mAppList.get(position).link;
                // If no installed activity can handle the parsed link, startActivity throws
                // ActivityNotFoundException, which is caught below so the tap shows a toast
                // instead of crashing.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(OtherAppsActivity.this, R.string.activity_not_fount_toast, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.all_apps, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_choose_card) {
            // Closing the screen is the whole action, and true reports the item as handled; any
            // other id falls through to the default handling.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class AllAppsListAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private List<App> appList;

        AllAppsListAdapter() {
            // Reads its own list reference from the manager rather than the activity's field;
            // getCount and getView both index into this one.
            this.appList = OtherAppsManager.getInstance(OtherAppsActivity.this).getApps();
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return appList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, not the App, so a caller wanting the entry must index
            // the list itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused; with no parent
            // passed, nothing is attached here and the ListView adds the returned view itself.
            View vi = inflater.inflate(R.layout.all_apps_list, null);
            App app = appList.get(position);

            TextView text = vi.findViewById(R.id.textView);
            text.setText(app.name);

            ImageView imageView = vi.findViewById(R.id.imageView);
            // Glide loads the image asynchronously into this row's view, with the request tied to
            // this activity.
            Glide.with(OtherAppsActivity.this)
                    .load(app.imgURI)
                    .into(imageView);

            return vi;
        }
    }
}
