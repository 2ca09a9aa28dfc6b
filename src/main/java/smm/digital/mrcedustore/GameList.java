/*
 * Hosts one tab for each program id found in the item list passed by intent. Each tab is a
 * GameDownloadList page filtered to that program and to the intent's category. onCreate reads the
 * extras, generateProgramType builds parallel lists of ids and labels, and generateViewPager
 * creates the pages and tab titles from those lists. The resumed page registers its listener
 * through setRefresh. When a details screen returns with request code 1004, refresh recomputes the
 * install state of the entry at the returned index and tells the listener whether it changed. Both
 * back controls finish with result code 100 and an empty device extra.
 */
package smm.digital.mrcedustore;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;

import smm.digital.mrcedustore.include.CoreActivity;
import smm.digital.mrcedustore.model.gameDetailsItem;

public class GameList extends CoreActivity implements View.OnClickListener {

    private ConstraintLayout ivBack;
    private TextView lblTitle,tvBack;
    private TextView lblLogout;

    private TabLayout tabLayout;
    private ViewPager2 viewpager2;

    private String game_type;
    /**
     * The full item list from the intent. refresh replaces entries in it by index, and every page
     * receives it in its arguments.
     */
    private ArrayList<gameDetailsItem> items;


    /**
     * Kept in step with program_id: index i of both lists describes tab i.
     */
    private ArrayList<String> program;
    private ArrayList<Integer> program_id;


    Bundle extras;

    private int category_id = 0;
    ListenerRefresh listenerRefresh ;

