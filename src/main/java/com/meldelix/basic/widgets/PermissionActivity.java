/*
 * Checks a caller-supplied permission list plus the two external-storage permissions, explains the
 * request in a custom dialog and, after confirmation, asks the system for the missing ones.
 * onCreate fills the static needPermission list and shows the dialog. The dialog's confirm button
 * calls requestPermissions, and onRequestPermissionsResult turns the answer into a result code and
 * stores the IS_DENIED flag. Result 0 means everything is granted or nothing was needed. Result 1
 * covers a missing list, a stored earlier refusal, a refusal that can be asked again, and both
 * choices in the settings dialog. Once IS_DENIED is "true", later launches with missing
 * permissions end with 1 without prompting.
 */
package com.meldelix.basic.widgets;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meldelix.basic.interfaces.BasicSDKSettingCallBackListener;
import com.meldelix.basic.utils.UIHelper;
import com.meldelix.basicsdk.R;

import java.util.ArrayList;

public class PermissionActivity extends Activity {
    /**
     * permission id
     */
    private static final int REQUEST_PERMISSION = 100;
    /**
     * ask permission arrayList
     */
    private ArrayList<String> permissionArray = null;
    /**
     * dialog tip
     */
    private Dialog mDialog = null;
    /**
     * setting dialog
     */
    private Dialog mSettingDialog = null;

    /**
     * These are merged into the requested list, so both storage permissions are always checked
     * even when the caller leaves them out.
     */
    private String[] originPermission = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Name of the app-private preferences file; PCPermissionActivity opens the same name and so
     * sees the IS_DENIED value written here.
     */
    private String SP_FILE_NAME = "permission_setting_data";

    /**
     * Static, so it belongs to the class; onCreate refills it before the dialog's confirm handler
     * reads it to build the request.
     */
    private static ArrayList needPermission = null;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and before any content is added;
        // the activity itself shows only dialogs.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // Requires a Boolean needGrant extra; false ends at once with result 0.
        boolean isNeedGrant = (boolean) getIntent().getExtras().get("needGrant");
        if (!isNeedGrant) {
            exitPermissionActivity(0);
            return;
        }

