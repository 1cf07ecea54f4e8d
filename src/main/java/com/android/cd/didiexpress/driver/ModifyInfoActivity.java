/*
 * Lets a driver edit profile details (real name, truck load, truck style, box length, city and
 * photo) and submit them to the server. onCreate fills four spinners from DataHelper lists, each
 * with a prompt entry at position 0, then preselects the stored user's values by rebuilding their
 * display text and matching it exactly. A photo comes from the gallery or the camera through
 * startActivityForResult, and mCurrentPhotoFileName holds its file name, including across a
 * restart. On submit, doAuth validates the form; if a new photo was chosen, doPushPhoto uploads it
 * on a worker thread and then calls doUpdateInfo, otherwise doUpdateInfo posts directly. The
 * listeners then refresh user info and close the screen with RESULT_OK.
 */
package com.android.cd.didiexpress.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.cd.didiexpress.driver.apis.DidiApis;
import com.android.cd.didiexpress.driver.apis.ResponseHandler;
import com.android.cd.didiexpress.driver.common.DialogFactory;
import com.android.cd.didiexpress.driver.common.PhotoSelectionTools;
import com.android.cd.didiexpress.driver.common.ThreadPool;
import com.android.cd.didiexpress.driver.common.Utils;
import com.android.cd.didiexpress.driver.database.DataHelper;
import com.android.cd.didiexpress.driver.objects.City;
import com.android.cd.didiexpress.driver.objects.TruckLength;
import com.android.cd.didiexpress.driver.objects.TruckLoad;
import com.android.cd.didiexpress.driver.objects.TruckProp;
import com.android.cd.didiexpress.driver.objects.UserInfo;
import com.android.cd.didiexpress.driver.view.GeneralDialog;
import com.novoda.imageloader.core.ImageManager;
import com.novoda.imageloader.core.model.ImageTag;
import com.novoda.imageloader.core.model.ImageTagFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Handles clicks on the photo view and the submit button itself, so onClick dispatches on the view
 * id.
 */
public class ModifyInfoActivity extends Activity implements OnClickListener {

    /**
     * Request codes that onActivityResult switches on: code 0 is a raw camera shot that is then
     * sent to cropping under code 1, and code 3 is a gallery pick whose result is loaded straight
     * into the photo view, just like code 1.
     */
    private static final int REQUEST_AVTAR_TAKEN_PHOTO_CROP = 1;
    private static final int REQUEST_AVTAR_TAKEN_PHOTO = 0;
    private static final int REQUEST_AVTAR_PICK_PHOTO_CROP = 3;
    
    private Boolean isAuditFailed;
    
    private Spinner mCarTonsView;
    private Spinner mCarStyleView;
    private Spinner mCarLengthView;
    private EditText mTrueNameView;
    private Spinner mCityView;
    
    private ArrayAdapter<String> mCarTonsadapter;
    private ArrayAdapter<String> mCarStyleadapter;
    private ArrayAdapter<String> mCarLengthadapter;
    private ArrayAdapter<String> mCityadapter;
    
    
    /**
     * Source lists behind the spinners; spinner position p maps to index p - 1 because position 0
     * holds the prompt text.
     */
    private List<TruckLoad> mTruckLoads;
    private List<TruckProp> mTruckprop;
    private List<TruckLength> mTruckLength;
    private List<City> mCitys;
    
    private ImageView mPhotoView;
    
    /**
     * Bare file name under PhotoSelectionTools.NEW_PHOTO_DIR_PATH: at first the stored one from
     * preferences, then a freshly generated name each time the user picks or takes a photo.
     */
    private String mCurrentPhotoFileName;
    
    private SharedPreferences mSharedP;
    
    private Button mSubmitView;
    /**
     * MD5 name of the uploaded photo, set by doPushPhoto just before doUpdateInfo sends it.
     */
    private String mPhotoStr;
    
