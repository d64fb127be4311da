/*
 * Shows and edits the logged-in user's profile (avatar, nickname, sex, birthday), reading and
 * writing the application-wide user bean held by MApplication. Row clicks run after a short delay
 * and open a dialog, the image picker or a web page. Every text edit ends in updateRequest, which
 * posts one field to the server and, on success, copies it into the shared user bean and the
 * matching label. The avatar path runs from the picker to the crop step, then to upload through
 * onActivityResult, using the file path that SelectThePictureUitl keeps in a static field.
 */
package com.dorraria.mudu.activity.user;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorletec.jfk.utils.JLogUtils;
import com.lorletec.jfk.utils.JTokenUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.dorraria.mudu.Conf;
import com.dorraria.mudu.MApplication;
import com.dorraria.mudu.R;
import com.dorraria.mudu.activity.WebActivity;
import com.dorraria.mudu.baseelement.BaseActivity;
import com.dorraria.mudu.http.HttpCore;
import com.dorraria.mudu.http.result.BaseResult;
import com.dorraria.mudu.http.result.UploadHeadPhotoResult;
import com.dorraria.mudu.utils.SelectThePictureUitl;
import com.dorraria.mudu.widget.DialogProgress;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.personal_info_activity)
public class PersonalInfoActivity extends BaseActivity {

    @ViewInject(R.id.sdv_head)
    private SimpleDraweeView sdv_head;

    @ViewInject(R.id.tv_nickName)
    private TextView tv_nickName;

    @ViewInject(R.id.tv_sex)
    private TextView tv_sex;

    @ViewInject(R.id.tv_birthday)
    private TextView tv_birthday;

    /**
     * Request code for the multi-image picker; onActivityResult matches it to start cropping the
     * chosen file.
     */
    private static final int REQUEST_IMAGE = 2;

    private String newHead = "";

