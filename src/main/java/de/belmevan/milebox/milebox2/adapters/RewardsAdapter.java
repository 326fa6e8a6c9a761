/*
 * Lists reward products in a RecyclerView with an optional header view and load-more footer, both
 * supplied through the base adapter's customHeaderView and customLoadMoreView fields. When a
 * header is set, adapter positions are one higher than list indices, and getItemCount,
 * onBindViewHolder, getItem and addAll each apply that offset against mProductList. Only product
 * rows are filled: the image is sized from the screen width, and a tap opens
 * RewardsDetailsActivity with the product uid if the user is logged in. addAll appends to the
 * shared list and notifies only the inserted range.
 */
package de.belmevan.milebox.milebox2.adapters;

import android.content.Intent;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.squareup.picasso.Picasso;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.activites.BaseActivity;
import de.belmevan.milebox.milebox2.activites.RewardsDetailsActivity;
import de.belmevan.milebox.milebox2.constants.MBConstants;
import de.belmevan.milebox.milebox2.mgframework.utils.MGDateManager;
import de.belmevan.milebox.milebox2.models.Product;

import java.util.List;
import java.util.Locale;

public class RewardsAdapter extends UltimateViewAdapter<RecyclerView.ViewHolder> implements MBConstants {

    /**
     * Supplies display metrics, fonts, strings, the login check and navigation to the bound rows.
     */
    public BaseActivity mActivity;
    /**
     * Held by reference; addAll and insert add to this same list the caller passed in.
     */
    private List<Product> mProductList;
    /**
     * True until the first header holder is created; after that, onCreateViewHolder inflates only
     * the empty header layout.
     */
    private boolean isHeader = true;

    public RewardsAdapter(BaseActivity pActivity, List<Product> pProductList) {
        this.mActivity = pActivity;
        this.mProductList = pProductList;
    }