    /**
     * Loading dialog shown by doAuth and dismissed by whichever authListener callback ends the
     * submission.
     */
    private Dialog mProgress;
    
    /**
     * Set by onActivityResult once a photo was taken or picked, and tells doAuth to upload before
     * updating.
     */
    private boolean needUpdatePhoto;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifyinfo);
        
        mPhotoView = (ImageView)findViewById(R.id.auth_photo);
        mPhotoView.setOnClickListener(this);
        
        mCarTonsView = (Spinner)findViewById(R.id.auth_car_tonnage);
        mTruckLoads = DataHelper.getTruckLoad();
        ArrayList<String> truckLoadsname = new ArrayList<String>();
        truckLoadsname.add("吨位");
        // Each load name gets a ton suffix (for example "2" becomes "2吨"), except the entry named
        // "100", which shows the over-5-ton label. The preselection below rebuilds the same text
        // from the stored value.
        for (TruckLoad t : mTruckLoads) {
            if (t.getName().equals("100")) {
                truckLoadsname.add("大于5吨");
                continue;
            }
            
            truckLoadsname.add(t.getName() + "吨");
        }
        
        mCarTonsadapter = new ArrayAdapter<String>(ModifyInfoActivity.this,
                android.R.layout.simple_spinner_dropdown_item, truckLoadsname);
        mCarTonsView.setAdapter(mCarTonsadapter);
        
        mCarStyleView = (Spinner)findViewById(R.id.auth_car_style);
        mTruckprop = DataHelper.getTruckProp();
        
        ArrayList<String> truckPropName = new ArrayList<String>();
        truckPropName.add("样式");
        // Iterates over a copy because the loop removes entries from mTruckprop itself, and
        // removing from the list being iterated would throw ConcurrentModificationException.
        for (TruckProp t : new ArrayList<TruckProp>(mTruckprop)) {
            // "不限" is left out of the spinner and out of mTruckprop, so doUpdateInfo can map
            // positions onto mTruckprop with only the -1 offset.
            if ("不限".equals(t.getName())) {
                mTruckprop.remove(t);
                continue;
            }
            
            truckPropName.add(t.getName());
        }
        mCarStyleadapter = new ArrayAdapter<String>(ModifyInfoActivity.this,
                android.R.layout.simple_spinner_dropdown_item, truckPropName);
        mCarStyleView.setAdapter(mCarStyleadapter);
        
        mCarLengthView = (Spinner)findViewById(R.id.auth_car_length);
        mTruckLength = DataHelper.getTruckLength();
        ArrayList<String> truckLengthName = new ArrayList<String>();
        truckLengthName.add("厢长");
        for (TruckLength t : mTruckLength) {
            // The label is "min-max米", so a range of 4 to 6 shows as "4-6米". The preselection
            // below builds the same string from the user's stored min and max.
            truckLengthName.add(t.getMin() + "-" + t.getMax() + "米");
        }
        mCarLengthadapter = new ArrayAdapter<String>(ModifyInfoActivity.this,
                android.R.layout.simple_spinner_dropdown_item, truckLengthName);
        mCarLengthView.setAdapter(mCarLengthadapter);
        
        mTrueNameView = (EditText)findViewById(R.id.auth_name);
        
        mSubmitView = (Button)findViewById(R.id.auth_done);
        mSubmitView.setOnClickListener(this);
        
        mCityView = (Spinner)findViewById(R.id.auth_city);
        mCitys = DataHelper.getCities();
        ArrayList<String> citiyname = new ArrayList<String>();
        citiyname.add("所在城市");
        for (City city : mCitys) {
            citiyname.add(city.getName());
        }
        
        mCityadapter = new ArrayAdapter<String>(ModifyInfoActivity.this,
                android.R.layout.simple_spinner_dropdown_item, citiyname);
        mCityView.setAdapter(mCityadapter); 
        
        isAuditFailed = getIntent().getBooleanExtra("audit_failed", false);
        
        mSharedP = PreferenceManager.getDefaultSharedPreferences(this);
        setActionbar();
        // Runs before the saved state is read, so a file name restored from the bundle overrides
        // the one loaded from preferences.
        loadUserInfo();
        if (savedInstanceState != null) {
            // The camera or gallery that was open when the system ended this screen writes here.
            mCurrentPhotoFileName = savedInstanceState.getString("photo_file_name");
        }
        
        // Tags are built at 200x200 for every image loaded into mPhotoView, here and in
        // onActivityResult.
        imageTagFactory = ImageTagFactory.newInstance();
        imageTagFactory.setHeight(200);
        imageTagFactory.setWidth(200);

        imageManager = DidiApplication.getImageManager();
        String path = PhotoSelectionTools.NEW_PHOTO_DIR_PATH + "/" + mCurrentPhotoFileName;
        File photo = new File(path);
        // Shows the current photo only when its file is present on disk.
        if (photo.isFile() && photo.exists()) {
            ImageTag tag = imageTagFactory.build(path, this);
            mPhotoView.setTag(tag);
            imageManager.getLoader().load(mPhotoView);
        }
        
        
        // Each stored value is turned into the display text its spinner uses and located by exact
        // match. For example, a stored load of "100" becomes the over-5-ton label.
        if (info != null) {
            String s = null;
            if (info.getTruck_load().equals("100")) {
                s = "大于5吨";
            } else {
                s = info.getTruck_load() + "吨";
            }
            mCarTonsView.setSelection(getPropertyId(s, truckLoadsname));
        }
        
       
        if (info != null) {
            mCarStyleView.setSelection(getPropertyId(info.getTruck_prop(), truckPropName));
        }
        
       
            if (info != null) {
            mCarLengthView.setSelection(getPropertyId(info.getTruck_min_length() + "-"
                    + info.getTruck_max_length() + "米", truckLengthName));
        }
       
        
        if (info != null) {
            mCityView.setSelection(getPropertyId(info.getCity(), citiyname));
        }
        
    }
    
    /**
     * Linear search for an exact match; it returns the first matching index, or -1 when the value
     * is not in the list.
     */
    private int getPropertyId(String value, ArrayList<String> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(value)) {
                return i;
            }
        }
        return -1;
    }
    
    private int getPropertyIdByContaints(String value, ArrayList<String> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).contains(value)) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Stored record for the current phone number; it is null when none exists, and every
     * preselection in onCreate checks for that.
     */
    UserInfo info;
    /**
     * The photo name comes from the "user_photo_path" preference, which doPushPhoto writes after a
     * successful upload, and defaults to an empty string.
     */
    private void loadUserInfo() {
        info = DataHelper.getUserInfo(DidiApplication.getPhone());
        if (info != null) {
            mTrueNameView.setText(info.getName());
            mCurrentPhotoFileName = mSharedP.getString("user_photo_path", "");
        }
    }
    
    private void setActionbar() {
        
        // The action bar's back control simply finishes the screen without submitting anything.
        CustomActionBar actionbar = new CustomActionBar(this);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setActionBarTitle(R.string.title_activity_auth_modify);
        actionbar.setBackListener(new OnClickListener() {
           
            @Override
            public void onClick(View view) {
                ModifyInfoActivity.this.finish();
            }
        });
        
        actionbar.show();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Page start/end and session calls are paired with those in onPause so the analytics
        // library can time this screen.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }
    
    /**
     * Item 0 picks from the gallery and item 1 takes a photo. Each generates a new temporary file
     * name before launching, because onActivityResult reads the result from that file name.
     */
    private void showDialog() {
        String[] chooseItems = getResources().getStringArray(R.array.pick_photo_selection);
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.auth_photo_dlg_tilte))
                .setItems(chooseItems, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                mCurrentPhotoFileName = PhotoSelectionTools.generateTempPhotoFileName();
                                Intent pickPhotoIntent = PhotoSelectionTools
                                        .getPhotoPickIntent(mCurrentPhotoFileName);
                                startActivityForResult(pickPhotoIntent, REQUEST_AVTAR_PICK_PHOTO_CROP);
                                break;

                            case 1:
                                mCurrentPhotoFileName = PhotoSelectionTools.generateTempPhotoFileName();
                                Intent takePhotoIntent = PhotoSelectionTools.getTakePhotoIntent(mCurrentPhotoFileName);
                                startActivityForResult(takePhotoIntent, REQUEST_AVTAR_TAKEN_PHOTO);
                                break;

                            default:
                                break;
                        }
                    }
                }).setNegativeButton(getResources().getString(R.string.auth_photo_dlg_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();

    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.auth_photo:
                showDialog();
                break;
            case R.id.auth_done:
                doAuth();
                break;
            default:
                break;
        }
        
    }
    
    /**
     * The checks run in order and the first failure shows a toast and returns, so nothing is sent.
     * A spinner at position 0 is still showing its prompt.
     */
    private void doAuth() {
        
        if (TextUtils.isEmpty(mTrueNameView.getText())) {
            Toast.makeText(this, "请输入中文姓名！", Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (mCarTonsView.getSelectedItemPosition() == 0) {
            Toast.makeText(this, "请选择车容量！", Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (mCarStyleView.getSelectedItemPosition() == 0) {
            Toast.makeText(this, "请选择样式！", Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (mCityView.getSelectedItemPosition() == 0) {
            Toast.makeText(this, "请选择城市！", Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (mCarLengthView.getSelectedItemPosition() == 0) {
            Toast.makeText(this, "请选择厢长！", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Pattern.matches requires the whole input to match, so the name must be 2 to 6
        // characters, all in the CJK range U+4E00 to U+9FA5. Two such characters pass, while one
        // character, seven characters or any Latin letter fails.
        String regx = "([\u4e00-\u9fa5]{2,6})";
        if (!Pattern.matches(regx, mTrueNameView.getText().toString())) {
            Toast.makeText(this, "请输入2~6位中文姓名！", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // The dialog is shown before either path runs; the upload path reaches authListener
        // through doUpdateInfo or through its own failure call.
        mProgress = DialogFactory.createLoadingDialog(this);
        mProgress.show();
        if (needUpdatePhoto) {
            doPushPhoto();
        } else {
            doUpdateInfo();
        }
        
    }
    
    /**
     * Relies on doAuth having rejected position 0 on every spinner, so each position minus one is
     * a valid index. For example, city position 3 reads mCitys.get(2).
     */
    private void doUpdateInfo() {
        TruckLoad truckLoad = mTruckLoads.get(mCarTonsView.getSelectedItemPosition() - 1);
        String load_id = String.valueOf(truckLoad.getId());
        
        TruckProp truckProp = mTruckprop.get(mCarStyleView.getSelectedItemPosition() - 1);
        String prop_id = String.valueOf(truckProp.getId());
        
        TruckLength truckLength = mTruckLength.get(mCarLengthView.getSelectedItemPosition() - 1);
        String length_id = String.valueOf(truckLength.getId());
        
        City selectedCity = mCitys.get(mCityView.getSelectedItemPosition() - 1);
        String cityId = String.valueOf(selectedCity.getId());
        
        String name = mTrueNameView.getText().toString();
        
        // mPhotoStr is null when no new photo was chosen.
        DidiApis.doPostUpdateUserInfo(null, load_id, prop_id, length_id, name, null, 
                cityId, mPhotoStr, null, null,
                null, authListener);
        
    }
    
    /**
     * run() executes on a pool thread: it hashes the cropped file to get its upload name and
     * uploads it over FTP. It returns that name only if both steps succeed, and otherwise returns
     * null.
     */
    private void doPushPhoto() {
        ThreadPool threadPool = DidiApplication.getmThreadPool();
        
        threadPool.execute(new ThreadPool.Job<String>() {

            @Override
            public String run() {
                String path = PhotoSelectionTools.pathForNewCameraPhoto(mCurrentPhotoFileName);
                String name = Utils.getFileMD5String(path);
                
                if (name != null && DidiApis.upLoadtoFTP(name, path)) {
                    return name;
                } else {
                    return null;
                }

            }

            @Override
            public void onJobDone(String t) {
                System.out.println("" + t);
                // A null name means hashing or uploading failed, so the job takes the same failure
                // path as a failed update, which dismisses the progress dialog.
                if (t == null) {
                    authListener.onFailure(null);
                    return;
                }
                mPhotoStr = t;
                // Saves the file name so the next visit to this screen shows the uploaded photo.
                mSharedP.edit().putString("user_photo_path", mCurrentPhotoFileName).commit();
                doUpdateInfo();
            }
        });
    }
    
    
    /**
     * Shared by the upload and update paths, and the only place the progress dialog is dismissed.
     */
    ResponseHandler.RequestListener authListener = new ResponseHandler.RequestListener() {

        @Override
        public void onFailure(String msg) {
            mProgress.dismiss();
            Toast.makeText(ModifyInfoActivity.this, "提交资料失败", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onSuccess() {
            mProgress.dismiss();
            final GeneralDialog dialog = DialogFactory.createGeneralDialog(ModifyInfoActivity.this,
                    "提交资料成功");
            
            dialog.setLeftBtn("确定", new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // After the user confirms, the screen fetches fresh user info; infoListener
                    // then closes the screen either way.
                    DidiApis.doGetUserInfo("0", infoListener);
                }
            });
            dialog.show();
        }

    };
    
    /**
     * Both outcomes set RESULT_OK and finish, so the caller treats the submission as done even if
     * the refresh fails. Only a successful refresh also clears rescue info through Utils.
     */
    ResponseHandler.RequestListenerWithObject<UserInfo> infoListener 
    = new ResponseHandler.RequestListenerWithObject<UserInfo>() {

        @Override
        public void onFailure(String msg) {
            setResult(RESULT_OK);
            ModifyInfoActivity.this.finish();
            
        }

        @Override
        public void onSuccess(UserInfo t) {
            setResult(RESULT_OK);
            Utils.clearRescueInfo();
            ModifyInfoActivity.this.finish();
        }
    };
     
    ImageManager imageManager;
    ImageTagFactory imageTagFactory;

    /**
     * Keeps the pending photo file name, so a camera or gallery result that arrives after the
     * system recreated this screen still finds its file.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photo_file_name", mCurrentPhotoFileName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored. A camera result is chained into cropping under
        // the same file name, and crop and pick results load that file into the photo view.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_AVTAR_TAKEN_PHOTO:
                    Intent intent = PhotoSelectionTools.getCropPhotoIntent(this, mCurrentPhotoFileName);
                    startActivityForResult(intent, REQUEST_AVTAR_TAKEN_PHOTO_CROP);
                    needUpdatePhoto = true;
                    break;

                case REQUEST_AVTAR_TAKEN_PHOTO_CROP:
                    String path = PhotoSelectionTools.pathForNewCameraPhoto(mCurrentPhotoFileName);
                    ImageTag tag = imageTagFactory.build(path,this);
                    mPhotoView.setTag(tag);
                    imageManager.getLoader().load(mPhotoView);
                    needUpdatePhoto = true;
                    break;
                case REQUEST_AVTAR_PICK_PHOTO_CROP:
                    String pickpath = PhotoSelectionTools.pathForNewCameraPhoto(mCurrentPhotoFileName);
                    ImageTag pickTag = imageTagFactory.build(pickpath,this);
                    mPhotoView.setTag(pickTag);
                    imageManager.getLoader().load(mPhotoView);
                    needUpdatePhoto = true;
                    break;
                    

                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
}
