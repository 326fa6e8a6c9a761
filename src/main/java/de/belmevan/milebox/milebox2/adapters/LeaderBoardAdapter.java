/*
 * Feeds the leaderboard rows of an UltimateRecyclerView from a list of Profile entries.
 * onCreateViewHolder inflates a row and caches its views in the inner ViewHolder. onBindViewHolder
 * fills in rank, name and avatar, shades the first three rows differently, and calls
 * setupSecurityIndex to show the security index as a percent with one of four level icons. The
 * isMonthly flag is fixed at construction and chooses whether the monthly or the overall index is
 * shown. The header methods inflate the same row layout but bind nothing.
 */
package de.belmevan.milebox.milebox2.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.squareup.picasso.Picasso;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.activites.BaseActivity;
import de.belmevan.milebox.milebox2.mgframework.widget.CircularImageView;
import de.belmevan.milebox.milebox2.models.Profile;

import java.util.List;

/**
 * Адаптер для RecyclerView лидирующей доски
 */
public class LeaderBoardAdapter extends UltimateViewAdapter<RecyclerView.ViewHolder> {

    private List<Profile> mProfilesList;
    private BaseActivity mBaseActivity;
    private boolean isMonthly;

    public LeaderBoardAdapter(BaseActivity pBaseActivity, List<Profile> pProfilesList , boolean isMonthly) {
        mProfilesList = pProfilesList;
        mBaseActivity = pBaseActivity;
        this.isMonthly = isMonthly;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder pHolder, final int position) {

        // The cast needs a holder made by onCreateViewHolder, since only that type carries the
        // cached views.
        ViewHolder holder = (ViewHolder) pHolder;

        mBaseActivity.setFont(holder.paginationTextView, "Montserrat-Bold");
        mBaseActivity.setFont(holder.nameTextView, "Montserrat-Bold");
        mBaseActivity.setFont(holder.securityIndexValueTextView, "Montserrat-Bold");

        // The rank comes from the profile's own position field, not from the adapter position. For
        // example, a position of 3 shows "3.".
        holder.paginationTextView.setText(mProfilesList.get(position).getPosition() + ".");
        holder.nameTextView.setText(mProfilesList.get(position).getProfile().getName());

        // All old background and image state is cleared first, so a recycled row does not keep the
        // previous player's avatar.
        holder.userImageView.setBackground(null);
        holder.userImageView.setBackgroundResource(0);
        holder.userImageView.setImageDrawable(null);
        holder.userImageView.setImageBitmap(null);
        if(!TextUtils.isEmpty(mProfilesList.get(position).getProfile().getImage())){
            Picasso.with(mBaseActivity).load(mProfilesList.get(position).getProfile().getImage())
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .into(holder.userImageView);
        } else {
            // Cancelling any pending load for this view stops an earlier row's image from arriving
            // after the default avatar is set.
            Picasso.with(mBaseActivity).cancelRequest(holder.userImageView);
            holder.userImageView.setBackgroundResource(R.drawable.default_avatar);
        }

        // Adapter positions 0 to 2 get a white background, and every later row gets
        // white_transparent.
        if(position == 0 || position == 1 || position == 2){
            holder.layout.setBackgroundColor(mBaseActivity.getResources().getColor(R.color.white));
        } else {
            holder.layout.setBackgroundColor(mBaseActivity.getResources().getColor(R.color.white_transparent));
        }

        setupSecurityIndex(holder, position);
    }

    @Override
    public int getAdapterItemCount() {
        // This method and getItemCount both return the same list size.
        return mProfilesList.size();
    }

    @Override
    public int getItemCount() {
        return mProfilesList.size();
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        return new UltimateRecyclerviewViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.leaders_board_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public long generateHeaderId(int i) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        // Header views reuse the row layout and are left empty, because onBindHeaderViewHolder
        // does nothing.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.leaders_board_item, viewGroup, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

    }

    class ViewHolder extends UltimateRecyclerviewViewHolder {
        TextView paginationTextView;
        TextView nameTextView;
        TextView securityIndexValueTextView;
        CircularImageView userImageView;
        ImageView securityIndexImageView;
        LinearLayout layout;

        public ViewHolder(View itemView) {
            super(itemView);

            paginationTextView = (TextView) itemView.findViewById(R.id.leaders_board_item_pagination_text_view);
            nameTextView = (TextView) itemView.findViewById(R.id.leaders_board_item_name_text_view);
            securityIndexValueTextView = (TextView) itemView.findViewById(R.id.leaders_board_item_security_index_value_text_view);
            userImageView = (CircularImageView) itemView.findViewById(R.id.leaders_board_item_user_image_view);
            securityIndexImageView = (ImageView) itemView.findViewById(R.id.leaders_board_item_security_index_image_view);
            layout = (LinearLayout) itemView.findViewById(R.id.leaders_board_item_layout);
        }
    }

    /**
     * Turns the stored fraction into a percent and picks the icon from the unrounded value. For
     * example, 0.746 gives 74.6, which is shown as "75" plus the percent string. It still falls in
     * the 50 to 75 bucket, so it gets security_index_3.
     */
    private void setupSecurityIndex(ViewHolder holder, int pPosition){
        double securityIndexPercent;
        if(isMonthly){
            securityIndexPercent = mProfilesList.get(pPosition).getProfile().getMonthly_security_index()*100;
        } else {
            securityIndexPercent = mProfilesList.get(pPosition).getProfile().getSecurity_index()*100;
        }

        // %.0f rounds the percent to a whole number for display only.
        String tempString = String.format("%.0f", securityIndexPercent) + mBaseActivity.getString(R.string.percent);
        holder.securityIndexValueTextView.setText(tempString);
        // Each bucket includes its lower bound and excludes its upper one, except the last, which
        // includes 100. A value below 0 or above 100 matches no branch, so the icon keeps whatever
        // it showed before.
        if(securityIndexPercent >= 0 && securityIndexPercent < 25){
            holder.securityIndexImageView.setImageResource(R.drawable.security_index_1);
        } else if(securityIndexPercent >= 25 && securityIndexPercent < 50){
            holder.securityIndexImageView.setImageResource(R.drawable.security_index_2);
        } else if(securityIndexPercent >= 50 && securityIndexPercent < 75){
            holder.securityIndexImageView.setImageResource(R.drawable.security_index_3);
        } else if(securityIndexPercent >= 75 && securityIndexPercent <= 100){
            holder.securityIndexImageView.setImageResource(R.drawable.security_index_4);
        }
    }
}
