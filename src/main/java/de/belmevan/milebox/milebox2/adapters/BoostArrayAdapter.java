/*
 * Binds a list of Boost items to boost_item rows in BoostExtraPointsActivity, reusing recycled
 * rows through a holder. Each row shows the boost's icon, title, description and points. Each row
 * also carries its Boost as a tag, so the single shared click listener can tell which item was
 * tapped.
 */
package de.belmevan.milebox.milebox2.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.activites.BoostExtraPointsActivity;
import de.belmevan.milebox.milebox2.models.Boost;

import java.util.List;

public class BoostArrayAdapter extends ArrayAdapter<Boost> {

    private BoostExtraPointsActivity mActivity;

    private View.OnClickListener onClickListener;

    public BoostArrayAdapter(BoostExtraPointsActivity pActivity, List<Boost> items, View.OnClickListener onClickListener) {
        // The text view id 0 goes unused, because getView is overridden and builds every row
        // itself.
        super(pActivity, R.layout.boost_item, 0, items);
        mActivity = pActivity;
        this.onClickListener = onClickListener;
    }

    @Override
    public View getView(final int position, View recycledView, ViewGroup parent) {
        View view;
        final ViewHolder holder;
        Boost item = getItem(position);
        if(recycledView == null){
            view = LayoutInflater.from(mActivity).inflate(R.layout.boost_item, null);
            holder = new ViewHolder();
            holder.logo = (ImageView) view.findViewById(R.id.boost_image_view);
            holder.title = (TextView) view.findViewById(R.id.boost_name);
            holder.description = (TextView) view.findViewById(R.id.boost_desc);
            holder.point = (TextView) view.findViewById(R.id.boost_points_text);
            holder.boot_layout = (RelativeLayout) view.findViewById(R.id.boost_main_layout);
            holder.layout = (RelativeLayout) view.findViewById(R.id.boost_layout);
            // The holder is stored on the inner boost_layout view rather than on the row root, so
            // the recycled branch must read it back from that same view.
            holder.layout.setTag(holder);
        } else {
            view = recycledView;
            holder = (ViewHolder) view.findViewById(R.id.boost_layout).getTag();
        }

        Picasso.with(mActivity).load(item.getIcon()).into(holder.logo);
        // A null title or description clears the recycled row's previous text.
        if(item.getTitle() != null){
            holder.title.setText(item.getTitle());
        } else {
            holder.title.setText("");
        }
        if(item.getDescription() != null){
            holder.description.setText(item.getDescription());
        } else {
            holder.description.setText("");
        }
        // For example, an item with 50 points shows "50 " followed by the points string.
        holder.point.setText(String.valueOf(item.getPoints())  + " " + mActivity.getString(R.string.points));

        mActivity.setFont(holder.title, "Montserrat-Bold");
        mActivity.setFont(holder.description, "Montserrat-Regular");
        mActivity.setFont(holder.point, "Montserrat-Regular");

        // The click listener receives this view, so it can read the Boost back through getTag.
        holder.boot_layout.setTag(item);
        holder.boot_layout.setOnClickListener(onClickListener);

        return view;
    }

    private class ViewHolder{
        public ImageView logo;
        public TextView title;
        public TextView description;
        public TextView point;
        public RelativeLayout boot_layout;
        public RelativeLayout layout;
    }
}
