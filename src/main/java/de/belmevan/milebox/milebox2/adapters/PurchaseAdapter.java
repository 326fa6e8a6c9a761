/*
 * Shows the user's purchase history as swipeable RecyclerView rows, each of which can be pulled
 * open from the right to reveal a "mark as redeemed" panel. onCreateViewHolder inflates
 * history_item and sets up the swipe, and onBindViewHolder fills a row from mHistoryList, sizes
 * the image from the screen width and wires taps to the details screen or to makeRedeemed.
 * makeRedeemed sends a PUT to the redeem endpoint. On success it changes the same list (redeemed
 * flag, sort order, first_redeemed banner) and then calls notifyDataSetChanged so every row is
 * rebound.
 */
package de.belmevan.milebox.milebox2.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.SwipeableUltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.swipe.SwipeLayout;
import com.squareup.picasso.Picasso;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.Utils.GoogleAnalyticsTracker;
import de.belmevan.milebox.milebox2.Utils.Utils;
import de.belmevan.milebox.milebox2.activites.BaseActivity;
import de.belmevan.milebox.milebox2.activites.MyPurchaseDetailsActivity;
import de.belmevan.milebox.milebox2.api_client.MBNetworking;
import de.belmevan.milebox.milebox2.constants.MBConstants;
import de.belmevan.milebox.milebox2.dialogs.MBAlertDialogManager;
import de.belmevan.milebox.milebox2.listeners.IMBListener;
import de.belmevan.milebox.milebox2.mgframework.detector.MGConnectionDetector;
import de.belmevan.milebox.milebox2.mgframework.utils.MGDateManager;
import de.belmevan.milebox.milebox2.models.History;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Adapter positions map straight to list indices: onBindViewHolder reads
 * mHistoryList.get(position) with no header offset.
 */
public class PurchaseAdapter extends SwipeableUltimateViewAdapter implements MBConstants {

    /**
     * Used for screen metrics, fonts, strings, progress dialogs and starting activities, so it
     * must stay valid while rows are bound or a redeem request is pending.
     */
    public BaseActivity mActivity;
    /**
     * Held by reference as passed to the constructor; makeRedeemed sorts it and changes its
     * elements in place, so the caller sees those changes too.
     */
    private List<History> mHistoryList;

    /**
     * Caches the views of one history_item row so binding does not repeat the findViewById
     * lookups.
     */
    public static class ViewHolder extends UltimateRecyclerviewViewHolder {

