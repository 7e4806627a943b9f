/*
 * Lets the user fill one of three image slots from the camera or the album, uploads that photo,
 * then submits a voucher save request. A tap on a slot stores it in currentImageView and opens the
 * source dialog. onActivityResult halves the bitmap, keeps it in currentBitmap and sends request
 * 1, whose reply shows the bitmap in the stored slot and records the server file name. Submit is
 * refused until such a name exists. Request 2 then sends the order id from the intent, the member
 * id and that name, and a state of 0 closes the screen.
 */
package com.dorritia.yibengbeng.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.base.BaseMainApp;
import com.dorritia.yibengbeng.core.AsyncCallBack;
import com.dorritia.yibengbeng.util.BasicTool;
import com.dorritia.yibengbeng.util.ConnectUtil;
import com.dorritia.yibengbeng.util.T;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**上传凭证界面
 * @PackageName:com.dorritia.yibengbeng.main
 */
public class UploadDocumentActivity extends Activity implements View.OnClickListener{

    /**
     * Divisor for both sides of the picked image, so 2 keeps a quarter of the pixels; for example
     * 1200x800 becomes 600x400. It must not be 0.
     */
    private int SCALE = 2;//用来缩放拍照所得到的原始图片
    /**
     * Index of the row checked in the source dialog: 0 is the album, 1 the camera and -1 none.
     */
    private int whichChoose;//选择图片来源 :拍照或者本地上传
    private final int TAKE_PHOTO = 0X00001;//拍照的请求码
    /**
     * Only TAKE_PHOTO is tested in onActivityResult, so any other request code with an OK result
     * is read as an album pick.
     */
    private final int LOCAL_UPLOAD = 0x00002;//本地照片的请求码
    /**
     * Server-side file name from the last successful upload, and the only name sent on submit. It
     * stays null until an upload reply arrives, and a later upload to any slot replaces it.
     */
    private String currentImageName;//上传图片的名称
    /**
     * Scaled image waiting for its upload reply; the reply handler shows it in currentImageView.
     */
    private Bitmap currentBitmap;//当前图片的bitmap对象
    /**
     * Slot chosen by the last tap; the upload reply writes into whichever slot this points at when
     * the reply arrives.
     */
    private ImageView currentImageView;//当前操作的image对象
    //控件
    private TextView tvSubmit;
    private ImageView ivUpload1;
    private ImageView ivUpload2;
    private ImageView ivUpload3;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_upload_document);
        initHeadView();
        initView();
    }


    /**初始化头部view
     * @method  initHeadView
     */
    private void initHeadView(){
        ImageView ivBack = (ImageView) findViewById(R.id.iv_title_left_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_content_text);
        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);
        tvTitle.setText(R.string.upload_document);
    }

    /**@method  initView:初始化界面控件
     * @return  void
     */
    private void  initView(){
        ivUpload1 = (ImageView) findViewById(R.id.iv_upload_document_1);
        ivUpload2 = (ImageView) findViewById(R.id.iv_upload_document_2);
        ivUpload3 = (ImageView) findViewById(R.id.iv_upload_document_3);
        tvSubmit = (TextView) findViewById(R.id.tv_upload_document_submit);
        ivUpload1.setOnClickListener(this);
        ivUpload2.setOnClickListener(this);
        ivUpload3.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.iv_title_left_back://头部返回图标
                finish();
                break;
            case R.id.iv_upload_document_1://上传凭证1
                currentImageView = ivUpload1;
                showChoiceDialog();
                break;
            case R.id.iv_upload_document_2://上传凭证2
                currentImageView = ivUpload2;
                showChoiceDialog();
                break;
            case R.id.iv_upload_document_3://上传凭证3
                currentImageView = ivUpload3;
                showChoiceDialog();
                break;
            case R.id.tv_upload_document_submit://提交
                // A null name means no upload has returned a file name yet, so only a toast is
                // shown and no request is sent.
                if(currentImageName == null){
                    T.show(this,getString(R.string.upload_document_tip),2);
                    break;
                }
                httpPost(2,getString(R.string.submit_tip));
                break;
            default:
                break;
        }
    }

    /**
     * 显示选择图片来源的dialog
     * @method    showChoiceDialog
     * @return  void
     */
    private void showChoiceDialog(){
        // Reset so that confirming without checking a row does nothing, since the dialog opens
        // with no row checked (-1).
        whichChoose = -1;
        //显示选择图片来源的弹框
        new AlertDialog.Builder(this).setTitle(getString(R.string.user_head_img))
                .setSingleChoiceItems(new String[] { getString(R.string.user_loacal_upload), getString(R.string.user_take_photo) }, -1,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Only records the row; nothing starts until the positive button
                                // is pressed.
                                whichChoose = which;
                            }
                        }).setPositiveButton(getString(R.string.submit_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Follows the order of the items array: index 0 is the album, index 1 the camera.
                if (whichChoose == 0) {
                    Intent albumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(albumIntent, LOCAL_UPLOAD);// 打开相册
                    whichChoose = -1;
                }else if (whichChoose == 1) {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(cameraIntent, TAKE_PHOTO);// 打开相机
                    whichChoose = -1;
                }
            }
        }).show();
    }

    /**
     *
     * @param requestCode   请求判断码
     * @param resultCode    结果判断码
     * @param data  选取图片的返回
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a null intent leaves the slot, the bitmap and the file name
        // unchanged.
        if(resultCode == Activity.RESULT_OK && data != null){
            Bitmap bitmap=null;
            if(requestCode == TAKE_PHOTO){//拍照
                Bundle bundle = data.getExtras();
                // The camera's "data" extra holds a small preview bitmap, not a full-size file.
                bitmap = (Bitmap) bundle.get("data");//得到bitmap图片
            }else {//从相册选取图片
                try{
                    // On failure the exception is printed and bitmap stays null, so the null check
                    // below skips the upload.
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                }catch(FileNotFoundException e){
                    e.printStackTrace();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
            if(bitmap != null){
                //为防止原始图片过大导致内存溢出，这里先缩小原图显示，然后释放原始Bitmap占用的内存
                Bitmap smallBitmap = BasicTool.zoomBitmap(bitmap, bitmap.getWidth() / SCALE, bitmap.getHeight() / SCALE);
                currentBitmap = smallBitmap;
                //释放bitmap所占用的内存空间
                bitmap.recycle();// 选择进行回收
                //上传图片
                httpPost(1,getString(R.string.submit_tip));
            }
        }
    }

    /**服务器请求参数设置
     * @method  httpPost:向服务器发送请求
     * @param tag   表示请求的url
     * @param msg   表示加载动画的提示文字
     * @return  void
     */
    private void httpPost(int tag, String msg){
        String relativeUrl ="";
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        // Tag 1 uploads the scaled image as the string from BasicTool.bitmaptoString. Tag 2 saves
        // the voucher, using the order id passed in as the "oid" extra.
        if(tag == 1){
            try{
                relativeUrl = "order/1234/uploadImgTemp";
                object.put("imgData",BasicTool.bitmaptoString(currentBitmap));
            }catch(JSONException e){
                e.printStackTrace();
            }
        }else if(tag == 2){// 请求凭证保存
            try{
                relativeUrl = "order/1234/saveEcicate";
                object.put("oid",getIntent().getStringExtra("oid"));
                object.put("mid",BaseMainApp.getInstance().mid);
                object.put("imageurl_fileName",currentImageName);//图片名字
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        // The whole JSON object travels as one form field named "param".
        params.put("param",object);
        // The same tag goes to AsyncRequest so the reply is handled by the matching branch.
        ConnectUtil.postRequest(this,relativeUrl,params,new AsyncRequest(this,tag,msg));
    }

    /**
     * Reply handler that branches on the request tag; it also supplies the loading text through
     * getLoadingMsg.
     */
    private class AsyncRequest extends AsyncCallBack{
        private int tag;
        private String msg;
        public AsyncRequest(Context context,int tag,String msg){
            super(context);
            this.tag = tag;
            this.msg = msg;
        }

        @Override
        protected void resultCallBack(JSONObject result){
            super.resultCallBack(result);
            try{
                if(tag == 1){
                    // The file name sits two "data" levels deep. A missing nested object throws
                    // before the image is shown, leaving both the slot and the name unchanged.
                    JSONObject data = result.getJSONObject("data").getJSONObject("data");
                    currentImageView.setImageBitmap(currentBitmap);
                    currentImageName = data.getString("fileName");
                }else if(tag == 2){
                    // State 0 means success, which shows a toast and closes the screen. Any other
                    // state shows the server's msg text, held in a local that shadows the field of
                    // the same name.
                    int state = result.getJSONObject("data").getInt("state");
                    String msg = result.getJSONObject("data").getString("msg");
                    if(state == 0){
                        T.show(UploadDocumentActivity.this,getString(R.string.upload_document_success),2);
                        finish();
                    }else{
                        T.show(UploadDocumentActivity.this,msg,2);
                    }
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
        }



        @Override
        public String getLoadingMsg(){
            // Text given to httpPost, which is R.string.submit_tip for both requests here.
            return msg;
        }

    }

}