 /**
  * Same value as the constant in GameDownloadList. onActivityResult acts only on this request
  * code.
  */
 private static int REQUEST_CODE_GAME_DETAILS = 1004;
    private static  int RESULT_CODE_GAME_LIST = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_list);


        lblTitle = findViewById(R.id.lblTitle);
        ivBack = findViewById(R.id.ivBack);
        tvBack = findViewById(R.id.tvBack);


        tabLayout =findViewById(R.id.tabLayout);
        viewpager2 = findViewById(R.id.viewpager);

        lblLogout = findViewById(R.id.lblLogout);
        lblLogout.setVisibility(View.INVISIBLE);
        lblLogout.setEnabled(false);

        ivBack.setOnClickListener(this);
        tvBack.setOnClickListener(this);




        extras = getIntent().getExtras();
        // Without extras no program list is built, so program stays null and generateViewPager
        // never runs, leaving the pager without an adapter.
        if(extras !=null) {
            lblTitle.setText(extras.getString("game_type"));

            game_type = extras.getString("game_type");
                items = (ArrayList<gameDetailsItem>) extras.getSerializable("items");

            Log.i("apps","get at extras "+items.size());

            category_id = extras.getInt("category_id");
            generateProgramType();
        }

    }

    /**
     * Fills program_id and program in first-seen order, with one id per program. An id outside 1
     * to 7 gets an empty label, so the two lists stay in step.
     */
    private void generateProgramType() {

        program = new ArrayList<>();
        program_id = new ArrayList<>();
        for (int x = 0; x < items.size();x++) {


            // Skips ids already seen and items from other categories. Example: items with
            // (program, category) pairs (2,5), (1,5), (2,5), (3,9) and category_id 5 give
            // program_id [2, 1], with the labels for cases 2 and 1.
            if (program_id.contains(items.get(x).getProgram_id())||category_id != items.get(x).getCategory_id()){

            }else{
                program_id.add(items.get(x).getProgram_id());
                switch (items.get(x).getProgram_id()) {
                    case 1:
                       program.add("MRC WHOLE BRAIN");

                        break;
                    case 2:
                        program.add("MRC JSP");

                        break;

                    case 3:
                        program.add("MRC KIDS");

                        break;
                    case 4:
                        program.add("3Q MRC JUNIOR");

                        break;
                    case 5:
                        program.add("3Q MRC AEP");

                        break;
                    case 6:
                        program.add("3Q MRC TODDLERS");

                        break;
                    case 7:
                        program.add("TASKA MRC KIDS");

                        break;
                    default:
                        program.add("");
                }
            }
        }
        generateViewPager();


    }

    private void generateViewPager() {

        // FragmentStateAdapter creates pages on demand and takes the page count from program's
        // size, so there is one page for each distinct program id.
        viewpager2.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {

                // Positions 0 to 7 are built by fragmentGame. Any higher position gets a
                // GameDownloadList with no arguments.
                switch(position){
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        return fragmentGame(position);
                    default:
                        return new GameDownloadList();
                }

            }

            @Override
            public int getItemCount() {
                return program.size();
            }

        });

        //attach tablayout
        new TabLayoutMediator(tabLayout, viewpager2, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // Titles come from program by position. Positions 0 to 7 beyond program's size get
                // an empty title, and positions above 7 get no text at all.
                switch(position){
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        if(program.size() > position) {
                            tab.setText(program.get(position));
                        }else{
                            tab.setText("");
                        }
                        break;
                }

            }
        }).attach();


    }



    public Fragment fragmentGame(int position){
        // The page's arguments carry this position's program id, the game type, the category and
        // the full items list, which GameDownloadList filters on. extras is set here, because the
        // pager is only built when extras exist. An out-of-range position gets a page with no
        // arguments.
        if(position < program.size()) {
            Fragment f = new GameDownloadList();

            Bundle bundle = new Bundle();
        bundle.putInt("program_id", program_id.get(position));

          bundle.putString("game_type", extras.getString("game_type"));
         bundle.putInt("category_id",category_id);


        bundle.putSerializable("items", items);
        f.setArguments(bundle);
        return f;
        }
        return new GameDownloadList();
    }

    @Override
    public void onClick(View v) {
        // Both back controls do the same thing: they set result 100 with an empty device extra and
        // close the activity.
        if(v.getId() == R.id.ivBack)
        {
            Intent i = new Intent();
            i.putExtra("device", "");
            setResult(RESULT_CODE_GAME_LIST, i);
            finish();

        }else if(v.getId() == R.id.tvBack)
        {
            Intent i = new Intent();
            i.putExtra("device", "");
            setResult(RESULT_CODE_GAME_LIST, i);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_GAME_DETAILS){
            Log.i("Return"," at gamelist "+requestCode);

            // position_list should hold the index of the entry in the full items list, and
            // getIntExtra gives -1 when it is absent. Nothing is refreshed unless a page has
            // registered a listener.
            if (data != null){
                Log.i("Return"," data not null  ");
                if (listenerRefresh != null){
                // The flag tells the page whether to rebuild its rows. items is passed along with
                // it.
                boolean refresh = refresh(data.getIntExtra("position_list",-1));
                Log.i("Return"," data not null  ");
                    listenerRefresh.getRefresh(refresh,items);

                }
            }

        }
    }

    /**
     * Holds only one listener. Each page registers itself when it is resumed, so the shown page
     * gets the refresh.
     */
    public void setRefresh(ListenerRefresh refresh){
        listenerRefresh = refresh;
    }

    /**
     * Rebuilds the entry at position with an action code from the install state: 0 not installed,
     * 1 installed with a lower version code than the entry's, 2 same or newer version code. Returns true
     * only when the code changed and the entry was replaced.
     */
    public boolean refresh(int position) {
       Log.i("apps", "get item size at refresh " + items.size() + "  get poisiton " + position);
        Log.i("apps", "get position action " + items.get(position).getAction() + "  check title " + items.get(position).getTitle() + " get action "+items.get(position).getAction());
        ArrayList<gameDetailsItem> get_item = new ArrayList<>();

        boolean refresh = false;

        // check version code
        PackageInfo packageInfo = null;

        // Both calls throw NameNotFoundException when the package is not installed. packageInfo
        // then stays null, which leads to action 0.
        try {
            PackageManager packageManager = getPackageManager();
            packageManager.getPackageUid(items.get(position).getPackage_name(), 0);
            packageInfo = getPackageManager().getPackageInfo(
                    items.get(position).getPackage_name(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();


        }

        if (packageInfo != null) {


            long version_code = 0;
            // getLongVersionCode exists from API 28; older devices read versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                version_code = packageInfo.getLongVersionCode();

            } else {
                version_code = packageInfo.versionCode;
            }


            // Example: an installed version code of 12 against an entry version of 10 gives action
            // 2, and an installed version of 9 gives action 1.
            if (version_code >= items.get(position).getVersion_code()) {


                // The replacement copies the entry's values through the constructor and sets only
                // the action code to 2.
                get_item.add(new gameDetailsItem(items.get(position).getDescription(),
                        items.get(position).getCategory_id(), items.get(position).getProgram_id(),
                        items.get(position).getIconPath(), items.get(position).getTitle(),
                        items.get(position).getLevel(), items.get(position).getApkPath(),
                        items.get(position).getCategory(), items.get(position).getPackage_name(),
                        items.get(position).getVersion_code(), 2));


            } else if (version_code < items.get(position).getVersion_code()) {


                Log.i("apps", "item added into not equal");
                get_item.add(new gameDetailsItem(items.get(position).getDescription(),
                        items.get(position).getCategory_id(), items.get(position).getProgram_id(),
                        items.get(position).getIconPath(), items.get(position).getTitle(),
                        items.get(position).getLevel(), items.get(position).getApkPath(),
                        items.get(position).getCategory(), items.get(position).getPackage_name(),
                        items.get(position).getVersion_code(), 1));

            }


        } else {
            get_item.add(new gameDetailsItem(items.get(position).getDescription(),
                    items.get(position).getCategory_id(), items.get(position).getProgram_id(),
                    items.get(position).getIconPath(), items.get(position).getTitle(),
                    items.get(position).getLevel(), items.get(position).getApkPath(),
                    items.get(position).getCategory(), items.get(position).getPackage_name(),
                    items.get(position).getVersion_code(), 0));

        }


        // Comparing with the old action leaves the list untouched when the install state has not
        // changed. For example, an entry already at 2 stays as is after an up-to-date app is
        // reopened.
        if (items.get(position).getAction() != get_item.get(0).getAction()) {
           items.set(position, get_item.get(0));
           Log.i("apps","after set get  position action "+items.get(position).getAction());
            refresh = true;
        }

        return refresh;
    }
}