        public ImageView mProductImage;
        public TextView mProductName;
        public TextView mProductDate;
        public TextView mProductDesc;
        public TextView mProductCode;
        public TextView mProductCodeText;
        public TextView mRedeemed;
        public TextView mMarkAsRedeemed;
        public View mView;
        public View mRedeemedLayout;
        public View mRightLayout;
        /**
         * Used at bind time to close the row after a tap and to turn right swipes on or off.
         */
        public SwipeLayout mSwipeLayout;
        public LinearLayout mLinear;
        public LinearLayout mProductLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            mProductImage = (ImageView) itemView.findViewById(R.id.history_item_image);
            mProductLayout = (LinearLayout) itemView.findViewById(R.id.history_item_layout);
            mProductName = (TextView) itemView.findViewById(R.id.history_item_name);
            mProductDate = (TextView) itemView.findViewById(R.id.history_item_date);
            mProductDesc = (TextView) itemView.findViewById(R.id.history_item_desc);
            mProductCode = (TextView) itemView.findViewById(R.id.history_item_code);
            mProductCodeText = (TextView) itemView.findViewById(R.id.history_item_code_text);
            mRedeemed = (TextView) itemView.findViewById(R.id.history_item_already_redeemed);
            mMarkAsRedeemed = (TextView) itemView.findViewById(R.id.mark_as_redeemed_text);
            mView = itemView;
            mRedeemedLayout = itemView.findViewById(R.id.history_item_redeemed_layout);
            mRightLayout = itemView.findViewById(R.id.mark_as_redeemed_layout);
            mSwipeLayout = (SwipeLayout) itemView.findViewById(R.id.recyclerview_swipe);
            mLinear = (LinearLayout) itemView.findViewById(R.id.history_item_click_layout);

        }
    }

    public PurchaseAdapter(BaseActivity pActivity, List<History> pHistoryList) {
        this.mActivity = pActivity;
        this.mHistoryList = pHistoryList;
    }

    @Override
    public UltimateRecyclerviewViewHolder getViewHolder(View view) {
        return new UltimateRecyclerviewViewHolder(view);
    }

    @Override
    public UltimateRecyclerviewViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.history_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        // swipeLayout is the field inherited from UltimateRecyclerviewViewHolder, not this class's
        // mSwipeLayout; with the Right drag edge and PullOut mode, the hidden panel slides in from
        // the right beside the row.
        SwipeLayout swipeLayout = vh.swipeLayout;
        swipeLayout.setDragEdge(SwipeLayout.DragEdge.Right);
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        return vh;
    }

    @Override
    public int getAdapterItemCount() {
        // One row per history entry, with no extra header or footer rows counted.
        return mHistoryList.size();
    }

    @Override
    public long generateHeaderId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public void onBindViewHolder(final UltimateRecyclerviewViewHolder pHolder, int position) {
        // The base class binds first; then the cast to ViewHolder relies on rows being created by
        // onCreateViewHolder.
        super.onBindViewHolder(pHolder, position);
        final ViewHolder holder = (ViewHolder) pHolder;
        final History history = mHistoryList.get(position);
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The image takes a fixed share of the screen width. For a 1080 px wide display, width =
        // (int)(1080 / 2.2) = 490 and height = (int)(490 / 1.13) = 433.
        int width = (int) (size.x / 2.2);
        int height = (int) (width / 1.13);
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(width, height);
        holder.mProductImage.setLayoutParams(lParams);
        holder.mProductImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Picasso.with(mActivity).load(history.getProduct_image()).into(holder.mProductImage);
        // Every field has an else branch that clears it, because holders are recycled and would
        // otherwise keep the text of an earlier row.
        if (history.getProduct_name() != null) {
            holder.mProductName.setText(history.getProduct_name());
            mActivity.setFont(holder.mProductName, "Montserrat-Bold");
        } else {
            holder.mProductName.setText("");
        }
        if (history.getProduct_description() != null) {
            holder.mProductDesc.setText(Html.fromHtml(history.getProduct_description()));
            mActivity.setFont(holder.mProductDesc, "Montserrat-Light");
        } else {
            holder.mProductDesc.setText("");
        }
        if (history.getPurchased_at() != null) {
            // Converts the server timestamp pattern yyyy-MM-dd HH:mm:ss to a day.month.year
            // display form.
            holder.mProductDate.setText(MGDateManager.convertDaterFormatTo(history.getPurchased_at(), "yyyy-MM-dd HH:mm:ss", "dd.MM.yyyy", Locale.ENGLISH));
            mActivity.setFont(holder.mProductDate, "Montserrat-Bold");
        } else {
            holder.mProductDate.setText("");
        }
        // The code label is shown only for a non-empty code; INVISIBLE hides the label but keeps
        // its space, so the row layout does not shift.
        if(history.getCode()!=null && history.getCode().length()!=0) {
            holder.mProductCodeText.setText(history.getCode());
            holder.mProductCode.setVisibility(View.VISIBLE);
        }
        else {
            holder.mProductCodeText.setText("");
            holder.mProductCode.setVisibility(View.INVISIBLE);
        }
        // Fonts and fixed labels are applied on every bind, whichever branch ran above.
        mActivity.setFont(holder.mProductCodeText, "Montserrat-SemiBold");
        mActivity.setTextAndFont(holder.mProductCode, mActivity.getString(R.string.code), "Montserrat-SemiBold");
        mActivity.setTextAndFont(holder.mMarkAsRedeemed, mActivity.getString(R.string.mark_as_redeemed), "Montserrat-SemiBold");
        // The listener is replaced on each bind so it captures this row's history. It closes the
        // swipe panel before starting the request.
        holder.mRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.mSwipeLayout.close();
                makeRedeemed(history);
            }
        });
        // When first_redeemed is 1, an underlined "already redeemed" banner is shown and the
        // product layout grows by the history_item_redeemed_height dimension on top of the image
        // height. makeRedeemed sets this flag only on the item redeemed last.
        if (history.getFirst_redeemed() == 1) {
            holder.mRedeemedLayout.setVisibility(View.VISIBLE);
            SpannableString content = new SpannableString(mActivity.getString(R.string.already_redeemed));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            holder.mRedeemed.setText(content);
            mActivity.setFont(holder.mRedeemed, "Montserrat-SemiBold");
            LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height + (int) (mActivity.getResources().getDimension(R.dimen.history_item_redeemed_height)));
            holder.mProductLayout.setLayoutParams(lParams1);
        } else {
            holder.mRedeemedLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            holder.mProductLayout.setLayoutParams(lParams2);
        }
        // Items already redeemed cannot be swiped open again, so the redeem panel is reachable
        // only for items not yet redeemed.
        if (history.getRedeemed() == 1) {
            holder.mSwipeLayout.setRightSwipeEnabled(false);
        } else {
            holder.mSwipeLayout.setRightSwipeEnabled(true);
        }
        holder.mLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHistoryDetails(history);
            }
        });
    }

    /**
     * Opens the purchase details screen and passes the whole History object under the
     * "bundle_history" key.
     */
    private void openHistoryDetails(History history) {
        Intent intent = new Intent(mActivity, MyPurchaseDetailsActivity.class);
        intent.putExtra("bundle_history", history);
        mActivity.startNewActivity(intent);
    }

    /**
     * Without a connection, only a no-internet dialog is shown and no request is sent. Otherwise a
     * progress dialog stays up until one of the two callbacks hides it.
     */
    private void makeRedeemed(final History pHistory) {
        if (MGConnectionDetector.isConnectingToInternet(mActivity)) {
            mActivity.showProgressDialog(mActivity);
            MBNetworking.makePutRequest(Utils.getRequestUrl("purchase/" + pHistory.getUid() + "/redeem"), new IMBListener() {
                @Override
                public void onComplete(int statusCode, JSONObject response) {
                    mActivity.hideProgressDialog(mActivity);
                    pHistory.setRedeemed(1);
                    // The comparator orders by redeemed, lowest first, so entries not yet redeemed
                    // (0) come before redeemed ones (1). Collections.sort is stable, so each group
                    // keeps its earlier order.
                    Collections.sort(mHistoryList, new RedeemedComparator());
                    // The flag is cleared on every entry before being set on this one, so only the
                    // item just redeemed shows the banner.
                    for (History history : mHistoryList) {
                        history.setFirst_redeemed(0);
                    }
                    pHistory.setFirst_redeemed(1);
                    // A full refresh is needed because the sort may have moved rows to new
                    // positions.
                    notifyDataSetChanged();
                    // The analytics event is sent only when both the uid and the product name are
                    // present.
                    if (pHistory.getUid() != null && pHistory.getProduct_name() != null) {
                        GoogleAnalyticsTracker.getInstance().rewardsDetails(pHistory.getUid(), pHistory.getProduct_name());
                    }
                }

                @Override
                public void onFailure(int statusCode, JSONObject errorMessage) {
                    mActivity.hideProgressDialog(mActivity);
                    // The server's error JSON is passed through for display; the list and the
                    // item's flags stay unchanged.
                    mActivity.showErrorMessage(errorMessage);
                }
            });
        } else {
            MBAlertDialogManager._showNoInternetDialog(mActivity, null);
        }
    }

    /**
     * Ascending by getRedeemed: for example, lhs 0 and rhs 1 gives -1, and equal values give 0.
     */
    public class RedeemedComparator implements Comparator<History> {
        @Override
        public int compare(History lhs, History rhs) {
            return lhs.getRedeemed() > rhs.getRedeemed() ? 1 : (lhs.getRedeemed() == rhs.getRedeemed() ? 0 : -1);
        }
    }

    /**
     * Passes the backing list to the base adapter's insert helper, so the item is placed at that
     * list index.
     */
    public void insert(History history, int position) {
        insert(mHistoryList, history, position);
    }
}
