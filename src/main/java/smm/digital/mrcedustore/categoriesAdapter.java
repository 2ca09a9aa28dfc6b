package smm.digital.mrcedustore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of MainActivity's list: the title in lblCategoriesTitle and the update count in
 * numberCount, hidden at 0.
 */
public class categoriesAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<categoriesItem> items;

    public categoriesAdapter(Context context, ArrayList<categoriesItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false);
        }
        TextView lblCategoriesTitle = convertView.findViewById(R.id.lblCategoriesTitle);
        TextView numberCount = convertView.findViewById(R.id.numberCount);
        lblCategoriesTitle.setText(items.get(position).getTitle());
        numberCount.setText(String.valueOf(items.get(position).getCount()));
        numberCount.setVisibility(items.get(position).getCount() == 0 ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }
}
