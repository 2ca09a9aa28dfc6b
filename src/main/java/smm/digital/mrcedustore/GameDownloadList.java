/*
 * Shows the rows of one tab. From the item list in its arguments it keeps the rows that match the
 * given category and program ids, records each row's index in the full list, and binds both to an
 * adapter on the list view. On each resume it hands its refresh listener to the hosting GameList,
 * which calls it after a details screen returns. A true flag rebuilds the filtered rows and sets a
 * new adapter, and a false flag only logs. The host activity must be a GameList, because onResume
 * casts to it.
 */
package smm.digital.mrcedustore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import smm.digital.mrcedustore.model.gameDetailsItem;

public class GameDownloadList extends Fragment {

    static final int REQUEST_CODE_GAME_DETAILS = 1004;
    private gameDetailAdapter adapter;
    Context context;
    private ArrayList<gameDetailsItem> gameDetailItems;
    String game_type;
    private ArrayList<gameDetailsItem> items;
    private ListView list;
    int program_id;
    View root;

    ArrayList<gameDetailsItem> item = new ArrayList<>();

    /**
     * Holds the index in the full items list of each shown row, in row order. Every generateItems
     * call clears and refills it, so the adapter always gets the current mapping.
     */
    List<Integer> positionList = new ArrayList<>();
    int selectedPosition = -1;

    private int category_id = 0;
    private ListenerRefresh listenerRefresh;           //handed to GameList each time this page is resumed
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_game_download_list, container, false);
        context = getContext();

        // Each page gets these values from GameList.fragmentGame. getInt leaves program_id and
        // category_id at 0 when a key is absent.
        Bundle bundle = getArguments();

        if (bundle != null) {
            program_id= bundle.getInt("program_id");
            game_type = bundle.getString("game_type");
            items = (ArrayList<gameDetailsItem>) bundle.getSerializable("items");
            category_id = bundle.getInt("category_id");
        }



        list = root.findViewById(R.id.list);
        gameDetailItems  = generateItems();
        adapter = new gameDetailAdapter(context, gameDetailItems, positionList);
        list.setAdapter(adapter);
        listenerRefresh = new ListenerRefresh() {
            @Override
            public void getRefresh(boolean refresh, ArrayList<gameDetailsItem> items){

                if (refresh){
                    Log.i("apps","refresh after is true ");
                    // The old row list is emptied and then replaced. generateItems also rebuilds
                    // positionList, and a new adapter is set so the view shows the rebuilt rows.
                    gameDetailItems.clear();
                    gameDetailItems = generateItems();
                    Log.i("apps","get size details "+ gameDetailItems.size() +"  items size "+items.size());
                    adapter = new gameDetailAdapter(context, gameDetailItems, positionList);

                    list.setAdapter(adapter);

                }else{
                    Log.i("apps","refresh after is not true ");

                }

            }
        };
        return root;
    }


    /**
     * Reads the items field from the arguments, so arguments must be set first. Keeps list order.
     * Example: program ids [1, 2, 1] in one category with program_id 1 give rows 0 and 2 and
     * set positionList to 0 and 2.
     */
    private ArrayList<gameDetailsItem> generateItems() {
        ArrayList<gameDetailsItem> item = new ArrayList<>();
        positionList.clear();
        for (int x = 0;x<items.size();x++) {

            Log.i("apps","check items size at game DownloadList "+ items.size());

            if (items.get(x).getCategory_id() == category_id && items.get(x).getProgram_id() == program_id) {
                item.add(items.get(x));
                positionList.add(x);
            }

        }

        return item;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only logs the code. The install-state refresh for this request is done in GameList's
        // onActivityResult, which then calls the listener.
        if (requestCode == REQUEST_CODE_GAME_DETAILS){
            Log.i("Return",String.valueOf(requestCode));
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        ((GameList) getActivity()).setRefresh(listenerRefresh);
    }
}