    private AlertDialog mDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUserInfo dereferences the injected view fields, so it runs only after
        // super.onCreate.
        super.onCreate(savedInstanceState);
        initUserInfo();

    }
    /**
     * init user info from mUserBean
     */
    private void initUserInfo() {
        setTitle("个人信息");
        sdv_head.setImageURI(Uri
                .parse(TextUtils.isEmpty(MApplication.mApplication.mUserBean.headUrl) ?
                        "res://com.dorraria.mudu/" + R.mipmap.default_head :
                        MApplication.mApplication.mUserBean.headUrl));
        // Labels show the bean's strings unchanged; after a birthday edit that string is the
        // yyyy-MM-dd form chooseBirthday sends.
        tv_nickName.setText(MApplication.mApplication.mUserBean.nickName);
        tv_sex.setText(MApplication.mApplication.mUserBean.sex);
        tv_birthday.setText(MApplication.mApplication.mUserBean.birthday);
    }

    /**
     * One handler serves the back button and the five profile rows; the row id decides the action.
     */
    @Event({R.id.img_back, R.id.rv_head, R.id.rv_nickName, R.id.rv_sex, R.id.rv_birthday, R.id.rv_address})
    private void clickEvent(final View v) {

        // The action runs on the main thread 400 ms after the click; v is final so the Runnable
        // can read its id then.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                switch (v.getId()) {
                    case R.id.img_back:
                        PersonalInfoActivity.this.finish();
                        break;
                    case R.id.rv_head:
                        doselectorPic();
                        break;
                    case R.id.rv_nickName:
                        editNickname();
                        break;
                    case R.id.rv_sex:
                        chooseSex();
                        break;
                    case R.id.rv_birthday:
                        chooseBirthday();
                        break;
                    case R.id.rv_address:
                        // The address page is a web view whose URL carries the user's id as a
                        // query parameter.
                        WebActivity.launch(PersonalInfoActivity.this, getString(R.string.address_set),
                                Conf.Url.GetUrLPath(Conf.Url.HTTPURL_ADDRESS_SETTING) + "?userId=" +
                                        MApplication.mApplication.mUserBean.userId + "&token=TOKEN_PLACEHOLDER");
                        break;
                }
            }
        }, 400L);
    }

    /**
     * edit nickname only once
     *
     */
    private void editNickname() {
        // findViewById on the dialog works only after show(), which inflates the custom layout.
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(R.layout.dialog_common_edit).show();
        ((TextView) dialog.findViewById(R.id.tv_title)).setText(R.string.edit_nickName);
        ((TextView) dialog.findViewById(R.id.tv_notice)).setText(R.string.nickname_can_only_edit_once);
        // A name_changed of 1 disables the text field, yet OK still works: it then sends nothing
        // because the text equals the current nickname.
        if (MApplication.mApplication.mUserBean.name_changed == 1) {
            dialog.findViewById(R.id.edit).setEnabled(false);
        }
        ((EditText) dialog.findViewById(R.id.edit)).setHint(R.string.input_nickName);
        ((EditText) dialog.findViewById(R.id.edit)).setInputType(InputType.TYPE_CLASS_TEXT);
        ((EditText) dialog.findViewById(R.id.edit)).setText(MApplication.mApplication.mUserBean.nickName);
        dialog.findViewById(R.id.edit).requestFocus();
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Surrounding spaces are trimmed before the checks, so "  Tom " is compared and
                // sent as "Tom".
                String paramValue = ((EditText)dialog.findViewById(R.id.edit)).getText().toString().trim();
                // An empty or all-blank entry closes the dialog with a message and sends no
                // request.
                if (TextUtils.isEmpty(paramValue)) {
                    Toast.makeText(PersonalInfoActivity.this, R.string.nickname_can_not_be_empty, Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                    return;
                }
                // An unchanged nickname closes the dialog without a request, so name_changed is
                // not set.
                if (paramValue.equals(MApplication.mApplication.mUserBean.nickName)) {
                    dialog.dismiss();
                    return;
                }
                updateRequest("nickname", paramValue);
                dialog.dismiss();
            }
        });
    }

    private void chooseSex() {
        // Each choice sends the localized string itself (R.string.man or R.string.woman) as the
        // user_sex value.
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(R.layout.dialog_choose_sex).show();
        dialog.findViewById(R.id.rv_boy).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The label is set before the request returns; on failure it goes back to the
                // value that the user bean keeps.
                tv_sex.setText(R.string.man);
                updateRequest("user_sex", getString(R.string.man));
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.rv_girl).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tv_sex.setText(R.string.woman);
                updateRequest("user_sex", getString(R.string.woman));
                dialog.dismiss();
            }
        });
    }

    private void chooseBirthday() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_date_pick, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.cancel();
            }
        });
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // DatePicker months are zero-based, so one is added and the month padded to
                    // two digits; the day is left unpadded and the parse still accepts it, e.g.
                    // year 1995, month index 6, day 3 gives "1995-07-3 00:00:00".
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date dateTemp = formatter.parse(datePicker.getYear() + "-" + String.format("%02d", (datePicker.getMonth() + 1)) + "-"
                            + datePicker.getDayOfMonth() + " 00:00:00");
                    // Formatting the parsed date again normalizes it, so the example above is sent
                    // as "1995-07-03".
                    formatter = new SimpleDateFormat("yyyy-MM-dd");
                    String strBirthday = formatter.format(dateTemp);
                    updateRequest("user_birthday", strBirthday);
                    mDialog.cancel();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        // Only the spinner view is shown, not the calendar.
        datePicker.setCalendarViewShown(false);
        // With no stored birthday the picker opens on 1 January 2000.
        int year = 2000;
        int month = 1;
        int day = 1;
        if (!TextUtils.isEmpty(MApplication.mApplication.mUserBean.birthday)) {
            // The stored birthday must have at least ten characters in yyyy-MM-dd form;
            // "1988-11-05" gives year 1988, month 11, day 5.
            year = Integer.parseInt(MApplication.mApplication.mUserBean.birthday.substring(0, 4));
            month = Integer.parseInt(MApplication.mApplication.mUserBean.birthday.substring(5, 7));
            day = Integer.parseInt(MApplication.mApplication.mUserBean.birthday.substring(8, 10));
        }
        // The one-based month is turned back into DatePicker's zero-based index; no change
        // listener is needed because OK reads the picker directly.
        datePicker.init(year, month - 1, day, null);
        builder.setView(view);
        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * @param param      user_birthday user_sex nickname head_photo
     * @param paramValue new value of the field
     */
    private void updateRequest(final String param, final String paramValue) {
        // Each call sends exactly one field, keyed by the server's field name, under the
        // "user_edit" action.
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put(param, paramValue);

        HttpCore.post(paramMap, Conf.Url.GetUrLPath(Conf.Url.HTTPURL_SERVER),
                "user_edit", new CommonCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult response) {
                // Closes the shared progress dialog, which the avatar upload path opens.
                DialogProgress.dismiss();
                // A result of "1" means the server saved the change; any other result shows the
                // server's message.
                if (response.result.equals("1")) {
                    // Marks this screen's result as OK, so the launching screen receives RESULT_OK
                    // once it finishes.
                    setResult(RESULT_OK);
                    Toast.makeText(PersonalInfoActivity.this, R.string.modify_succeed, Toast.LENGTH_SHORT).show();
                    if (param.equals("nickname")) {
                        MApplication.mApplication.mUserBean.nickName = paramValue;
                        // After a saved nickname the bean's flag is set, so the next edit dialog
                        // opens with the field disabled.
                        MApplication.mApplication.mUserBean.name_changed = 1;
                        tv_nickName.setText(paramValue);
                    }

                    if (param.equals("user_sex")) {
                        MApplication.mApplication.mUserBean.sex = paramValue;
                        tv_sex.setText(MApplication.mApplication.mUserBean.sex);
                    }
                    if (param.equals("user_birthday")) {
                        MApplication.mApplication.mUserBean.birthday = paramValue;
                        tv_birthday.setText(paramValue);
                    }
                    // For head_photo only the bean is updated; the caller sets the image itself.
                    if (param.equals("head_photo")) {
                        MApplication.mApplication.mUserBean.headUrl = paramValue;
                    }
                } else {
                    // Only the sex label is reset, because it is the one field shown before the
                    // server answers; other labels change only on success.
                    tv_sex.setText(MApplication.mApplication.mUserBean.sex);
                    Toast.makeText(PersonalInfoActivity.this, response.message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Logs the failure, closes the progress dialog and puts the sex label back as in
                // the failure branch above.
                JLogUtils.d("XXXXXXX", ex.getMessage());
                DialogProgress.dismiss();
                tv_sex.setText(MApplication.mApplication.mUserBean.sex);
                Toast.makeText(PersonalInfoActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                //do nothing
            }

            @Override
            public void onFinished() {
                //do nothing
            }
        });
    }

    /**
     * go to select pic
     */
    private void doselectorPic() {
        // Without storage read permission it asks for it (request code 1) and returns, so the
        // picker opens on a later tap once access is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            return;
        }
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // Single-select mode with a camera entry, so the result list holds one path.
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    /**
     * upload new head pic to server
     */
    private void UploadHeadPhoto() {
        // The progress dialog stays up until one of the callbacks below closes it.
        DialogProgress.show(this);
        // Uploads the cropped file whose path the crop step stored in
        // SelectThePictureUitl.PictureFilePath.
        HttpCore.uploadFile(SelectThePictureUitl.PictureFilePath,
                Conf.Url.GetUrLPath(Conf.Url.HTTPURL_PHOTO), new CommonCallback<UploadHeadPhotoResult>() {
                    @Override
                    public void onSuccess(UploadHeadPhotoResult result) {

                        DialogProgress.dismiss();
                        // On "1" the returned logourl is both displayed and stored in the bean; no
                        // separate user_edit request is sent on this path.
                        if ("1".equals(result.result)) {
                            sdv_head.setImageURI(Uri.parse(result.logourl));
                            MApplication.mApplication.mUserBean.headUrl = result.logourl;
                        } else {
                            Toast.makeText(PersonalInfoActivity.this, result.message, Toast.LENGTH_LONG).show();
                        }
                    }
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        JLogUtils.d("XXXXXX", ex.getMessage());
                        DialogProgress.dismiss();
                        Toast.makeText(PersonalInfoActivity.this, R.string.net_error, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancelled(CancelledException e) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
    }

    /**
     * upload the picked picture to qiniu and save the resulting url as head photo
     */
    private void qnUpLoadManager(String pushToken, final String qnPostIp) {
        if (hasLogin()) {
            final String filename = MApplication.mApplication.mUserBean.userId + JTokenUtils.getToken() + ".png";
            HttpCore.mUploadManager.put(SelectThePictureUitl.PictureFilePath, filename, pushToken, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject res) {
                    if (info.isOK()) {
                        if (TextUtils.isEmpty(SelectThePictureUitl.PictureFilePath)) {
                            return;
                        }
                        DialogProgress.dismiss();
                        newHead = qnPostIp + filename;
                        updateRequest("head_photo", newHead);
                        sdv_head.setImageURI(Uri.parse(newHead));
                    } else {
                        DialogProgress.dismiss();
                    }
                }
            }, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or crop returns early, so nothing is uploaded and the avatar stays as
        // it was.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case REQUEST_IMAGE: {
                // Single-select mode means the first entry is the chosen image; it is handed to
                // the crop step, which returns here with the second request code.
                ArrayList<String> path = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                SelectThePictureUitl.doPickPhotoFromGalleryWithCrop(this, path.get(0));
            }
            break;
            // cropped picture is ready
            case 3023:
                // The upload reads the cropped file's path from the utility's static field rather
                // than from data.
                UploadHeadPhoto();
                break;
            default:
                break;
        }
    }
}