    /**
     * Example with 3 products, a header and a load-more view: getItemCount is 5, positions 1 to 3
     * bind products 0 to 2, while position 0 (header) and position 4 (load more) fail the check
     * and are left as they are.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder pHolder, int position) {
        // Only bind product rows, not the header or load-more positions
        if (position <= mProductList.size() && position < getItemCount() && ((customHeaderView != null ? position <= mProductList.size() : position < mProductList.size()) && (customHeaderView == null || position > 0))) {
            ViewHolder holder = (ViewHolder) pHolder;
            // Subtracts the header offset to turn the adapter position into a list index.
            final Product product = mProductList.get(customHeaderView != null ? position - 1 : position);
            Display display = mActivity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // The same sizing as the purchase rows: about 45% of the screen width, with the height
            // derived from it through the 1.13 ratio.
            int width = (int) (size.x / 2.2);
            int height = (int) (width / 1.13);
            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(width, height);
            holder.mProductImage.setLayoutParams(lParams);
            holder.mProductImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The special badge shows only when getSpecial is exactly 1.
            if(product.getSpecial()==1) {
                holder.mProductSpecialImage.setVisibility(View.VISIBLE);
            }
            else {
                holder.mProductSpecialImage.setVisibility(View.GONE);
            }
            // The row height matches the image height computed above, so the image fills the row
            // vertically.
            RelativeLayout.LayoutParams lParams1 = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, height);
            holder.mProductLayout.setLayoutParams(lParams1);
            mActivity.setFont(holder.mProductDateText, "Montserrat-UltraLight");
            if (product.getImage() != null) {
                Picasso.with(mActivity).load(product.getImage()).into(holder.mProductImage);
            }
            // Missing name, date or description fields are hidden with GONE rather than left
            // blank, so the remaining text closes up.
            if (product.getName() != null) {
                holder.mProductName.setVisibility(View.VISIBLE);
                holder.mProductName.setText(product.getName());
                mActivity.setFont(holder.mProductName, "Montserrat-Bold");
            }
            else {
                holder.mProductName.setVisibility(View.GONE);
            }
            if (product.getValid_until() != null) {
                holder.mProductDate.setVisibility(View.VISIBLE);
                holder.mProductDate.setText(MGDateManager.convertDaterFormatTo(product.getValid_until(), "yyyy-MM-dd HH:mm:ss", "dd.MM.yyyy", Locale.ENGLISH));
                mActivity.setFont(holder.mProductDate, "Montserrat-Bold");
            }
            else {
                holder.mProductDate.setVisibility(View.GONE);
            }
            if (product.getDescription() != null) {
                holder.mProductDesc.setVisibility(View.VISIBLE);
                holder.mProductDesc.setText(product.getDescription());
                mActivity.setFont(holder.mProductDesc, "Montserrat-Light");
            }
            else {
                holder.mProductDesc.setVisibility(View.GONE);
            }
            // Builds the price as the number, a space, then the localized points word, for example
            // 250 becomes "250 " followed by that string.
            String price = String.valueOf(product.getPrice()) + " " + mActivity.getString(R.string.points);
            holder.mProductPrice.setText(price);
            mActivity.setFont(holder.mProductPrice, "Montserrat-Light");
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When no user is logged in, the tap does nothing.
                    if (mActivity.isUserLoggedIn()) {
                        Intent intent = new Intent(mActivity, RewardsDetailsActivity.class);
                        intent.putExtra("bundle_product_id", product.getUid());
                        mActivity.startNewActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        return new UltimateRecyclerviewViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Every product row is inflated from rewards_item and wrapped in this file's ViewHolder,
        // which onBindViewHolder casts back.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rewards_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // Uses the adapter position as the stable id.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view;
        // Only the first header holder created gets the real list_header layout; any later call
        // returns an empty_header view.
        if (isHeader) {
            isHeader = false;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_header, parent, false);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        // One slot each for the header and the load-more view when present, plus one per product:
        // 10 products with both views give 12.
        return (customHeaderView != null ? 1 : 0) + (customLoadMoreView != null ? 1 : 0) + getAdapterItemCount();
    }

    @Override
    public int getAdapterItemCount() {
        return mProductList.size();
    }

    @Override
    public long generateHeaderId(int position) {
        // Rows are grouped by product price; past the end of the list, getItem returns null and
        // the id is -1.
        return getItem(position) != null ? getItem(position).getPrice() : -1;
    }

    /**
     * Takes the header offset into account, then returns null for positions past the last product
     * rather than throwing.
     */
    public Product getItem(int position) {
        if (customHeaderView != null) {
            position--;
        }
        return position < mProductList.size() ? mProductList.get(position) : null;
    }

    public void addAll(List<Product> pProductList) {
        mProductList.addAll(pProductList);
        // Notifies only the new range. With a header and 5 existing products, adding 3 makes the
        // list 8 long, so the range starts at 1 + 8 - 3 = 6 and covers 3 positions (6 to 8).
        notifyItemRangeInserted((customHeaderView != null ? 1 : 0) + mProductList.size() - pProductList.size(), pProductList.size());
    }

    public void insert(Product product, int position) {
        // Passes the backing list to the base adapter's insert helper.
        insert(mProductList, product, position);
    }

    /**
     * Caches the views of one rewards_item row; mView is the whole row and receives the click
     * listener.
     */
    public static class ViewHolder extends UltimateRecyclerviewViewHolder {

        public ImageView mProductImage;
        public ImageView mProductSpecialImage;
        public RelativeLayout mProductLayout;
        public TextView mProductName;
        public TextView mProductDateText;
        public TextView mProductDate;
        public TextView mProductDesc;
        public TextView mProductPrice;
        public View mView;

        public ViewHolder(View itemView) {
            super(itemView);
            mProductImage = (ImageView) itemView.findViewById(R.id.products_item_image);
            mProductSpecialImage = (ImageView) itemView.findViewById(R.id.products_item_special);
            mProductLayout = (RelativeLayout) itemView.findViewById(R.id.products_item_layout);
            mProductName = (TextView) itemView.findViewById(R.id.products_item_name);
            mProductDateText = (TextView) itemView.findViewById(R.id.products_item_date_text);
            mProductDate = (TextView) itemView.findViewById(R.id.products_item_date);
            mProductDesc = (TextView) itemView.findViewById(R.id.products_item_desc);
            mProductPrice = (TextView) itemView.findViewById(R.id.products_item_price);
            mView = itemView;
        }
    }
}
