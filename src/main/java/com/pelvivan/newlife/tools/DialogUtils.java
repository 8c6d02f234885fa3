/*
 * Static helpers that build Android dialogs from inflated layouts: a full-width bottom sheet for
 * any view, a two-option picker, a wheel picker, a message box, a payment chooser and an update
 * prompt. Each one sizes and places its window by editing the LayoutParams and writing them back.
 * Results return through ResultCallback.onResult as a string or an integer code. Only the wheel
 * and payment dialogs are kept in the static currentDialog, so dismissDialog and the next such
 * call can close them. Message and update dialogs live only in locals.
 */
package com.pelvivan.newlife.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvivan.newlife.R;
import com.pelvivan.newlife.api.ResultCallback;
import com.pelvivan.newlife.download.DownActivity;
import com.pelvivan.newlife.model.UpdateInfo;
import com.pelvivan.newlife.weight.WheelView;

import java.util.List;

public class DialogUtils {
    /**
     * Holds the newest wheel or payment dialog, one at a time. Each new one replaces the last.
     */
    private static Dialog currentDialog; // 正在显示的弹出Dialog

    /**
     * Shows v as a full-width dialog at the screen bottom with a slide animation, and returns it.
     * v must contain a TextView with id cancel, which is wired to dismiss. That lookup happens
     * after show(), so without it a NullPointerException is thrown while the dialog is already on
     * screen.
     */
    public static Dialog showViewDialog(Activity activity, View v) {
        final Dialog dialog = new Dialog(activity, R.style.dialogStyle);
        dialog.setContentView(v);
        Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        // Width is set on the attributes object and takes effect only through setAttributes below.
        params.width = DisplayUtils.getScreenWidth(activity);
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL); // 底部，水平居中
        window.setWindowAnimations(R.style.PopuAnimationDown);
        window.setAttributes(params);
        dialog.show();
        ((TextView) v.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Two-option bottom picker: the first option reports "1", the second "2", and either one
     * closes the dialog. Cancel closes it without a callback. Any exception while building is
     * logged and swallowed, so the caller gets no sign that nothing was shown.
     */
    public static void showSexDialog(Activity mActivity,
            final ResultCallback callback) {
        try {

            final Dialog dialog = new Dialog(mActivity, R.style.dialogStyle);
            View v = View.inflate(mActivity, R.layout.sex_layout, null);
            TextView nan = (TextView) v.findViewById(R.id.sex_layout_nan);
            TextView nv = (TextView) v.findViewById(R.id.sex_layout_nv);
            TextView cancel = (TextView) v.findViewById(R.id.sex_layout_cancel);
            nan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null callback is allowed. The dialog still closes.
                    if (callback != null)
                        callback.onResult("1");
                    dialog.dismiss();

                }
            });
            nv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null)
                        callback.onResult("2");
                    dialog.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(v);
            Window window = dialog.getWindow();
            android.view.WindowManager.LayoutParams params = window.getAttributes();
            params.width = DisplayUtils.getScreenWidth(mActivity);
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL); // 底部，水平居中
            window.setWindowAnimations(R.style.PopuAnimationDown);
            window.setAttributes(params);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("log=", e.toString());
        }
    }

    /**
     * Centered wheel picker titled title over items. The sure button reports the last item the
     * wheel selected. The dialog is not cancelable, so only the two buttons close it.
     */
    public static void showWheelDialog(Activity activity, String title,
            List<String> items, ResultCallback callback) {
        if (activity.isFinishing()) {
            return;
        }
        Log.e("11", "111111");
        // A one-slot array lets the anonymous listener below change the chosen value, because
        // captured locals must be effectively final.
        final String[] chooseItems = new String[1];
        // Closes any wheel or payment dialog still up before currentDialog is replaced.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        View contentView = View.inflate(activity, R.layout.select_dia_layout,
                null);
        currentDialog = new Dialog(activity, R.style.dialogStyle);
        final TextView titleTv = (TextView) contentView.findViewById(R.id.select_dia_title);
        final WheelView wheelView = (WheelView) contentView.findViewById(R.id.select_dia_whellview);
        final TextView cancelBtn = (TextView) contentView.findViewById(R.id.select_dia_cancel);
        final TextView sureBtn = (TextView) contentView.findViewById(R.id.select_dia_sure);
        titleTv.setText(title);
        wheelView.setOffset(1);
        wheelView.setItems(items);
        // Seeds the result so that confirming without scrolling reports items.get(0). An empty
        // list throws here, before anything is shown.
        chooseItems[0] = items.get(0);
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

            @Override
            public void onItemSelected(int position, String item) {
                chooseItems[0] = item;

            }
        });
        currentDialog.setCancelable(false);
        currentDialog.setContentView(contentView);
        // Replaces the window's default background with the transparent_blank drawable.
        currentDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent_blank);
        currentDialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
        android.view.WindowManager.LayoutParams params = currentDialog.getWindow().getAttributes();
        // Multiplying first keeps integer division from giving zero. On a 1080 px screen, 1080 * 5
        // = 5400 and 5400 / 7 = 771 px, whereas 5 / 7 alone is 0.
        params.width = AppUtils.getScreenWidth() * 5 / 7;
        currentDialog.getWindow().setAttributes(params);
        try {
            // Looks up the platform title divider by name and makes it transparent. If no such
            // view is found, the null result raises a NullPointerException, which is caught, and
            // the dialog shows unchanged.
            int dividerID = currentDialog.getContext().getResources()
                    .getIdentifier("android:id/titleDivider", null, null);
            View divider = currentDialog.findViewById(dividerID);
            divider.setBackgroundResource(android.R.color.transparent);
        } catch (NullPointerException e) {
        }
        currentDialog.show();
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDialog.dismiss();
            }
        });
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.onResult(chooseItems[0]);
                currentDialog.dismiss();
            }
        });
    }

    /**
     * Centered message box. An empty title, content, up or down hides the matching view, and an
     * empty up or down also hides the separator between the buttons. The down button reports 0 and
     * the up button 1, then closes. All four strings must be non-null because each is tested with
     * equals. isCenter picks centered or left-aligned content.
     */
    public static void showMessageDialog(Activity activity, String title,
                                         String content, String up, String down, boolean isCancelable,
                                         boolean isCenter, final ResultCallback callback) {
        if (activity.isFinishing()) {
            return;
        }
        // Closes a tracked wheel or payment dialog. The new dialog is kept only in dia, so
        // dismissDialog cannot reach it later.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        View dialog = View.inflate(activity, R.layout.dialog_layout, null);

        final Dialog dia = new Dialog(activity);
        Button dialog_layout_btn = (Button) dialog.findViewById(R.id.dialog_layout_btn);
        Button dialog_layout_btn_cancel = (Button) dialog.findViewById(R.id.dialog_layout_btn_cancel);
        TextView dialog_layout_tv_title = (TextView) dialog.findViewById(R.id.dialog_layout_tv_title);
        TextView dialog_layout_tv_content = (TextView) dialog.findViewById(R.id.dialog_layout_tv_content);
        View dialog_layout_view = dialog.findViewById(R.id.dialog_layout_view);

        if (title.equals("")) {
            dialog_layout_tv_title.setVisibility(View.GONE);
        }
        if (isCenter) {
            dialog_layout_tv_content.setGravity(Gravity.CENTER);
        } else {
            dialog_layout_tv_content.setGravity(Gravity.LEFT);
        }
        // A '|' marks a line break. It is escaped because replaceAll takes a regex, so "a|b"
        // becomes "a", a newline, then "b".
        if (content.indexOf("|") != -1) {
            content = content.replaceAll("\\|", "\n");
        }
        if (content.equals("")) {
            dialog_layout_tv_content.setVisibility(View.GONE);
        }
        if (up.equals("")) {
            dialog_layout_btn.setVisibility(View.GONE);
            dialog_layout_view.setVisibility(View.GONE);
        }
        if (down.equals("")) {
            dialog_layout_btn_cancel.setVisibility(View.GONE);
            dialog_layout_view.setVisibility(View.GONE);
        }
        if (isCancelable) {
            dia.setCancelable(true);
        } else {
            dia.setCancelable(false);
        }
        dialog_layout_btn.setText(up);
        dialog_layout_btn_cancel.setText(down);
        dialog_layout_tv_title.setText(title);
        dialog_layout_tv_content.setText(content);
        dia.setContentView(dialog);
        dia.getWindow().setBackgroundDrawableResource(R.drawable.transparent_blank);
        dia.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
        android.view.WindowManager.LayoutParams params = dia.getWindow().getAttributes();
        // Computed in double and then truncated: 1080 * 5.5 / 7 = 848.57, which gives 848 px.
        params.width = (int) (AppUtils.getScreenWidth() * 5.5 / 7);
        dia.getWindow().setAttributes(params);
        try {
            int dividerID = dia.getContext().getResources()
                    .getIdentifier("android:id/titleDivider", null, null);
            View divider = dia.findViewById(dividerID);
            divider.setBackgroundResource(android.R.color.transparent);
        } catch (NullPointerException e) {
        }
        dia.show();
        dialog_layout_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.onResult(0);
                dia.dismiss();
            }
        });
        dialog_layout_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.onResult(1);
                dia.dismiss();
            }
        });

    }

    /**
     * Closes only the latest wheel or payment dialog held in currentDialog. It does nothing when
     * none is showing, and never reaches the other kinds.
     */
    public static void dismissDialog() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
    }

    /**
     * Full-width bottom payment chooser. The first payment row reports 0, the second 1 and the up
     * button 3, and each then dismisses. With a null callback, those three clicks neither report
     * nor close. The down button only dismisses. An empty up or down hides that button and the
     * separator.
     */
    public static void showPayDialog(Activity activity, String title,
                                     String up, String down, boolean isCancelable,
                                     final ResultCallback callback) {
        if (activity.isFinishing()) {
            return;
        }
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        View dialog = View.inflate(activity, R.layout.dialog_pay_layout, null);
        currentDialog = new Dialog(activity, R.style.dialogStyle);
        Button dialog_layout_btn = (Button) dialog
                .findViewById(R.id.dialog_layout_btn);
        Button dialog_layout_btn_cancel = (Button) dialog
                .findViewById(R.id.dialog_layout_btn_cancel);
        TextView dialog_layout_tv_title = (TextView) dialog
                .findViewById(R.id.dialog_layout_tv_title);

        LinearLayout ll_alipay = (LinearLayout) dialog
                .findViewById(R.id.joint_pay_alipay_rl);
        LinearLayout ll_weixin = (LinearLayout) dialog
                .findViewById(R.id.joint_pay_weixin_rl);
        View lv = dialog.findViewById(R.id.dialog_layout_view);

        if (title.equals("")) {
            dialog_layout_tv_title.setVisibility(View.GONE);
        }

        ll_alipay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onResult(0);
                    currentDialog.dismiss();
                }

            }
        });
        ll_weixin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onResult(1);
                    currentDialog.dismiss();
                }

            }
        });

        if (up.equals("")) {
            dialog_layout_btn.setVisibility(View.GONE);
            lv.setVisibility(View.GONE);
        }
        if (down.equals("")) {
            dialog_layout_btn_cancel.setVisibility(View.GONE);
            lv.setVisibility(View.GONE);
        }
        if (isCancelable) {
            currentDialog.setCancelable(true);
        } else {
            currentDialog.setCancelable(false);
        }
        dialog_layout_btn.setText(up);
        dialog_layout_btn_cancel.setText(down);
        dialog_layout_tv_title.setText(title);
        currentDialog.setContentView(dialog);
        currentDialog.getWindow().setBackgroundDrawableResource(
                R.drawable.transparent_blank);
        android.view.WindowManager.LayoutParams params = currentDialog.getWindow().getAttributes();
        // Full screen width here, unlike the 5/7 and 5.5/7 widths of the centered dialogs.
        params.width = DisplayUtils.getScreenWidth(activity);
        currentDialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL); // 底部，水平居中
        currentDialog.getWindow().setAttributes(params);
        try {
            int dividerID = currentDialog.getContext().getResources()
                    .getIdentifier("android:id/titleDivider", null, null);
            View divider = currentDialog.findViewById(dividerID);
            divider.setBackgroundResource(android.R.color.transparent);
        } catch (NullPointerException e) {
        }
        currentDialog.show();
        dialog_layout_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDialog.dismiss();
            }
        });
        dialog_layout_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onResult(3);
                    currentDialog.dismiss();
                }

            }
        });

    }

    /**
     * Update prompt built from updateInfo. Each '|' in the content becomes a line break through a
     * plain replace, with no regex. Confirm dismisses the prompt, then opens DownActivity with the
     * trimmed URL as the down_url extra.
     */
    public static void showUpdateDialog(final Activity activity,
            final UpdateInfo updateInfo) {
        if (activity.isFinishing()) {
            return;
        }
        View dialog = View.inflate(activity, R.layout.dialog_update_layout,
                null);
        final Dialog dia = new Dialog(activity);
        TextView dialog_update_layout_tv_title = (TextView) dialog
                .findViewById(R.id.dialog_update_layout_tv_title);
        TextView dialog_update_layout_tv_content = (TextView) dialog
                .findViewById(R.id.dialog_update_layout_tv_content);
        // Lets the content scroll when it is longer than its view.
        dialog_update_layout_tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());// 滚动
        ProgressBar dialog_update_layout_pb = (ProgressBar) dialog
                .findViewById(R.id.dialog_update_layout_pb);

        Button dialog_update_layout_btn_1 = (Button) dialog
                .findViewById(R.id.dialog_update_layout_btn_1);
        Button dialog_update_layout_btn_2 = (Button) dialog
                .findViewById(R.id.dialog_update_layout_btn_2);
        View dialog_update_layout_view_2 = dialog
                .findViewById(R.id.dialog_update_layout_view_2);
        dialog_update_layout_tv_title.setText("软件更新");
        dialog_update_layout_tv_content.setText(updateInfo.getContent().replace(
                "|", "\n"));
        // State "1" hides the cancel button and its separator, leaving only confirm. Any other
        // state shows both.
        if (updateInfo.getState().equals("1")) {
            dialog_update_layout_btn_2.setVisibility(View.GONE);
            dialog_update_layout_view_2.setVisibility(View.GONE);
        } else {
            dialog_update_layout_btn_2.setVisibility(View.VISIBLE);
            dialog_update_layout_view_2.setVisibility(View.VISIBLE);
        }
        dialog_update_layout_btn_1.setText("确定");
        dialog_update_layout_btn_2.setText("取消");
        // Touches outside do not close it. Back is handled only by the key listener below.
        dia.setCancelable(false);
        dia.setContentView(dialog);
        dia.getWindow().setBackgroundDrawableResource(
                R.drawable.transparent_blank);
        dia.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
        android.view.WindowManager.LayoutParams params = dia.getWindow()
                .getAttributes();
        params.width = AppUtils.getScreenWidth() * 5 / 7;
        dia.getWindow().setAttributes(params);
        try {
            int dividerID = dia.getContext().getResources()
                    .getIdentifier("android:id/titleDivider", null, null);
            View divider = dia.findViewById(dividerID);
            divider.setBackgroundResource(android.R.color.transparent);
        } catch (NullPointerException e) {
        }
        dia.show();
        dialog_update_layout_btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dia.dismiss();
                Intent intent = new Intent(activity, DownActivity.class);
                intent.putExtra("down_url", updateInfo.getUrl().trim());
                activity.startActivity(intent);
            }
        });
        dialog_update_layout_btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dia.dismiss();
            }
        });
        // Returns true for every key, so the dialog consumes all keys. Back cancels only when the
        // state is "0", so for any other state, "1" included, back leaves the prompt open.
        dia.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && updateInfo.getState().equals("0")) {
                    dialog.cancel();
                }
                return true;
            }
        });

    }

}
