package smm.digital.mrcedustore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import smm.digital.mrcedustore.libs.imageloader.ImageLoader;
import smm.digital.mrcedustore.model.gameDetailsItem;

/**
 * Rows of one programme tab: icon, title, level and action (0 GET, 1 UPDATE, 2 INSTALLED). A tap
 * opens GameDetails for the row, with positionList giving the row's index in GameList's items.
 */
public class gameDetailAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<gameDetailsItem> items;
    private List<Integer> positionList;
    private ImageLoader imageLoader;

    public gameDetailAdapter(Context context, ArrayList<gameDetailsItem> items, List<Integer> positionList) {
        this.context = context;
        this.items = items;
        this.positionList = positionList;
        imageLoader = new ImageLoader(context);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_game, parent, false);
        }
        gameDetailsItem item = items.get(position);
        imageLoader.DisplayImage(item.getIconPath(), (ImageView) convertView.findViewById(R.id.ivIcon));
        ((TextView) convertView.findViewById(R.id.lblApkTitle)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.lblApkLevel)).setText(item.getLevel());
        TextView btnDownload = convertView.findViewById(R.id.btnDownload);
        if (item.getAction() == 1) {
            btnDownload.setText("UPDATE");
            btnDownload.setTextColor(Color.WHITE);
            btnDownload.setBackgroundResource(R.drawable.border_update);
        } else if (item.getAction() == 2) {
            btnDownload.setText("INSTALLED");
            btnDownload.setTextColor(Color.WHITE);
            btnDownload.setBackgroundResource(R.drawable.border_after_get);
        } else {
            btnDownload.setText("GET");
            btnDownload.setTextColor(Color.parseColor("#0079FD"));
            btnDownload.setBackgroundResource(R.drawable.border_get);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GameDetails.class);
                intent.putExtra("item", items);
                intent.putExtra("position", position);
                intent.putExtra("position_list", positionList.get(position));
                ((Activity) context).startActivityForResult(intent, GameDownloadList.REQUEST_CODE_GAME_DETAILS);
            }
        });
        return convertView;
    }
}
