/*
 * Shows the signed-in user's profile and lets them change avatar, nickname and email, change phone
 * or password, and log out. onCreate reads the cached profile JSON and token from SpUtil, and
 * initData fills the views and wires every click to clickListener. Nickname and email edits go out
 * through HttpRequest.post; onEventMainThread then writes savedNick and savedEmail back into the
 * views. The avatar path runs showPhotoChoiceDialog, then onActivityResult, cropImage,
 * onActivityResult again, handleCropData and finally uploadIcon, which posts a multipart request
 * through xUtils with its own progress callback.
 */
package com.sollabex.zja.smarthomes.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.application.MyApplication;
import com.sollabex.zja.smarthomes.config.AppConfig;
import com.sollabex.zja.smarthomes.data.UserInfoData;
import com.sollabex.zja.smarthomes.event.ResultEvent;
import com.sollabex.zja.smarthomes.util.ErrorCodeHelper;
import com.sollabex.zja.smarthomes.util.FileUtils;
import com.sollabex.zja.smarthomes.util.PhoneValidator;
import com.sollabex.zja.smarthomes.util.SslUtil;
import com.sollabex.zja.smarthomes.util.SpUtil;
import com.sollabex.zja.smarthomes.util.ToastUtil;
import com.sollabex.zja.smarthomes.util.StringUtil;
import com.sollabex.zja.smarthomes.util.net.HttpRequest;
import com.sollabex.zja.smarthomes.view.RoundImageView;
import com.google.gson.Gson;

import java.io.File;

import javax.net.ssl.SSLContext;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 个人信息管理
 */
public class PersionActivity extends AppCompatActivity{

    @ViewInject(R.id.tv_back)
    private TextView backText;

    @ViewInject(R.id.tv_title)
    private TextView titleText;

    @ViewInject(R.id.iv_icon)
    private RoundImageView iconView;

    @ViewInject(R.id.rl_icon)
    private RelativeLayout iconLayout;

    @ViewInject(R.id.tv_nick)
    private TextView nickText;

    @ViewInject(R.id.tv_phone)
    private TextView phoneText;

    @ViewInject(R.id.rl_changePwd)
    private RelativeLayout changePwdLayout;

    @ViewInject(R.id.btn_logout)
    private Button logoutButton;

    @ViewInject(R.id.tv_progress)
    private TextView progressText;//上传头像进度

    @ViewInject(R.id.tv_email)
    private TextView emailText;

    /**
     * Session token read once in onCreate and sent with every profile update. Logout re-reads it
     * from SpUtil instead of using this field.
     */
    private String token;


    /**
     * Cropped bitmap from the crop result; it is saved to a file before upload.
     */
    private Bitmap bitmap;
    private String tempHeadPath;
    /**
     * Cached profile JSON read in onCreate; initData parses it only when it is non-empty, so
     * userInfo stays null otherwise.
     */
    String userInfoJson;
    Gson gson;
    UserInfoData userInfo;
    /**
     * Values that onEventMainThread writes back into the nickname and email views. Both are
     * written on every update result, so whichever field was not being edited must still hold the
     * text on screen.
     */
    String savedNick,savedEmail;

    /**
     * One shared listener for all clickable views, dispatched by view id. Tapping the icon row
     * opens a full-size view, while tapping the image itself starts picking a new photo.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_back:
                    finish();
                    break;
                case R.id.rl_icon:
                    Intent intent = new Intent(PersionActivity.this,BigIconActivity.class);
                    // This dereferences userInfo, which is only set when cached profile JSON
                    // exists.
                    intent.putExtra("imgUrl",userInfo.getData().getIcon());
                    startActivity(intent);
                    break;
                case R.id.iv_icon:
                    showPhotoChoiceDialog();
                    break;
                case R.id.tv_nick:

                    showEditDialog("nick");
                    break;
                case R.id.tv_phone:
                    showConfirmDialog("changePhone");
                    break;
                case R.id.tv_email:
                    showEditDialog("email");
                    break;
                case R.id.rl_changePwd:
                    Intent intent1 = new Intent(PersionActivity.this,ChangePwdActivity.class);
                    startActivity(intent1);
                    break;
                case R.id.btn_logout:
                    showConfirmDialog("logout");
                    break;
            }
        }
    };

    /**
     * Must run after view injection in onCreate, because every view field is null until then.
     */
    private void initData(){
        backText.setOnClickListener(clickListener);
        iconLayout.setOnClickListener(clickListener);
        iconView.setOnClickListener(clickListener);
        changePwdLayout.setOnClickListener(clickListener);
        nickText.setOnClickListener(clickListener);
        phoneText.setOnClickListener(clickListener);
        emailText.setOnClickListener(clickListener);
        logoutButton.setOnClickListener(clickListener);
        titleText.setText(getString(R.string.persion));
        // With no cached JSON, the views keep their layout defaults and userInfo remains null.
        if (!StringUtil.isEmpty(userInfoJson)){
            userInfo = gson.fromJson(userInfoJson, UserInfoData.class);
            // With no icon URL, the built-in default picture is shown; otherwise xUtils loads the
            // URL into the view.
            if(StringUtil.isEmpty(userInfo.getData().getIcon())){
                iconView.setImageResource(R.drawable.default_user_icon);
            }else{
                x.image().bind(iconView, userInfo.getData().getIcon());
            }

            nickText.setText(userInfo.getData().getNickname());
            phoneText.setText(userInfo.getData().getTelephone());
            // With no email, a prompt string is shown, and that prompt is what savedEmail captures
            // below.
            if (StringUtil.isEmpty(userInfo.getData().getEmail()))
            {
                emailText.setText(getString(R.string.set_email));
            }
            else
            {
                emailText.setText(userInfo.getData().getEmail());
            }
        }

        // Snapshots the displayed texts so a later update result for one field does not blank the
        // other.
        savedNick = nickText.getText().toString();
        savedEmail = emailText.getText().toString();
    }