        // A missing permissions extra ends with 1. Example: [CAMERA] becomes [CAMERA, WRITE,
        // READ], and with only CAMERA granted, needPermission holds the two storage permissions.
        permissionArray = (ArrayList<String>) getIntent().getExtras().get("permissions");
        if (null != permissionArray) {

            for (String permission : originPermission) {
                if (!permissionArray.contains(permission)) {
                    permissionArray.add(permission);
                }
            }
            needPermission = new ArrayList<>();
            for (String permissionName : permissionArray) {
                if (!checkIsAskPermission(permissionName)) {
                    needPermission.add(permissionName);
                }
            }

            // With permissions missing, a stored IS_DENIED of "true" returns 1 without any dialog;
            // an unset key reads as "" and does not match.
            if (needPermission.size() > 0) {
                //权限已经被拒绝了
                if ("true".equals(getData("IS_DENIED"))) {
                    exitPermissionActivity(1);
                    return;
                }

                // Type 0 makes the confirm button request needPermission, so the system prompt
                // appears only after that tap.
                showDialog(getResources().getString(R.string.permission_dialog_title),
                        getResources().getString(R.string.permission_dialog_message), 0);
            } else {
                exitPermissionActivity(0);
            }
        } else {
            exitPermissionActivity(1);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Replies with any other request code are ignored and leave the activity open.
        if (requestCode == REQUEST_PERMISSION) {
            // Success means every requested permission was granted. Settings are offered when a
            // refused one would not be asked for again.
            boolean granted = grantResults != null && grantResults.length > 0, askAgain = true;
            // askAgain stays true only if the system would show a rationale for every refused
            // permission; granted entries are not checked. Example: [DENIED, DENIED] with
            // rationales true and false gives askAgain false and opens the settings dialog.
            for (int i = 0; grantResults != null && i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    askAgain &= ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                }
            }
            // The exit call comes first, but finish() returns normally, so the following setData
            // still runs.
            if (granted) {
                exitPermissionActivity(0);
                setData("IS_DENIED", "false");
            } else if (askAgain) {
                // An empty result array, as from an interrupted request, arrives here because
                // askAgain keeps its initial true.
                exitPermissionActivity(1);
            } else {
                // The activity stays open behind the settings dialog, whose callbacks finish it
                // with 1; storing "true" makes later launches skip the prompt.
                showSettingDialog();
                setData("IS_DENIED", "true");
            }
        }
    }

    /**
     * show dialog in the middle of screen
     *
     * @param title
     * @param message
     * @param type
     */
    private void showDialogOrigin(String title, String message, final int type) {
        // Builds a plain system dialog that back cannot close; its button requests needPermission
        // for type 0 and ends with 1 for any other type.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title);
        dialog.setCancelable(false);
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.mst_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (type == 0) {
                    ActivityCompat.requestPermissions(PermissionActivity.this,
                            (String[]) needPermission.toArray(new String[needPermission.size()]),
                            REQUEST_PERMISSION);
                } else {
                    exitPermissionActivity(1);
                }
            }
        });
        dialog.create();
        dialog.show();
    }

    /**
     * show dialog by custom layout
     *
     * @param title
     * @param message
     */
    private void showDialog(String title, String message, final int type) {
        // Makes the same choice as showDialogOrigin with the mst_dialog_tip layout on a
        // transparent, title-less window; it is kept in mDialog so onDestroy can dismiss it.
        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.setContentView(R.layout.mst_dialog_tip);
        // Not cancelable, so back and outside touches leave the dialog open; the confirm button is
        // its exit path.
        mDialog.setCancelable(false);

        // Every lookup is null-checked, so a layout without one of these ids only leaves that part
        // unset.
        TextView txtTitle = (TextView) mDialog.findViewById(R.id.mst_account_ui_tip);
        if (null != txtTitle) {
            txtTitle.setText(title);
        }

        ScrollView sv = (ScrollView) mDialog.findViewById(R.id.mst_tip_sv);
        if (null != sv) {
            TextView txtMsg = (TextView) sv.findViewById(R.id.mst_tip_msg);
            if (null != txtMsg) {
                txtMsg.setText(message);
            }
        }

        LinearLayout ll = (LinearLayout) mDialog.findViewById(R.id.mst_tip_ll);
        if (null != ll) {
            Button btnConfirm = (Button) ll.findViewById(R.id.mst_tip_confirm_btn);
            if (null != btnConfirm) {
                // The handler never dismisses the dialog; it remains until onDestroy.
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (type == 0) {
                            ActivityCompat.requestPermissions(PermissionActivity.this,
                                    (String[]) needPermission.toArray(new String[needPermission.size()]),
                                    REQUEST_PERMISSION);
                        } else {
                            exitPermissionActivity(1);
                        }
                    }
                });
            }
        }

        mDialog.show();
    }

    /**
     * to setting activity to ask permission
     */
    public void showSettingDialog() {
        // Confirm opens the app's settings page and, like cancel, ends with result 1, as the
        // permissions are still missing.
        BasicSDKSettingCallBackListener settingCallback = new BasicSDKSettingCallBackListener() {
            @Override
            public void onConfirm() {
                UIHelper.goAppSetting(PermissionActivity.this);
                exitPermissionActivity(1);
            }

            @Override
            public void onCancel() {
                PermissionActivity.this.exitPermissionActivity(1);
            }
        };
        // The returned dialog is stored so onDestroy can dismiss it if the activity ends while it
        // is still showing.
        mSettingDialog=UIHelper.showSettingDialog(this, settingCallback);
    }

    /**
     * check whether the permission is granted
     *
     * @param permission
     * @return
     */
    private boolean checkIsAskPermission(String permission) {
        // True means already granted; onCreate keeps only the permissions that return false.
        int ret = ContextCompat.checkSelfPermission(PermissionActivity.this, permission);
        return ret == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * exit from activity
     *
     * @param resultCode
     */
    private void exitPermissionActivity(int resultCode) {
        // finish() does not end the calling method, so statements after a call to this method
        // still execute.
        setResult(resultCode);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed here so none outlives the activity's window.
        if (null != mDialog) {
            mDialog.dismiss();
        }
        if (null != mSettingDialog) {
            mSettingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * store data by key-val
     *
     * @param key
     * @param value
     */
    private void setData(String key, String value) {
        // commit() writes synchronously before returning; its boolean result is not checked.
        SharedPreferences.Editor editor = getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * got data by key
     *
     * @param key
     * @return
     */
    private String getData(String key) {
        SharedPreferences setPreferences = getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        // An unset key yields "", which onCreate's "true" check treats as not denied.
        String value = setPreferences.getString(key, "");
        return value;
    }
}
