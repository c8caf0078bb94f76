/*
 * Common base for the app's screens: it wraps each subclass layout in a navigation drawer whose
 * header shows the user's name and profile picture, and builds the toolbar's options menu per
 * screen. onCreate installs the base layout first, and the overridden setContentView methods then
 * place subclass content inside its content stub. Drawer and options menu clicks open other
 * activities, store the chosen list filter in SharedPrefManager so Revert can reuse it, or log
 * out. On ListTable and LawyerList, a search box filters JSON lists cached in SharedPrefManager
 * and rebuilds the content.
 */
package com.example.gumastha;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must call super.onCreate before their own setContentView. Menus and navigation branch
 * on the runtime simple class name, so renaming a subclass changes what it shows.
 */
public abstract class AppBaseActivity extends AppCompatActivity implements MenuItem.OnMenuItemClickListener {
    /**
     * Ids for items added in code to the options menu; Menu.FIRST is 1, so these run from 1 to 8
     * and are matched in onOptionsItemSelected.
     */
    private static final int MENU_DP = Menu.FIRST;
    private static final int MENU_PASS = Menu.FIRST + 1;
    private static final int MENU_PROF = Menu.FIRST + 2;
    private static final int MENU_EXIT = Menu.FIRST + 3;
    private static final int MENU_LIST = Menu.FIRST + 4;
    private static final int MENU_ADD = Menu.FIRST + 5;
    private static final int MENU_REVERT = Menu.FIRST + 6;
    private static final int MENU_SEARCH = Menu.FIRST + 7;
    private DrawerLayout mDrawerLayout;
    private NavigationView navigation_view;
    private Menu drawerMenu;
    /**
     * Holds the subclass content inside app_base_layout; null until onCreate sets it, which is
     * what the setContentView overrides test.
     */
    private FrameLayout view_stub;
    private ActionBarDrawerToggle mDrawerToggle;
    User user;
    Toolbar toolbar;
    SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = SharedPrefManager.getInstance(this).getUser();
        // Calls the superclass version directly, because this class's own setContentView only adds
        // into the stub, which does not exist yet.
        super.setContentView(R.layout.app_base_layout);
        view_stub = findViewById(R.id.view_stub);
        navigation_view = findViewById(R.id.navigation_view);
        navigation_view.setBackgroundColor(Color.WHITE);
        // For the Client role the drawer items at positions 4 and 7 are hidden and other roles see
        // every item; the positions depend on item order in the drawer menu resource.
        switch (user.getRole()) {
            case "Client":
                navigation_view.getMenu().getItem(4).setVisible(false);
                navigation_view.getMenu().getItem(7).setVisible(false);
        }
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Both description string ids are 0; the toggle ties the action bar's home button to
        // opening and closing the drawer.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, 0, 0);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        View header = navigation_view.getHeaderView(0);
        TextView tx = header.findViewById(R.id.textViewUser);
        ImageView im = header.findViewById(R.id.imageView);
        tx.setText(user.getName());
        String picpath = user.getProfPic();
        // An empty stored picture name falls back to default.png, loaded from the profile folder
        // of the user's client.
        if (picpath.equals("")) picpath = "default.png";
        try {
            String imgurl = "http://casetracker.example/admin/uploads/" + user.getClient() + "/profile/" + picpath;
            // The download runs on a background thread and its own failures are caught inside the
            // task, so this catch only covers building or starting it.
            ImageLoadTask imageLoadTask = new ImageLoadTask(imgurl, im);
            imageLoadTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        drawerMenu = navigation_view.getMenu();
/*
Iterating over default menu & setting listener
*/
        for (int index = 0; index < drawerMenu.size(); index++) {
            MenuItem menuItem = drawerMenu.getItem(index);
            menuItem.setOnMenuItemClickListener(this);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Matches the toggle's indicator to the drawer's restored open or closed state, which is
        // only settled after onCreate.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void setContentView(int layoutResID) {
        if (view_stub != null) {
            LayoutInflater stubInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View stubView = stubInflater.inflate(layoutResID, view_stub, false);
            view_stub.addView(stubView, lp);
        }
    }

    @Override
    public void setContentView(View view) {
        if (view_stub != null) {
            view_stub.removeAllViews();
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view_stub.addView(view, lp);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (view_stub != null) {
            view_stub.addView(view, params);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first look, so the home button opens or closes the drawer and
        // skips the switch.
        super.onOptionsItemSelected(item);
        if (mDrawerToggle.onOptionsItemSelected(item)) { //To Open and Close of Navigation Drawer
            return true;
        }
        Intent intent;
        switch (item.getItemId()) {
            case MENU_DP:
                intent = new Intent(getApplicationContext(), UpdProfilePic.class);
                // Started screens receive the caller's simple class name under curract.
                intent.putExtra("curract", getClass().getSimpleName());
                startActivity(intent);
                break;
            case MENU_PASS:
                intent = new Intent(getApplicationContext(), ChangePassword.class);
                intent.putExtra("curract", getClass().getSimpleName());
                startActivity(intent);
                break;
            case MENU_PROF:
                // A profile flag of N opens an Add screen and any other value an Update screen;
                // role Client picks the client variant, every other role the user variant.
                if (user.getProf().equals("N")) {
                    if (user.getRole().equals("Client")) {
                        intent = new Intent(getApplicationContext(), AddClientProfile.class);
                    } else {
                        intent = new Intent(getApplicationContext(), AddUserprofile.class);
                    }
                } else {
                    if (user.getRole().equals("Client")) {
                        intent = new Intent(getApplicationContext(), UpdClientProfile.class);
                    } else {
                        intent = new Intent(getApplicationContext(), UpdUserProfile.class);
                    }
                }
                intent.putExtra("curract", getClass().getSimpleName());
                startActivity(intent);
                break;
            case MENU_EXIT:
                // Logs out through SharedPrefManager and finishes only this activity.
                SharedPrefManager.getInstance(getApplicationContext()).logout();
                finish();
                break;
            case MENU_LIST:
                intent = new Intent(getApplicationContext(), ListTable.class);
                intent.putExtra("listparm", "allopen");
                startActivity(intent);
                break;
            case MENU_ADD:
                intent = new Intent(getApplicationContext(), AddCase.class);
                intent.putExtra("curract", getClass().getSimpleName());
                startActivity(intent);
                break;
            case MENU_SEARCH:
                Toast.makeText(getApplicationContext(), "Search Clicked", Toast.LENGTH_SHORT).show();
                break;
            case MENU_REVERT:
                // Revert finishes the current screen in every case. From ExpandTable, when the
                // stored case-changed flag is set, ListTable is started first with the last saved
                // list filter and CLEAR_TOP, so an existing ListTable in the task is started
                // afresh with the screens above it closed.
                String curract = this.getClass().getSimpleName();
                if (curract.equals("ExpandTable")) {
                    boolean chng = SharedPrefManager.getInstance(this).getCaseChanged();
                    if (chng) {
                        intent = new Intent(getApplicationContext(), ListTable.class);
                        String parm = SharedPrefManager.getInstance(getApplicationContext()).getListParm();
                        intent.putExtra("listparm", parm);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
                finish();
                break;
        }
        // false is returned on every path except the drawer toggle one.
        return false;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Most drawer items open ListTable with a filter key, so this intent is built up front and
        // replaced for items that open other screens.
        Intent intent = new Intent(getApplicationContext(), ListTable.class);
        String callingclass = getClass().getSimpleName();
        // From these screens CLEAR_TOP is added, so when a ListTable is already in the task it and
        // the screens above it are replaced instead of another copy being stacked; other callers
        // start a plain ListTable.
        switch (callingclass) {
            case "AddPhone":
            case "PayFees":
            case "UpdCase":
            case "AddFees":
            case "AddSms":
            case "AddHistory":
            case "AddDocs":
            case "PdfActivity":
            case "ViewFullImage":
            case "AddEmail":
            case "ExpandTable":
            case "ListTable":
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        int id = item.getItemId();
        // Each filter choice saves its key with setListParm before starting ListTable, so Revert
        // from ExpandTable later reopens the same filter; for example, Closed cases both stores
        // and sends allclosed.
        if (id == R.id.ltseven) {
            SharedPrefManager.getInstance(getApplicationContext()).setListParm("ltseven");
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
            intent.putExtra("listparm", "ltseven");
            startActivity(intent);
        } else if (id == R.id.ltfourteen) {
            SharedPrefManager.getInstance(getApplicationContext()).setListParm("ltfourteen");
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
            intent.putExtra("listparm", "ltfourteen");
            startActivity(intent);
        } else if (id == R.id.Opencases) {
            SharedPrefManager.getInstance(getApplicationContext()).setListParm("allopen");
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
            intent.putExtra("listparm", "allopen");
            startActivity(intent);
        } else if (id == R.id.Closedcases) {
            SharedPrefManager.getInstance(getApplicationContext()).setListParm("allclosed");
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
            intent.putExtra("listparm", "allclosed");
            startActivity(intent);
        } else if (id == R.id.notassign) {
            SharedPrefManager.getInstance(getApplicationContext()).setListParm("notassigned");
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
            intent.putExtra("listparm", "notassigned");
            startActivity(intent);
        } else if (id == R.id.feenotpaid) {
            SharedPrefManager.getInstance(getApplicationContext()).setListParm("feenotpaid");
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
            intent.putExtra("listparm", "feenotpaid");
            startActivity(intent);
        } else if (id == R.id.lawyerlist) {
            // Lawyer list and Payout get a fresh intent, so neither CLEAR_TOP nor a list filter
            // applies to them.
            intent = new Intent(getApplicationContext(), LawyerList.class);
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
            startActivity(intent);
        } else if (id == R.id.payout) {
            intent = new Intent(getApplicationContext(), PayOut.class);
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
            startActivity(intent);
        } else if (id == R.id.report) {
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        } else if (id == R.id.exit) {
            SharedPrefManager.getInstance(getApplicationContext()).logout();
            finish();
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and rebuilt on every prepare, since which items appear depends on
        // the current class name and the user's profile flag.
        menu.clear();
        String curract = this.getClass().getSimpleName();
        // Picture, password and profile items appear only on ProfileActivity, ListTable and
        // ExpandTable; Log Out and Revert are added on every screen.
        if (curract.equals("ProfileActivity") || curract.equals("ListTable") || curract.equals("ExpandTable")) {
            CharSequence dpmenu = "Change DP";
            MenuItem dpmenuitem = menu.add(Menu.NONE, MENU_DP, Menu.NONE, dpmenu);
            dpmenuitem.setIcon(R.drawable.ic_person);
            dpmenu = "Change Pswd";
            MenuItem pwdmenuitem = menu.add(Menu.NONE, MENU_PASS, Menu.NONE, dpmenu);
            pwdmenuitem.setIcon(R.drawable.ic_lock);
            if (user.getProf().equals("N")) {
                dpmenu = "Add Profile";
                MenuItem proftitem = menu.add(Menu.NONE, MENU_PROF, Menu.NONE, dpmenu);
                proftitem.setIcon(R.drawable.ic_edit);
            } else {
                dpmenu = "Edit Profile";
                MenuItem proftitem = menu.add(Menu.NONE, MENU_PROF, Menu.NONE, dpmenu);
                proftitem.setIcon(R.drawable.ic_edit);
            }
        }
        CharSequence exitmenu = "Log Out";
        MenuItem exitmenuitem = menu.add(Menu.NONE, MENU_EXIT, Menu.NONE, exitmenu);
        exitmenuitem.setIcon(R.drawable.ic_power);
        if (curract.equals("ListTable")) {
            // menu_search supplies the mi_search item whose action view is a SearchView; a new
            // listener is attached each time the menu is prepared.
            getMenuInflater().inflate(R.menu.menu_search, menu);
            MenuItem searchItem = menu.findItem(R.id.mi_search);
            searchView = (SearchView) searchItem.getActionView();
            searchView.setFocusable(false);
            searchView.setQueryHint("Search");
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    // Rebuilds the case table from the cached list, filtered by username
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Matching is a case-sensitive substring test on each entry's username:
                        // with cached users user01 and admin2, typing user keeps one row, User
                        // keeps none, and clearing the box restores the full list. Malformed JSON
                        // or an entry without username is caught, and the current table stays.
                        String jsonString = SharedPrefManager.getInstance(getApplicationContext()).getCaseLists();
                        JSONArray listjson = new JSONArray();
                        try {
                            if (newText.equals("")) {
                                listjson = new JSONArray(jsonString);
                            } else {
                                JSONArray jarray = new JSONArray(jsonString);
                                for (int i = 0; i < jarray.length(); i++) {
                                    JSONObject cuobj = jarray.getJSONObject(i);
                                    String username = cuobj.getString("username");
                                    if (username.contains(newText)) {
                                        listjson.put(cuobj);
                                    }
                                }
                            }
                            setContentView(new TableMainLayout(ListTable.getContext(), listjson));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                });
        }

        if(curract.equals("LawyerList")) {
            getMenuInflater().inflate(R.menu.menu_search, menu);
            MenuItem searchItem = menu.findItem(R.id.mi_search);
            searchView = (SearchView) searchItem.getActionView();
            searchView.setFocusable(false);
            searchView.setQueryHint("Search");
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Same filter as the case search, applied to the cached lawyer list and shown
                    // through ListLawyer, still matching on the username field.
                    String jsonString = SharedPrefManager.getInstance(getApplicationContext()).getLawyerLists();
                    JSONArray listjson = new JSONArray();
                    try {
                        if (newText.equals("")) {
                            listjson = new JSONArray(jsonString);
                        } else {
                            JSONArray jarray = new JSONArray(jsonString);
                            for (int i = 0; i < jarray.length(); i++) {
                                JSONObject cuobj = jarray.getJSONObject(i);
                                String username = cuobj.getString("username");
                                if (username.contains(newText)) {
                                    listjson.put(cuobj);
                                }
                            }
                        }
                        setContentView(new ListLawyer(LawyerList.getContext(), listjson));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });
        }

        if (curract.equals("ProfileActivity") || curract.equals("ListTable") || curract.equals("ExpandTable")) {
            CharSequence addmenu = "Add";
            // Add and Revert are set to always show as toolbar icons.
            MenuItem addmenuitem = menu.add(Menu.NONE, MENU_ADD, Menu.NONE, addmenu);
            addmenuitem.setIcon(R.drawable.ic_menu_add_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        CharSequence revertmenu = "Revert";
        MenuItem revertmenuitem = menu.add(Menu.NONE, MENU_REVERT, Menu.NONE, revertmenu);
        revertmenuitem.setIcon(R.drawable.ic_menu_revert).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Downloads one image off the main thread and puts it into the given ImageView; it keeps no
     * state beyond the url and the target view.
     */
    public static class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private String url;
        private ImageView imageView;

        public ImageLoadTask(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Any failure (bad URL, connection error, an error response or undecodable data) ends
            // in null, which onPostExecute passes on, leaving the view with no image.
            try {
                URL imageUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
                connection.setDoInput(true);
                connection.connect();
                // try-with-resources closes the stream before the finally block disconnects, on
                // both success and failure.
                try (InputStream input = connection.getInputStream()) {
                    return BitmapFactory.decodeStream(input);
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Runs on the main thread, so touching the view is allowed here; a null result clears
            // any image already shown.
            imageView.setImageBitmap(result);
        }
    }
}