    /**
     * Reads the bitmap that the crop activity returns under the "data" extra because cropImage
     * sets return-data. It writes the bitmap to "temphead.jpg" and hands that path to uploadIcon.
     * With no extras, nothing happens.
     */
    private void handleCropData(Intent data){
        Bundle extras = data.getExtras();
        if(extras != null){
            bitmap = extras.getParcelable("data");
            Drawable drawable = new BitmapDrawable(null,bitmap);
            tempHeadPath = FileUtils.saveBitmap(PersionActivity.this, "temphead.jpg",bitmap);
            uploadIcon(tempHeadPath, drawable);
        }
    }

    /**
     * Builds a custom dialog for "nick" or "email" from the same layout. Only those two types set
     * a title, pre-fill the input and show the dialog; any other type builds the view but never
     * shows it.
     */
    private void showEditDialog(String type) {
        View view = View.inflate(PersionActivity.this, R.layout.dialog_view, null);
        TextView tv_title = view.findViewById(R.id.tv_title);
        final EditText et_input = view.findViewById(R.id.et_input);
        Button btn_ok = view.findViewById(R.id.btn_ok);
        Button btn_cancel = view.findViewById(R.id.btn_cancel);
        final AlertDialog dialog = new AlertDialog.Builder(PersionActivity.this).create();

        if (type.equals("nick"))
        {
            tv_title.setText(getString(R.string.change_nick));
            if (nickText.getText().toString() != null){
                et_input.setText(nickText.getText().toString().trim());
            }
            et_input.setHint(getString(R.string.input_nick));
            // Puts the cursor after the pre-filled text.
            et_input.setSelection(et_input.getText().toString().length());
            dialog.setView(view);
            dialog.show();

            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The trimmed input goes into savedNick at once, because onEventMainThread
                    // reads that field when the server result arrives.
                    savedNick = et_input.getText().toString().trim();
                    if (TextUtils.isEmpty(savedNick)){
                        ToastUtil.show(PersionActivity.this,getString(R.string.input_nick));
                        // Rejected input resets savedNick to the shown nickname, so a later update
                        // does not display the empty value. The dialog stays open for another try.
                        savedNick = nickText.getText().toString();
                    }
                    else
                    {
                        // Sends only the nickname and token. The dialog closes right away, and the
                        // view is updated when the matching ResultEvent arrives.
                        HttpRequest.post(PersionActivity.this, "https://m.smarthome.example/app/user/improveinfo","nickname",savedNick,"token",token);
                        dialog.dismiss();
                    }
                }
            });
        }
        else if (type.equals("email"))
        {
            tv_title.setText(getString(R.string.change_email));
            if (emailText.getText().toString() != null){
                et_input.setText(emailText.getText().toString().trim());
            }
            et_input.setHint(getString(R.string.input_email));
            et_input.setSelection(et_input.getText().toString().length());
            dialog.setView(view);
            dialog.show();

            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    savedEmail = et_input.getText().toString().trim();
                    // The email must pass PhoneValidator.isEmail; otherwise savedEmail is restored
                    // from the view and the dialog stays open.
                    if (!PhoneValidator.isEmail(savedEmail))
                    {
                        ToastUtil.show(PersionActivity.this,getString(R.string.input_email));
                        savedEmail = emailText.getText().toString();
                    }
                    else
                    {
                        HttpRequest.post(PersionActivity.this,"https://m.smarthome.example/app/user/improveinfo","email",savedEmail,"token",token);
                        dialog.dismiss();
                    }
                }
            });
        }

        // Cancel is wired for every type and discards the input without touching savedNick or
        // savedEmail.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows the new picture at once, then posts it as a multipart form with the token. If the
     * server rejects it, or the request errors or is cancelled, the view reverts to the icon from
     * the stored profile.
     */
    private void uploadIcon(String tempHeadPath, final Drawable drawable) {
        iconView.setImageDrawable(drawable);
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams("https://m.smarthome.example/app/user/improveinfo");
        params.setMultipart(true);
        params.addBodyParameter("token",token);
        params.addBodyParameter("icon",new File(tempHeadPath),"multipart/form-data");

        // If no SSLContext is available, the request is never sent. Only a debug log is written,
        // and the new picture stays on screen.
        SSLContext sslContext = SslUtil.getSslContext(this);
        if (sslContext==null)
        {
            if (AppConfig.DEBUG) {
                Log.d("ssl","ssl error");
            }
        }
        else
        {
            params.setSslSocketFactory(sslContext.getSocketFactory());
            Callback.ProgressCallback<String> updateUserIcon = new Callback.ProgressCallback<String>() {
                @Override
                public void onSuccess(String resultInfo) {
                    progressText.setVisibility(View.INVISIBLE);
                    try {
                        JSONObject jsonObject = new JSONObject(resultInfo);
                        int code = jsonObject.getInt("code");
                        // Code 0 means accepted. Any other code reverts the picture, shows a
                        // failure toast and passes the code to ErrorCodeHelper.
                        if (code == 0) {
                            iconView.setImageDrawable(drawable);
                        } else {
                            if(StringUtil.isEmpty(userInfo.getData().getIcon())){
                                iconView.setImageResource(R.drawable.default_user_icon);
                            }else{
                                x.image().bind(iconView, userInfo.getData().getIcon());
                            }
                            ToastUtil.show(PersionActivity.this,getString(R.string.change_fail));
                            ErrorCodeHelper.showError(PersionActivity.this, code);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    progressText.setVisibility(View.INVISIBLE);
                    ToastUtil.show(PersionActivity.this,getString(R.string.change_fail));
                    if(StringUtil.isEmpty(userInfo.getData().getIcon())){
                        iconView.setImageResource(R.drawable.default_user_icon);
                    }else{
                        x.image().bind(iconView, userInfo.getData().getIcon());
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    cex.printStackTrace();
                    progressText.setVisibility(View.INVISIBLE);
                    ToastUtil.show(PersionActivity.this,getString(R.string.change_fail));
                    if(StringUtil.isEmpty(userInfo.getData().getIcon())){
                        iconView.setImageResource(R.drawable.default_user_icon);
                    }else{
                        x.image().bind(iconView, userInfo.getData().getIcon());
                    }
                }

                // The remaining lifecycle callbacks need no action; progress is hidden in the
                // result callbacks instead.
                @Override
                public void onFinished() {

                }

                @Override
                public void onWaiting() {

                }

                @Override
                public void onStarted() {

                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    if (!isDownloading) {
                        // Shows whole percent by long integer division, for example 512 of 2048
                        // bytes gives "25/100". Only upload calls (isDownloading false) update the
                        // text, and a total of zero would throw ArithmeticException.
                        progressText.setVisibility(View.VISIBLE);
                        progressText.setText(current * 100 / total + "/" + 100);
                    }
                }
            };

            x.http().post(params,updateUserIcon);
        }
    }

    /**
     * Offers camera or album. Passing -1 as the checked item means neither is preselected, and
     * tapping either one starts it immediately and then closes the dialog.
     */
    private void showPhotoChoiceDialog() {
        final String[] choices = {
                getString(R.string.take_photo),
                getString(R.string.photo_album)
        };

        AlertDialog alertDialog = new AlertDialog.Builder(this).setSingleChoiceItems(choices, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                switch (index) {
                    case 0:
                        // The camera writes its full-size image to "smartImage.jpg" on external
                        // storage. onActivityResult later rebuilds the same path to crop it, so
                        // the two file names must stay in step.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(new File(Environment
                                                .getExternalStorageDirectory(), "smartImage.jpg")));
                                startActivityForResult(intent, MD_TAKE_PHOTO);
                        }
                        else
                        {
                            ToastUtil.show(PersionActivity.this,getString(R.string.no_SDcard));
                        }
                        break;

                    case 1:
                        // An album pick returns its content Uri in the result Intent's data.
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, MD_FETCH_PIC);
                        break;

                }

                dialog.dismiss();
            }
        }).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * The three request codes must stay distinct for the switch in onActivityResult: 0x1000 for
     * the camera, 0x1001 for the album, and 0x1000 + 2 = 0x1002 for the crop.
     */
    private static final int MD_FETCH_PIC = 0x1001;//从相册
    private static final int MD_TAKE_PHOTO = 0x1000;//拍照
    private static final int REQUEST_CODE_CROP = MD_TAKE_PHOTO + 2;//裁减请求码

    /**
     * 确认对话框
     */
    private void showConfirmDialog(final String type) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.attention));
        if (type.equals("changePhone"))
        {
            builder.setMessage(getString(R.string.change_phone));
        }
        else if (type.equals("logout"))
        {
            builder.setMessage(getString(R.string.sure_logout));
        }

        builder.setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type.equals("logout"))
                {
                    // The token argument is read before clearLoginInfo runs on the next line, so
                    // the signout request still carries the current token.
                    HttpRequest.post(PersionActivity.this, "https://m.smarthome.example/app/user/signout", "token", SpUtil.getString(PersionActivity.this,"token",""));
                    AppConfig.clearLoginInfo(PersionActivity.this);
                    Intent intent = new Intent(PersionActivity.this,SplashActivity.class);
                    startActivity(intent);
                    // SplashActivity is started before the tracked activities are finished, which
                    // leaves a screen to land on.
                    MyApplication.getInstance().finishAllActivities();
                }
                else if (type.equals("changePhone"))
                {
                    Intent intent = new Intent(PersionActivity.this, VertifyPhoneActivity.class);
                    // Passes "changePhone" so the verification screen knows which flow it serves.
                    intent.putExtra("type", type);
                    startActivity(intent);
                }
            }
        });

        builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();

    }

    /**
     * Asks the system crop activity for a square 1:1 crop scaled to 300 by 300 pixels. The result
     * comes back inline as a bitmap, which handleCropData reads, under REQUEST_CODE_CROP.
     */
    public void cropImage(Uri uri) {
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        this.startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results go on; a cancelled camera, album or crop does nothing. External
        // storage is checked for all three request codes, not only the camera.
        if (resultCode == RESULT_OK) {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(this, "No SD Card!", Toast.LENGTH_SHORT).show();
            } else {
                switch (requestCode) {
                    case MD_FETCH_PIC:
                        try {
                            // A null result Intent throws here; the exception is caught and
                            // printed, and no crop starts.
                            Uri imageUri = data.getData();
                            cropImage(imageUri);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        break;
                    case MD_TAKE_PHOTO:
                        try {
                            // Uses the fixed camera output path instead of the result Intent,
                            // since the camera was told to write there.
                            File file = new File(Environment.getExternalStorageDirectory() + "/smartImage.jpg");
                            Uri imageUri = Uri.fromFile(file);
                            cropImage(imageUri);

                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        break;
                    case REQUEST_CODE_CROP:
                        // The crop result must carry the Intent, because the bitmap travels in its
                        // extras.
                        if (data != null) {
                            handleCropData(data);
                        } else {
                            ToastUtil.show(this,"data==null");
                            System.err.println("data==null");
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Order matters: the layout must be set before xUtils injects the view fields, and gson,
     * userInfoJson and token must be ready before initData uses them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_persion);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Registers with the application so logout can close it through finishAllActivities.
        MyApplication.getInstance().addActivity(this);
        org.xutils.x.view().inject(this);
        // Registered here and unregistered in onDestroy, so update results reach this screen only
        // while it exists.
        EventBus.getDefault().register(this);
        gson = new Gson();
        userInfoJson = SpUtil.getString(this,"userInfoData","");
        token = SpUtil.getString(this,"token","");

        initData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Reacts only to events tagged with the improveinfo URL, which is the same string used by both
     * edit dialogs. Every such event shows success and writes both saved values; the event's
     * message is read but not used.
     */
    @Subscribe
    public void onEventMainThread(ResultEvent resultEvent){
        resultEvent.getMsg();
        String tag = resultEvent.getTag();
        if (tag.equals("https://m.smarthome.example/app/user/improveinfo"))
        {
            ToastUtil.show(this,getString(R.string.change_success));
            nickText.setText(savedNick);
            emailText.setText(savedEmail);
        }
    }
}
