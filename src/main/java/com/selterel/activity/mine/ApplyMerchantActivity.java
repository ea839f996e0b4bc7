/*
 * Collects a shop application (name, category, hours, keywords, intro, price limit, phone, address
 * and a logo image) and submits it in two chained network posts. onCreate reads the signed-in
 * user, prefills address and phone, and fetches the category list into tlist. Tapping the category
 * row sends that list as JSON to TypeListActivity, and its result under request code 10 sets
 * typeList. The logo comes from the camera or gallery, goes through a 4:3 crop activity, and is
 * saved as a JPEG held in cropfile. Submit checks the fields, the image and the agreement box,
 * uploads the image, and only after a successful upload posts the application with the returned
 * image URL.
 */
package com.selterel.activity.mine;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.HelpDetailActivity;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.ImgUrl;
import com.selterel.entity.TypeList;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.MsgList;
import com.selterel.entity.pub.Null;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.DensityUtil;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.view.CustomDialog;
import com.selterel.view.MyProgressDialog;
import com.selterel.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;

/**
 * 申请商家
 */
public class ApplyMerchantActivity extends MatchActionBarActivity implements
        View.OnClickListener, View.OnTouchListener
{

    /**
     * Its change listener copies the checked state into isAgree, which the submit branch of
     * onClick reads.
     */
    private CheckBox cb_isAgree;
    private RelativeLayout rl_type;
    private ImageView head;
    private TextView tip;
    private TextView type, starttime, endtime;
    private EditText adword, name, short_intro, price, address, tel;
    private Button submit;
    private CustomDialog dialog;
    // 已选择的商家分类
    private TypeList typeList = new TypeList();
    /**
     * Category list from queryshoptype; it stays null until that request succeeds and is sent to
     * the category picker as JSON.
     */
    private List<TypeList> tlist;
    private View mPopView;

    private TextView pop_cancle;
    private TextView pop_paizhao;
    private TextView pop_xiangce;
    private PopupWindow mPopupWindow;
    private LinearLayout ll_agreement;

    private static final int PHOTO_ZOOM = 1; // 相册RESULT
    private static final int PHOTO_GRAPH = 3;// 拍照
    /**
     * Request code for the crop activity. Both the camera (PHOTO_GRAPH) and gallery (PHOTO_ZOOM)
     * results lead into startPhotoZoom, whose result returns under this code. The category picker
     * uses the literal request code 10.
     */
    private static final int IMAGE_RESULT = 2;
    private static final String PHOTO_TYPE = "image/*"; // 相片类型
    /**
     * Millisecond timestamp used to name the camera photo and, later, the saved crop file. Only
     * the camera handler sets it, so after a gallery pick it keeps its earlier value, or 0 if the
     * camera was never used.
     */
    private long currentTime;
    private User user;
    /**
     * Set only when a crop result is written in onActivityResult. Submit refuses to upload while
     * it is null.
     */
    private File cropfile;
    private Bitmap bmp;
    private Gson gson = new Gson();
    // 存放图片地址
    private String imageurl = "";
    // 图片保存文件存放地址
    private String imgpath = "DCIM/camera/";
    /**
     * Mirrors cb_isAgree; submit uploads only while this is true.
     */
    private boolean isAgree = false;

    /**
     * Opens the dialer with MyApplication.serviceTel. Passed as the button handler of the success
     * dialog shown by applyShop.
     */
    View.OnClickListener listener1 = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Uri uri = Uri.parse("tel:" + MyApplication.serviceTel);
            Intent ic = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(ic);
        }
    };

    @Override
    protected void onRestart()
    {
        Log.i(TAG, "onRestart");
        super.onRestart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_apply);

        // initview calls getShequ and getMobile on this user, so a signed-in user is assumed here.
        user = LoginInterceptor.getUserInfo(getApplicationContext());
        // Must exist before queryshoptype, which shows it immediately.
        progress = new MyProgressDialog(this);
        initviewTitle();
        initview();
        // Asynchronous: tlist is filled only when the response arrives, so the category picker can
        // open before the list is loaded.
        queryshoptype();
        initPopupwindows();
    }

    private void initviewTitle()
    {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setCommonTitle(0, 0, 8, 8, R.color.title_bar);
        mTitleBarView.setIvLeftOnclickListener(this);
        mTitleBarView.setTitleText("我要开店");
    }

    private void initview()
    {
        rl_type = (RelativeLayout) findViewById(R.id.user_apply_merchants_rl_type);
        ll_agreement = (LinearLayout) findViewById(R.id.user_apply_merchants_ll_agreement);
        head = (ImageView) findViewById(R.id.user_apply_merchants_iv_img);
        tip = (TextView) findViewById(R.id.user_apply_merchants_tv_tip);
        type = (TextView) findViewById(R.id.user_apply_merchants_type);
        endtime = (TextView) findViewById(R.id.user_apply_merchants_endtime);
        starttime = (TextView) findViewById(R.id.user_apply_merchants_starttime);
        address = (EditText) findViewById(R.id.user_apply_merchants_address);
        adword = (EditText) findViewById(R.id.user_apply_merchants_et_adword);
        name = (EditText) findViewById(R.id.user_apply_merchants_goodname);
        short_intro = (EditText) findViewById(R.id.user_apply_merchants_et_short_intro);
        price = (EditText) findViewById(R.id.user_apply_merchants_price);
        tel = (EditText) findViewById(R.id.user_apply_merchants_tel);
        cb_isAgree = (CheckBox) findViewById(R.id.user_apply_merchants_cb);
        submit = (Button) findViewById(R.id.user_apply_merchants_btn_submit);

        // Keeps isAgree in step with the box so submit needs no view lookup.
        cb_isAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                isAgree = isChecked;
            }
        });


        // Lets the multi-line intro field scroll inside its scrolling parent; see onTouch.
        short_intro.setOnTouchListener(this);
        head.setOnClickListener(this);
        rl_type.setOnClickListener(this);
        ll_agreement.setOnClickListener(this);
        endtime.setOnClickListener(this);
        starttime.setOnClickListener(this);
        submit.setOnClickListener(this);

        // The category text cannot be typed; it is set only from the picker result in
        // onActivityResult, case 10.
        type.setEnabled(false);

        // Prefills address and phone from the user profile; both stay editable.
        address.setText(user.getShequ());
        tel.setText(user.getMobile());
    }

    @Override
    public void hideInput()
    {
        // getCurrentFocus is null when no view has focus, and there is then no window token to
        // pass.
        if (getCurrentFocus() != null)
        {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // 2 is InputMethodManager.HIDE_NOT_ALWAYS.
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        // 选择照片
            case R.id.user_apply_merchants_iv_img:
                // Closes the keyboard first so it does not cover the photo-source popup.
                hideInput();
                // Translucent black backdrop behind the popup's options.
                mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color
                        .parseColor("#70000000")));
                mPopupWindow.showAtLocation(mPopView, Gravity.BOTTOM, 0, 0);
                mPopupWindow.setAnimationStyle(R.style.app_pop);
                mPopupWindow.setOutsideTouchable(true);
                mPopupWindow.setFocusable(true);
                mPopupWindow.update();
                mPopupWindow.showAsDropDown(mPopView);
                break;
            case R.id.user_apply_merchants_rl_type:
                // The picker receives a title, the category list as JSON and the code 10. Its
                // chosen item comes back through onActivityResult under request code 10.
                intent = new Intent(getApplicationContext(), TypeListActivity.class);
                intent.putExtra("title", "类别");
                intent.putExtra("list", gson.toJson(tlist));
                intent.putExtra("resultcode", 10);
                startActivityForResult(intent, 10);
                break;
            case R.id.user_apply_merchants_starttime:
                // 24-hour picker that opens at 12:00 and writes the choice as HH:mm through
                // timeChange. For example, 9 and 5 become "09:05".
                Dialog starttimeDialog = new TimePickerDialog(this,
                        new TimePickerDialog.OnTimeSetListener()
                        {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute)
                            {
                                starttime.setText(timeChange(hourOfDay) + ":" + timeChange(minute));
                            }
                        }, 12, 0, true);
                starttimeDialog.show();
                break;
            case R.id.user_apply_merchants_endtime:
                // Same as the start picker but opens at 22:00.
                Dialog endtimeDialog = new TimePickerDialog(this,
                        new TimePickerDialog.OnTimeSetListener()
                        {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute)
                            {
                                endtime.setText(timeChange(hourOfDay) + ":" + timeChange(minute));
                            }
                        }, 22, 0, true);
                endtimeDialog.show();
                break;
            case R.id.user_apply_merchants_ll_agreement:
                // Shows the agreement page in HelpDetailActivity from the URL constant.
                intent = new Intent(getApplicationContext(), HelpDetailActivity.class);
                intent.putExtra("title", "商家入住协议");
                intent.putExtra("url", APIContact.商家入住协议);
                startActivity(intent);
                break;
            case R.id.user_apply_merchants_btn_submit:
                // All nine texts must be non-empty after trimming. Because the category text is
                // set only by the picker result, this also requires a chosen category. The checks
                // run in order (fields, then image, then agreement), and only the first failure
                // shows its toast.
                if (!TextUtils.isEmpty(name.getText().toString().trim())
                        && !TextUtils.isEmpty(starttime.getText().toString().trim())
                        && !TextUtils.isEmpty(endtime.getText().toString().trim())
                        && !TextUtils.isEmpty(adword.getText().toString().trim())
                        && !TextUtils.isEmpty(short_intro.getText().toString().trim())
                        && !TextUtils.isEmpty(tel.getText().toString().trim())
                        && !TextUtils.isEmpty(price.getText().toString().trim())
                        && !TextUtils.isEmpty(type.getText().toString().trim())
                        && !TextUtils.isEmpty(address.getText().toString().trim()))
                {
                    if (cropfile != null)
                    {
                        if(isAgree)
                        {
                            // Starts the chain: a successful upload calls applyShop, which sends
                            // the form.
                            upload(cropfile);
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), "请阅读并同意《商家入驻协议》！", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "请选择商家图片！", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "信息不完整，请检查一下！", Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Pads a clock value to two digits for the time labels: 7 gives "07" and 15 gives "15".
     */
    public String timeChange(int value)
    {
        String m = "";
        if (value < 10)
        {
            m = "0" + value;
        }
        else
        {
            m = String.valueOf(value);
        }
        return m;
    }

    /**
     * Posts the cropped image with act=uploadimg and dir=shop. The progress dialog shown here
     * stays up through applyShop on success. Each failure branch below dismisses it.
     */
    private void upload(File imgFile)
    {
        progress.show();
        final RequestParams params = new RequestParams();
        params.add("act", "uploadimg");
        params.add("dir", "shop");
        try
        {
            params.put("imgFile", imgFile);
        }
        catch (FileNotFoundException e1)
        {
            e1.printStackTrace();
        }
        HttpUtil.post(params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(String content)
            {

                Log.i("uploadFile", "content:" + content);
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic type Msg<ImgUrl>, so Gson can
                // build the nested item.
                Type type = new TypeToken<Msg<ImgUrl>>()
                {
                }.getType();
                try
                {
                    Msg<ImgUrl> msg = gson.fromJson(content, type);
                    // On success the returned URL is stored for applyShop's shoplogo parameter.
                    // The dialog is left open here because applyShop dismisses it when its own
                    // request ends.
                    if (msg.isSuccess())
                    {
                        ImgUrl im = msg.getItems();
                        imageurl = im.getImageurl();
                        applyShop();
                    }
                    else
                    {
                        Log.i("uploadFile", "失败原因:" + msg.getMsg());
                        progress.dismiss();
                    }
                }
                catch (Exception e)
                {
                    // Reached on malformed JSON, or when parsing yields null and msg.isSuccess()
                    // throws. Either way the chain stops here.
                    Log.i("uploadFile", "数据解析失败:" + content);
                    progress.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, String content)
            {
                // Network or HTTP failure. applyShop is not called, so no application is sent.
                Toast.makeText(getApplicationContext(), "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT)
                        .show();
                progress.dismiss();
            }

        });
    }

    /**
     * 获取商家分类
     */
    private void queryshoptype()
    {
        // Loads the category list that the picker shows.
        progress.show();
        RequestParams params = new RequestParams();
        params.add("act", "queryshoptype");
        HttpUtil.post(params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(String content)
            {
                System.out.println(content);
                Type type = new TypeToken<MsgList<TypeList>>()
                {
                }.getType();
                try
                {
                    MsgList<TypeList> msg = gson.fromJson(content, type);
                    if (msg.isSuccess())
                    {
                        // Replaces any earlier list. On failure tlist keeps its previous value.
                        tlist = msg.getItems();
                    }
                    else
                    {
                        Log.i(TAG, "失败原因:" + msg.getMsg());
                    }
                }
                catch (Exception e)
                {
                    Log.i(TAG, "数据解析失败!");
                }

                // Runs after every success-path outcome, including parse failure, because the
                // catch does not return.
                progress.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, String content)
            {
                Toast.makeText(getApplicationContext(), "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT)
                        .show();
                progress.dismiss();
            }

        });
    }

    /**
     * 申请商家
     */
    private void applyShop()
    {
        // Sends the form as trimmed text. shoptype is the id of the category chosen in the picker,
        // and shoplogo is the URL stored by upload.
        RequestParams params = new RequestParams();
        params.add("act", APIContact.我要开店);
        params.add("userid", user.getUserid());
        params.add("shopname", name.getText().toString().trim());
        params.add("shoptype", typeList.getTypeid());
        params.add("shopintro", short_intro.getText().toString().trim());
        params.add("starttime", starttime.getText().toString().trim());
        params.add("endtime", endtime.getText().toString().trim());
        params.add("shoplimit", price.getText().toString().trim());
        params.add("shoptel", tel.getText().toString().trim());
        params.add("shopkeyword", adword.getText().toString().trim());
        params.add("shopaddress", address.getText().toString().trim());
        params.add("shoplogo", imageurl);
        System.out.println("params.toString()====" + params.toString());
        HttpUtil.post(params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(String content)
            {
                System.out.println(content);
                final Type type = new TypeToken<Msg<Null>>()
                {
                }.getType();
                // A parse error or an empty body only logs and dismisses the progress dialog.
                Msg<Null> msg = null;
                try
                {
                    msg = gson.fromJson(content, type);
                }
                catch (Exception e)
                {
                    Log.i(TAG, "数据解析失败!");
                }
                if (msg == null)
                {
                    progress.dismiss();
                    return;
                }
                if (msg.isSuccess())
                {
                    // Confirmation dialog. Its button runs listener1 to dial customer service.
                    dialog = new CustomDialog(ApplyMerchantActivity.this,
                            R.style.dialog_style,
                            R.layout.pub_custom_dialog, "申请提交成功",
                            "你的开店申请已提交审核，客服将于24小时内回访确认，请耐心等待。为加快审核进度，您可致电客服，电话"
                                    + MyApplication.serviceTel1, "拨打", listener1);
                    dialog.show();
                    // Dismissing the confirmation closes this screen, so the form cannot be
                    // submitted twice from it.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            finish();
                        }
                    });
                }
                else
                {
                    // Server refusal: the reason is logged and shown, and the screen stays open
                    // for another try.
                    Log.i(TAG, "失败原因:" + msg.getMsg());
                    Toast.makeText(getApplicationContext(), "失败原因:" + msg.getMsg(),
                            Toast.LENGTH_SHORT).show();
                }
                // Ends the progress shown by upload, for both the success and refusal branches.
                progress.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, String content)
            {
                // Network failure after a successful upload; the uploaded image URL stays in
                // imageurl.
                Toast.makeText(getApplicationContext(), "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT)
                        .show();
                progress.dismiss();
            }

        });
    }

    // 选择商家图片
    private void initPopupwindows()
    {

        // Built once in onCreate and reused each time the image is tapped.
        mPopView = LayoutInflater.from(this).inflate(
                R.layout.user_photo_popup, null);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; true makes the window focusable.
        mPopupWindow = new PopupWindow(mPopView, -1, -2, true);
        pop_cancle = (TextView) mPopView.findViewById(R.id.chat_app_cancle);
        pop_paizhao = (TextView) mPopView.findViewById(R.id.phone_popup_paizhao);
        pop_xiangce = (TextView) mPopView.findViewById(R.id.phone_popup_xiangce);
        pop_cancle.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                mPopupWindow.dismiss();
            }
        });
        pop_paizhao.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mPopupWindow.dismiss();
                // Makes sure the camera output folder exists before the camera app is asked to
                // write into it.
                File lcoalfile = new File(Environment.getExternalStorageDirectory(), imgpath);
                File dir = new File(lcoalfile.getPath());
                if (!dir.exists())
                { // 判断文件目录是否存在
                    dir.mkdirs(); // 创建
                    System.out.println("创建文件夹成功！");
                }
                Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Stored so onActivityResult can rebuild the same file path once the camera
                // returns.
                currentTime = System.currentTimeMillis();
                // EXTRA_OUTPUT makes the camera write the full photo to this file, not return it
                // in the result intent.
                intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
                        .getExternalStorageDirectory(), imgpath + currentTime + ".jpg")));
                startActivityForResult(intent1, PHOTO_GRAPH);
            }
        });
        pop_xiangce.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mPopupWindow.dismiss();
                // Gallery pick; the chosen image's URI comes back in data.getData() under
                // PHOTO_ZOOM.
                Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PHOTO_TYPE);
                startActivityForResult(intent1, PHOTO_ZOOM);

            }
        });
    }

    /**
     * 裁剪图片
     */
    public void startPhotoZoom(Uri uri)
    {
        // Asks a crop activity for a 4:3 selection scaled to 400x300. With return-data true, the
        // bitmap comes back in the result extras under "data", which the IMAGE_RESULT case reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");// 裁剪框比例
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 3);
        intent.putExtra("outputX", 400);// 输出图片大小
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, IMAGE_RESULT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked before the null-data test, because a camera capture given EXTRA_OUTPUT may
        // return null data. The photo is read from the path built from currentTime, which must
        // still hold the value set when the camera was launched.
        if (requestCode == PHOTO_GRAPH && resultCode == RESULT_OK)
        {
            // 拍照保存的图片路径
            File picture = new File(Environment.getExternalStorageDirectory(), imgpath
                    + currentTime + ".jpg");
            // Sends the captured photo on to cropping. No case below matches PHOTO_GRAPH, so the
            // switch does nothing more with this result.
            startPhotoZoom(Uri.fromFile(picture));
        }

        // Gallery, crop and category results all carry their payload in data, so each is handled
        // only when data is present.
        if (data != null)
        {
            switch (requestCode)
            {
            // 相册选择
                case PHOTO_ZOOM:
                    Uri uri = data.getData();
                    startPhotoZoom(uri);
                    break;
                case IMAGE_RESULT:
                    // The cropped bitmap, at most 400x300, kept in bmp so onDestroy can recycle
                    // it.
                    bmp = (Bitmap) data.getExtras().getParcelable("data");
                    File tmp = new File(Environment.getExternalStorageDirectory(),
                            "Muzhijie/Temp/CropImg");
                    File dir = new File(tmp.getPath());
                    if (!dir.exists())
                    { // 判断文件目录是否存在
                        dir.mkdirs(); // 创建
                        System.out.println("创建图片临时存放文件夹成功！");
                    }
                    // Named by currentTime. For example, a value of 12345 writes
                    // /Muzhijie/Temp/CropImg/12345.jpg under external storage, and a later crop
                    // with the same value overwrites it.
                    cropfile = new File(Environment.getExternalStorageDirectory()
                            + "/Muzhijie/Temp/CropImg/" + currentTime + ".jpg");
                    try
                    {
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(
                                cropfile.getPath()));
                        // Quality 100 keeps the crop at full JPEG quality for upload. A write
                        // failure is only printed, and cropfile still points at the path.
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        bos.flush();
                        bos.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    // Resizes the preview to the screen width minus 30dp, at 4:3. For example, a
                    // width of 1050 gives 1050/4 = 262 in integer division, then 262*3 = 786 for
                    // the height.
                    RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) head.getLayoutParams(); // 取控件head当前的布局参数
                    linearParams.width = DensityUtil.getDisplayWidth(context)
                            - DensityUtil.dip2px(context, 30);
                    linearParams.height = linearParams.width / 4 * 3;
                    head.setLayoutParams(linearParams);

                    head.setImageBitmap(bmp);
                    // Hides the placeholder hint once an image is shown.
                    tip.setVisibility(View.GONE);
                    break;
                case 10:
                    // The picker returns the chosen category as JSON under the key "TypeList". Its
                    // name fills the disabled category field that submit checks.
                    String info = data.getStringExtra("TypeList");
                    typeList = gson.fromJson(info, TypeList.class);

                    System.out.println("info====" + info);
                    type.setText(typeList.getTypename());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (v.getId())
        {
            case R.id.user_apply_merchants_et_short_intro:
                // While the intro field is touched, the scrolling parent is told not to steal the
                // gesture, so the field's own text scrolls.
                v.getParent().requestDisallowInterceptTouchEvent(true);

                switch (event.getAction() & MotionEvent.ACTION_MASK)
                {
                    case MotionEvent.ACTION_UP:
                        // Lifting the finger hands touch handling back to the parent.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                break;

            default:
                break;
        }
        // Returning false lets the field still handle the event itself, for example for focus and
        // cursor placement.
        return false;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Frees the pixels of the last cropped bitmap when the screen is destroyed.
        if (bmp != null)
        {
            bmp.recycle();
        }
        bmp = null;
    }
}
