/*
 * Static helpers that show styled MaterialDialog alerts on an activity and pass button presses to
 * listener interfaces. Each method builds a light-themed dialog with a centered title, a white
 * background and a shared content color. The methods differ only in title text, title color and
 * buttons. Nothing is shown when the activity is already finishing. The list variant inflates its
 * own rows and keeps the shown dialog in a static field, so a row's click handler can dismiss it
 * after reporting the chosen string.
 */
package de.belmevan.milebox.milebox2.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.activites.BaseActivity;
import de.belmevan.milebox.milebox2.listeners.IMBConfirmListener;
import de.belmevan.milebox.milebox2.listeners.IMBDialogItemListener;
import de.belmevan.milebox.milebox2.listeners.IMBOkListener;

import java.util.List;

public class MBAlertDialogManager {
    /**
     * Set only by showCustomListDialog and read by the row click handlers from createDialogView;
     * it holds the list dialog shown most recently, which any row click dismisses.
     */
    private static MaterialDialog mDialog;

    /**
     * Yes/No dialog with a blue title. pListener must be non-null, since either button calls it
     * directly. Closing the dialog without pressing a button calls neither method, because no
     * dismiss or cancel listener is set.
     */
    public static void showConfirmAlertDialog(final BaseActivity pActivity, String pTitle, String pContent, final IMBConfirmListener pListener){
        // When the activity is finishing no dialog is built, so pListener is never called in that
        // case; every method here uses the same guard.
        if (!pActivity.isFinishing())
            new MaterialDialog.Builder(pActivity)
                    .title(pTitle)
                    .content(pContent)
                    .positiveText(R.string.yes_button)
                    .negativeText(R.string.no_button)
                    .titleGravity(GravityEnum.CENTER)
                    .titleColorRes(android.R.color.holo_blue_dark)
                    .contentColorRes(R.color.dialog_content_text_color)
                    .backgroundColorRes(android.R.color.white)
                    .theme(Theme.LIGHT)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            pListener.onPositive();
                        }
                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            pListener.onNegative();
                        }
                    }).show();
    }

    /**
     * Network dialog
     * @param pActivity
     */
    public static void _showNoInternetDialog(final BaseActivity pActivity, final IMBOkListener pListener) {

        // Unlike the other listener-taking methods, pListener may be null here. Only the single OK
        // button calls it.
        if (!pActivity.isFinishing())
            new MaterialDialog.Builder(pActivity)
                    .title(pActivity.getString(R.string.warning_title))
                    .content(pActivity.getString(R.string.no_internet_connection))
                    .positiveText(R.string.ok_button)
                    .titleGravity(GravityEnum.CENTER)
                    .titleColorRes(android.R.color.holo_red_dark)
                    .contentColorRes(R.color.dialog_content_text_color)
                    .backgroundColorRes(android.R.color.white)
                    .negativeColorAttr(android.R.attr.textColorSecondaryInverse)
                    .theme(Theme.LIGHT)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // The null check lets callers show the no-connection notice without
                            // reacting to OK.
                            if (pListener != null)
                                pListener.onOk();
                        }
                    }).show();
    }

    /**
     * Error notice with a red title and only an OK button; no callback is attached, so nothing is
     * reported back to the caller.
     */
    public static void showErrorDialog(final BaseActivity pActivity, String message){
        if (!pActivity.isFinishing())
            new MaterialDialog.Builder(pActivity)
                    .title(pActivity.getString(R.string.error_title))
                    .content(message)
                    .positiveText(R.string.ok_button)
                    .titleGravity(GravityEnum.CENTER)
                    .titleColorRes(android.R.color.holo_red_dark)
                    .contentColorRes(R.color.dialog_content_text_color)
                    .backgroundColorRes(android.R.color.white)
                    .negativeColorAttr(android.R.attr.textColorSecondaryInverse)
                    .theme(Theme.LIGHT).show();
    }

    /**
     * pListener must not be null. onOk runs once: on the OK button, which drops the dismissal's
     * call, or else on dismissal.
     */
    public static void showErrorDialog(final BaseActivity pActivity, String message, final IMBOkListener pListener){
        if (!pActivity.isFinishing())
            new MaterialDialog.Builder(pActivity)
                    .title(pActivity.getString(R.string.error_title))
                    .content(message)
                    .positiveText(R.string.ok_button)
                    .titleGravity(GravityEnum.CENTER)
                    .titleColorRes(android.R.color.holo_red_dark)
                    .contentColorRes(R.color.dialog_content_text_color)
                    .backgroundColorRes(android.R.color.white)
                    .negativeColorAttr(android.R.attr.textColorSecondaryInverse)
                    .theme(Theme.LIGHT)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override public void onPositive(MaterialDialog dialog)
                        {
                            dialog.setOnDismissListener(null);
                            pListener.onOk();
                        }
                    })
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        // Covers every way the dialog can close other than OK, so a caller waiting
                        // on onOk still continues if OK is never pressed.
                        @Override public void onDismiss(DialogInterface dialog)
                        {
                            pListener.onOk();
                        }
                    }).show();
    }


    /**
     * Warning notice with a blue title and only OK; like the listener-less error dialog, it
     * reports nothing back.
     */
    public static void showWarningDialog(final BaseActivity pActivity, String message) {

        if (!pActivity.isFinishing())
            new MaterialDialog.Builder(pActivity)
                    .title(pActivity.getString(R.string.warning_title))
                    .content(message)
                    .positiveText(R.string.ok_button)
                    .titleGravity(GravityEnum.CENTER)
                    .titleColorRes(android.R.color.holo_blue_dark)
                    .contentColorRes(R.color.dialog_content_text_color)
                    .backgroundColorRes(android.R.color.white)
                    .negativeColorAttr(android.R.attr.textColorSecondaryInverse)
                    .theme(Theme.LIGHT).show();
    }

    /**
     * Returns the shown dialog so the caller can keep or dismiss it, or null when the activity is
     * finishing, so callers must check for null. pListener must be non-null and runs only when OK
     * is pressed.
     */
    public static  MaterialDialog showWarningDialog(final BaseActivity pActivity, String message, final IMBOkListener pListener) {

        return !pActivity.isFinishing() ? 
                new MaterialDialog.Builder(pActivity)
                .title(pActivity.getString(R.string.warning_title))
                .content(message)
                .positiveText(R.string.ok_button)
                .titleGravity(GravityEnum.CENTER)
                .titleColorRes(android.R.color.holo_blue_dark)
                .contentColorRes(R.color.dialog_content_text_color)
                .backgroundColorRes(android.R.color.white)
                .negativeColorAttr(android.R.attr.textColorSecondaryInverse)
                .theme(Theme.LIGHT)
                .callback(new MaterialDialog.ButtonCallback() {
                     @Override
                     public void onPositive(MaterialDialog dialog) {
                         pListener.onOk();
                     }
                 }).show() : null;
    }


    /**
     * Success notice with a green title. pListener must be non-null and runs only on OK, since no
     * dismiss listener is attached to this builder.
     */
    public static void showSuccessDialog(BaseActivity pActivity, String message, final IMBOkListener pListener){

        if (!pActivity.isFinishing())
            new MaterialDialog.Builder(pActivity)
                    .title(pActivity.getString(R.string.success_title))
                    .content(message)
                    .positiveText(R.string.ok_button)
                    .titleGravity(GravityEnum.CENTER)
                    .titleColorRes(android.R.color.holo_green_dark)
                    .contentColorRes(R.color.dialog_content_text_color)
                    .backgroundColorRes(android.R.color.white)
                    .negativeColorAttr(android.R.attr.textColorSecondaryInverse)
                    .theme(Theme.LIGHT)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override public void onPositive(MaterialDialog dialog)
                        {
                            dialog.setOnDismissListener(null);
                            pListener.onOk();
                        }
                    }).show();
    }

    /**
     *  Show custom dialog view
     * @param pActivity
     * @param pList
     * @param pTitle
     */
    public static void  showCustomListDialog(Activity pActivity, List<String> pList, String pTitle, IMBDialogItemListener listener){
        // The built view becomes the dialog's whole custom view, and the false argument leaves it
        // without a scroll wrapper. The view is built before mDialog is assigned; this works
        // because rows can only be clicked after show returns and the field is set.
        if (!pActivity.isFinishing())
            mDialog =  new MaterialDialog.Builder(pActivity)
                    .customView(createDialogView(pActivity, pList, pTitle, listener), false).show();
    }


    /**
     * Inflates the list layout, fills or hides the title, and appends one clickable row per string
     * in list order. Returns null when the activity is finishing. pList must be non-null; an empty
     * list gives a dialog with no rows.
     */
    private static View createDialogView(Activity pActivity, List<String> pList, String pTitle, final IMBDialogItemListener listener){
        View dialogView = null;
        if (!pActivity.isFinishing()) {
            LayoutInflater ltInflater = pActivity.getLayoutInflater();

            dialogView = ltInflater.inflate(R.layout.custom_dialog_view, null, false);

            // if pTitle is null : not use title
            if (pTitle != null) {
                ((TextView)dialogView.findViewById(R.id.custom_dialog_view_title_text_view)).setText(pTitle);
            } else {
                // A null title is hidden with GONE rather than left blank, so it takes no space
                // above the rows.
                dialogView.findViewById(R.id.custom_dialog_view_title_text_view).setVisibility(View.GONE);
            }


            for (int i = 0; i < pList.size(); i++) {
                // Captured for each iteration, so each row's click handler reports its own string.
                final String item = pList.get(i);

                View customViewItem = ltInflater.inflate(R.layout.custom_dialog_view_item, null, false);

                // Marks the last row only when the list has at least five items. With five items
                // the last index is 4, which passes i > 3; with four items the last index 3 fails
                // it. That row gets red text and its separator line is made invisible, which keeps
                // its space.
                if (i == pList.size() - 1 && i > 3) {
                    ((TextView)customViewItem.findViewById(R.id.custom_dialog_view_item_text_view)).setTextColor(Color.RED);
                    customViewItem.findViewById(R.id.custom_dialog_line).setVisibility(View.INVISIBLE);
                }
                // set text item
                ((TextView)customViewItem.findViewById(R.id.custom_dialog_view_item_text_view)).setText(item);
                customViewItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // listener must be non-null. It is called before dismiss, so it runs while
                        // the dialog is still showing.
                        listener.onClick(item);
                        // Dismisses the dialog held in the shared static field, that is, the one
                        // shown last by showCustomListDialog.
                        mDialog.dismiss();
                    }
                });

                ((LinearLayout)dialogView.findViewById(R.id.custom_dialog_view_linear_layout)).addView(customViewItem);
            }
        }
        return dialogView;
    }
}
