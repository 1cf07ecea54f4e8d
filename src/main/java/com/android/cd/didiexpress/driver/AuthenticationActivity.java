/*
 * Collects a driver's verification details (name, plate, truck class, load, style, box length and
 * city) together with an avatar and three licence pictures, and submits them. onCreate fills each
 * spinner from DataHelper with a placeholder at index 0. When a UserInfo arrives in the intent,
 * onCreate preselects the matching entries and loads the stored licence pictures. Picture taps run
 * through onActivityResult, which keeps one temporary file name per picture and recompresses each
 * captured licence photo in place. doAuth validates the form, then uploads the newly taken
 * pictures one after another on the application thread pool in the order avatar, operating,
 * driver's and driving licence, each job starting the next on success. pushProfile then posts
 * everything, and authListener reports the outcome.
 */
package com.android.cd.didiexpress.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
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
import com.android.cd.didiexpress.driver.objects.TruckClass;
import com.android.cd.didiexpress.driver.objects.TruckLength;
import com.android.cd.didiexpress.driver.objects.TruckLoad;
import com.android.cd.didiexpress.driver.objects.TruckProp;
import com.android.cd.didiexpress.driver.objects.UserInfo;
import com.android.cd.didiexpress.driver.view.GeneralDialog;
import com.novoda.imageloader.core.ImageManager;
import com.novoda.imageloader.core.model.ImageTag;
import com.novoda.imageloader.core.model.ImageTagFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Implements OnClickListener itself, so one onClick switch serves the avatar, the three licence
 * views and the submit button.
 */
public class AuthenticationActivity extends Activity implements
        View.OnClickListener {

    /**
     * Avatar request codes. A camera capture (0) is followed by a crop (1), while a gallery pick
     * (3) is displayed straight from the file name handed to the pick intent, so both paths end in
     * the same display step.
     */
    private static final int REQUEST_AVTAR_TAKEN_PHOTO = 0;
    private static final int REQUEST_AVTAR_TAKEN_PHOTO_CROP = 1;
    private static final int REQUEST_AVTAR_PICK_PHOTO_CROP = 3;

    /**
     * Camera capture of the driver's licence. The matching review code 7 comes back when the
     * review screen returns OK, and it starts a fresh capture under this code.
     */
    private static final int REQUEST_TAKE_DRVER_LICENSE = 4;

    private static final int REQUEST_TAKE_DRVER_LICENSE_OK = 7;

    /**
     * Camera capture codes for the driving and operating licences, paired with the review codes 8
     * and 9 in the same way as 4 and 7.
     */
    private static final int REQUEST_TACK_DRVING_LICENSE = 5;

    private static final int REQUEST_TACK_OPERATE_LICENSE = 6;

    private static final int REQUEST_TACK_DRVING_LICENSE_OK = 8;

    private static final int REQUEST_TACK_OPERATE_LICENSE_OK = 9;

    /**
     * Extra key shared by startThisActivity, which stores the UserInfo as a Serializable, and
     * onCreate, which reads it back.
     */
    public static final String USERINFO_KEY = "userinfo";

    private Spinner mCarModelView;

    private ArrayAdapter<String> mCarModeladapter;

    private Spinner mCarTonsView;

    private ArrayAdapter<String> mCarTonsadapter;

    private Spinner mCarStyleView;

    private ArrayAdapter<String> mCarStyleadapter;

    private Spinner mCarLengthView;

    private ArrayAdapter<String> mCarLengthadapter;

    private Spinner mCityView;
    private ArrayAdapter<String> mCityadapter;

    private View mCaptureDrviersLicView;
    private View mCaptureDrivingLicView;

    private ImageView mOperateLicView;

    private Button mSubmitView;

    private ImageView mDrivierPicView;

    private ImageView mDrivingPicView;

    private ImageView mPhotoView;

    private EditText mTrueNameView;

    private EditText mPlateNumberView;

    /**
     * File name of an avatar taken in this screen. Null means no new avatar, which doAuth accepts
     * and the upload chain skips.
     */
    private String mCurrentPhotoFileName;

    /**
     * Licence file names, each set just before its camera intent starts and cleared again if that
     * capture is cancelled. A non-null value makes doAuth accept the licence and puts its picture
     * in the upload chain.
     */
    private String mCurrentDriverslicFileName;

    private String mCurrentDriveringlicFileName;

    private String mCurrentOperatelicFileName;

    /**
     * Truck classes from DataHelper. Spinner position p maps to entry p-1 because the spinner list
     * starts with a placeholder.
     */
    private List<TruckClass> mTruckClass;

    private ArrayList<String> truckclassname;

    private List<TruckLoad> mTruckLoads;

    private ArrayList<String> truckLoadsname;

    private List<TruckProp> mTruckprop;

    /**
     * Style labels without the entry named 不限, so spinner positions no longer line up with
     * mTruckprop. pushProfile therefore reads the id from truckPropIds.
     */
    private ArrayList<String> truckPropName;

    private List<TruckLength> mTruckLength;

    private ArrayList<String> truckLengthName;

    private List<City> mCitys;

    private ArrayList<String> citynames;

    private ArrayList<String> cityIds = new ArrayList<String>();
    private ArrayList<String> truckClassIds = new ArrayList<String>();
    private ArrayList<String> truckLoadIds = new ArrayList<String>();
    /**
     * Style ids in the same order as truckPropName, with the placeholder at index 0, so a spinner
     * position indexes it directly without subtracting 1.
     */
    private ArrayList<String> truckPropIds = new ArrayList<String>();
    private ArrayList<String> truckLengthIds = new ArrayList<String>();

    /**
     * Default preferences, where each successful upload records the local file name of the picture
     * it sent.
     */
    private SharedPreferences mSharedP;

    /**
     * Loading dialog shown by doAuth. It stays up across the whole upload chain until a failing
     * upload or authListener dismisses it.
     */
    private Dialog mProgress;

    private Handler mHandler = new Handler();

    /**
     * Name sent for the avatar, set only from the avatar upload result, so it stays null when no
     * avatar was taken.
     */
    private String mPhotoStr;

    /**
     * Licence names sent with the profile. setViewsData sets them from the last path segment of
     * the stored URLs, and a successful upload replaces them with its own result.
     */
    private String mOperateStr;

    private String mDriversStr;

    private String mDrivingStr;

    private UserInfo userInfo;

    private Boolean isModifyMode;

    /**
     * Shared loader from DidiApplication, used both for stored picture URLs and for local file
     * paths.
     */
    ImageManager imageManager;

    ImageTagFactory imageTagFactory;

    /**
     * Pass null as userInfo for an empty form. A non-null UserInfo is put in the intent so
     * onCreate can prefill the screen.
     */
    public static void startThisActivity(Context context, UserInfo userInfo) {
        Intent intent = new Intent(context, AuthenticationActivity.class);
        intent.putExtra(USERINFO_KEY, userInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);

        mPhotoView = (ImageView) findViewById(R.id.auth_photo);
        mPhotoView.setOnClickListener(this);

        mCarModelView = (Spinner) findViewById(R.id.auth_car_model);
        mTruckClass = DataHelper.getTruckClass();

        truckclassname = new ArrayList<String>();
        // Index 0 of every spinner list is a placeholder label. doAuth rejects position 0, and
        // pushProfile subtracts 1 to reach the data lists.
        truckClassIds.add("车型");
        truckclassname.add("车型");
        for (TruckClass t : mTruckClass) {

            truckclassname.add(t.getName());
        }

        mCarModeladapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, truckclassname);

        mCarModelView.setAdapter(mCarModeladapter);

        mCarTonsView = (Spinner) findViewById(R.id.auth_car_tonnage);

        mTruckLoads = DataHelper.getTruckLoad();

        truckLoadsname = new ArrayList<String>();
        truckLoadIds.add("吨位");
        truckLoadsname.add("吨位");
        for (TruckLoad t : mTruckLoads) {
            // A load named "100" is shown as the over-5-tonne label and every other load as its
            // name plus 吨. Every load adds exactly one label, so positions still match
            // mTruckLoads, and setViewsData rebuilds the same label to preselect it.
            if (t.getName().equals("100")) {
                truckLoadsname.add("大于5吨");
            } else {
                truckLoadIds.add(t.getId() + "吨");
                truckLoadsname.add(t.getName() + "吨");
            }
        }
        mCarTonsadapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, truckLoadsname);

        mCarTonsView.setAdapter(mCarTonsadapter);

        mCarStyleView = (Spinner) findViewById(R.id.auth_car_style);

        mTruckprop = DataHelper.getTruckProp();

        truckPropName = new ArrayList<String>();
        truckPropIds.add("样式");
        truckPropName.add("样式");
        for (TruckProp t : mTruckprop) {
            // Skips the 不限 style, so the style spinner has fewer entries than mTruckprop whenever
            // that entry is present.
            if (!"不限".equals(t.getName())) {
                truckPropIds.add(String.valueOf(t.getId()));
                truckPropName.add(t.getName());
            }
        }
        mCarStyleadapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, truckPropName);

        mCarStyleView.setAdapter(mCarStyleadapter);

        mCarLengthView = (Spinner) findViewById(R.id.auth_car_length);
        mTruckLength = DataHelper.getTruckLength();

        truckLengthName = new ArrayList<String>();
        truckLengthIds.add("厢长");
        truckLengthName.add("厢长");
        for (TruckLength t : mTruckLength) {
            // One label per length, built by truckLengthStr so that setViewsData can produce
            // identical text when matching a stored length.
            truckLengthName.add(truckLengthStr(t.getMin(), t.getMax()));
            truckLengthIds.add(String.valueOf(t.getId()));
        }
        mCarLengthadapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, truckLengthName);

        mCarLengthView.setAdapter(mCarLengthadapter);

        mTrueNameView = (EditText) findViewById(R.id.auth_name);
        mPlateNumberView = (EditText) findViewById(R.id.auth_plate_number);
        mCaptureDrviersLicView = findViewById(R.id.auth_drivers_license);
        mCaptureDrviersLicView.setOnClickListener(this);
        mCaptureDrivingLicView = findViewById(R.id.auth_drivering_license);
        mCaptureDrivingLicView.setOnClickListener(this);

        mOperateLicView = (ImageView) findViewById(R.id.oprate_pic);
        mOperateLicView.setOnClickListener(this);

        mSubmitView = (Button) findViewById(R.id.auth_done);
        mSubmitView.setOnClickListener(this);

        mCityView = (Spinner) findViewById(R.id.auth_city);
        mCitys = DataHelper.getCities();

        citynames = new ArrayList<String>();

        cityIds.add("所在城市");
        citynames.add("所在城市");
        // One label per city in DataHelper order. pushProfile relies on this when it maps the
        // selected position back to mCitys.
        for (City city : mCitys) {

            cityIds.add("city.getId()");
            citynames.add(city.getName());

        }

        mCityadapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, citynames);

        mCityView.setAdapter(mCityadapter);

        mDrivierPicView = (ImageView) findViewById(R.id.drviers_pic);
        mDrivingPicView = (ImageView) findViewById(R.id.drviering_pic);

        mSharedP = PreferenceManager.getDefaultSharedPreferences(this);
        setActionbar();

        // Every image tag asks the loader for a 200x200 picture, for URLs and for captured files
        // alike.
        imageTagFactory = ImageTagFactory.newInstance();
        imageTagFactory.setHeight(200);
        imageTagFactory.setWidth(200);
        imageManager = DidiApplication.getImageManager();

        // Null when the screen was started without the extra. setViewsData then leaves every field
        // at its placeholder.
        userInfo = (UserInfo) getIntent().getSerializableExtra(USERINFO_KEY);
        setViewsData(userInfo);
        if (savedInstanceState != null) {
            // The camera or gallery that was open when the system ended this screen writes to
            // these names.
            mCurrentPhotoFileName = savedInstanceState.getString("photo_file_name");
            mCurrentDriverslicFileName = savedInstanceState.getString("drivers_file_name");
            mCurrentDriveringlicFileName = savedInstanceState.getString("driving_file_name");
            mCurrentOperatelicFileName = savedInstanceState.getString("operate_file_name");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read back in onCreate. Without them, a capture that finishes after
        // the screen is recreated would have no file name to display or upload.
        outState.putString("photo_file_name", mCurrentPhotoFileName);
        outState.putString("drivers_file_name", mCurrentDriverslicFileName);
        outState.putString("driving_file_name", mCurrentDriveringlicFileName);
        outState.putString("operate_file_name", mCurrentOperatelicFileName);
    }

    /**
     * Uses float-to-string concatenation: min 4.2 and max 6.8 give "4.2-6.8米", while whole values
     * keep a decimal, so 4 and 6 give "4.0-6.0米".
     */
    private String truckLengthStr(float min, float max) {

        return min + "-" + max + "米";
    }

    /**
     * Prefills the form from a stored profile. Text fields are set directly, spinners are matched
     * by label, and the stored pictures are loaded by URL. A null userInfo leaves the form
     * untouched.
     */
    private void setViewsData(UserInfo userInfo) {
        if (userInfo != null) {
            mTrueNameView.setText(userInfo.getName());
            mPlateNumberView.setText(userInfo.getTruck_num());
            // set truck_class
            for (int i = 0; i < truckclassname.size(); i++) {
                if (userInfo.getTruck_class() != null
                        && truckclassname.get(i).contains(
                        userInfo.getTruck_class())) {
                    mCarModelView.setSelection(i);
                }
            }
            // set truck_prop
            if (userInfo.getTruck_prop() != null
                    && truckPropName.contains(userInfo.getTruck_prop())) {
                mCarStyleView.setSelection(truckPropName.indexOf(userInfo
                        .getTruck_prop()));
            }
            // Rebuilds the spinner label from the stored load before the lookup. For example, "3"
            // becomes "3吨" and "100" becomes the over-5-tonne label. An unmatched label keeps the
            // placeholder.
            String load = userInfo.getTruck_load();
            if (load != null) {
                if (load.equals("100")) {
                    load = "大于5吨";
                } else {
                    load += "吨";
                }
                if (truckLoadsname.contains(load)) {
                    mCarTonsView.setSelection(truckLoadsname.indexOf(load));
                }
            }
            //set length
            if (truckLengthName.contains(truckLengthStr(userInfo.getTruck_min_length(), userInfo.getTruck_max_length()))) {
                mCarLengthView.setSelection(truckLengthName.indexOf(truckLengthStr(userInfo.getTruck_min_length(), userInfo.getTruck_max_length())));
            }
            //set city
            if (userInfo.getCity() != null && citynames.contains(userInfo.getCity())) {
                mCityView.setSelection(citynames.indexOf(userInfo.getCity()));
            }
            // Each stored picture URL is loaded into its view through the tag set on it. A later
            // capture sets a new tag on the same view and replaces the picture.
            if (userInfo.getTravel_license() != null) {
                ImageTag tagDriverPic = imageTagFactory.build(
                        userInfo.getTravel_license(), this);
                mDrivierPicView.setTag(tagDriverPic);
                imageManager.getLoader().load(mDrivierPicView);
            }
            if (userInfo.getDrive_license() != null) {
                ImageTag tagDrivePic = imageTagFactory.build(
                        userInfo.getDrive_license(), this);
                mDrivingPicView.setTag(tagDrivePic);
                imageManager.getLoader().load(mDrivingPicView);
            }

            if (userInfo.getOperation_license() != null) {
                ImageTag tagOperatePic = imageTagFactory.build(
                        userInfo.getOperation_license(), this);
                mOperateLicView.setTag(tagOperatePic);
                imageManager.getLoader().load(mOperateLicView);
            }

            // set picinfo
            mDriversStr = userInfo.getTravel_license();
            // Keeps only the text after the last slash, so "a/b/123.jpg" becomes "123.jpg". A
            // value with no slash is kept whole, because lastIndexOf returns -1 and the substring
            // starts at 0. The same trimming is applied to the other two licences.
            if (!TextUtils.isEmpty(mDriversStr)) {
                mDriversStr = mDriversStr
                        .substring(mDriversStr.lastIndexOf("/") + 1);
            }
            mDrivingStr = userInfo.getDrive_license();
            if (!TextUtils.isEmpty(mDrivingStr)) {
                mDrivingStr = mDrivingStr
                        .substring(mDrivingStr.lastIndexOf("/") + 1);
            }
            mOperateStr = userInfo.getOperation_license();
            if (!TextUtils.isEmpty(mOperateStr)) {
                mOperateStr = mOperateStr
                        .substring(mOperateStr.lastIndexOf("/") + 1);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName()); // 统计页面
        // Analytics page start and end are paired in onResume and onPause under the class's simple
        // name.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    /**
     * Builds the custom action bar; its back arrow simply finishes this screen.
     */
    private void setActionbar() {
        CustomActionBar actionbar = new CustomActionBar(this);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setActionBarTitle(R.string.title_activity_auth);
        actionbar.setBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AuthenticationActivity.this.finish();
            }
        });
        actionbar.show();
    }

    /**
     * Item 0 of pick_photo_selection opens the gallery and item 1 the camera. Both generate a
     * fresh temp file name first, so the result handler knows where to read the picture. Cancel
     * only dismisses the dialog.
     */
    private void showDialog() {
        String[] chooseItems = getResources().getStringArray(
                R.array.pick_photo_selection);
        new AlertDialog.Builder(AuthenticationActivity.this)
                .setTitle(getResources().getString(R.string.auth_photo_dlg_tilte))
                .setItems(chooseItems,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                switch (which) {
                                    case 0:

                                        mCurrentPhotoFileName = PhotoSelectionTools
                                                .generateTempPhotoFileName();

                                        Intent pickPhotoIntent = PhotoSelectionTools
                                                .getPhotoPickIntent(mCurrentPhotoFileName);
                                        startActivityForResult(pickPhotoIntent,
                                                REQUEST_AVTAR_PICK_PHOTO_CROP);
                                        break;
                                    case 1:

                                        mCurrentPhotoFileName = PhotoSelectionTools
                                                .generateTempPhotoFileName();

                                        Intent takePhotoIntent = PhotoSelectionTools
                                                .getTakePhotoIntent(mCurrentPhotoFileName);
                                        startActivityForResult(takePhotoIntent,
                                                REQUEST_AVTAR_TAKEN_PHOTO);
                                        break;

                                }
                            }
                        })

                .setNegativeButton(getResources().getString(R.string.auth_photo_dlg_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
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

            case R.id.auth_drivers_license:

                // A licence that already has a captured file opens the review screen. Otherwise a
                // fresh name is generated and the camera starts. Testing isFile as well as the
                // name covers a name whose capture never produced a file.
                if (mCurrentDriverslicFileName != null && new File(PhotoSelectionTools.pathForNewCameraPhoto(mCurrentDriverslicFileName)).isFile()) {
                    Intent intent = new Intent(this, PhotoReviewActivity.class);
                    intent.putExtra("photo", PhotoSelectionTools.pathForNewCameraPhoto(mCurrentDriverslicFileName));
                    startActivityForResult(intent, REQUEST_TAKE_DRVER_LICENSE_OK);
                } else {
                    mCurrentDriverslicFileName = PhotoSelectionTools
                            .generateTempPhotoFileName();
                    Intent takePhotoIntent = PhotoSelectionTools
                            .getTakePhotoIntent(mCurrentDriverslicFileName);

                    startActivityForResult(takePhotoIntent, REQUEST_TAKE_DRVER_LICENSE);
                }

                break;
            case R.id.auth_drivering_license:

                // Same review-or-capture choice for the driving licence, returning through codes 8
                // and 5.
                if (mCurrentDriveringlicFileName != null && new File(PhotoSelectionTools.pathForNewCameraPhoto(mCurrentDriveringlicFileName)).isFile()) {
                    Intent intent = new Intent(this, PhotoReviewActivity.class);
                    intent.putExtra("photo", PhotoSelectionTools.pathForNewCameraPhoto(mCurrentDriveringlicFileName));
                    startActivityForResult(intent, REQUEST_TACK_DRVING_LICENSE_OK);
                } else {
                    mCurrentDriveringlicFileName = PhotoSelectionTools
                            .generateTempPhotoFileName();
                    Intent takeintent = PhotoSelectionTools
                            .getTakePhotoIntent(mCurrentDriveringlicFileName);

                    startActivityForResult(takeintent, REQUEST_TACK_DRVING_LICENSE);
                }

                break;

            case R.id.oprate_pic:

                // Same review-or-capture choice for the operating licence, returning through codes
                // 9 and 6.
                if (mCurrentOperatelicFileName != null && new File(PhotoSelectionTools.pathForNewCameraPhoto(mCurrentOperatelicFileName)).isFile()) {
                    Intent intent = new Intent(this, PhotoReviewActivity.class);
                    intent.putExtra("photo", PhotoSelectionTools.pathForNewCameraPhoto(mCurrentOperatelicFileName));
                    startActivityForResult(intent, REQUEST_TACK_OPERATE_LICENSE_OK);
                } else {
                    mCurrentOperatelicFileName = PhotoSelectionTools
                            .generateTempPhotoFileName();
                    Intent takeintent = PhotoSelectionTools
                            .getTakePhotoIntent(mCurrentOperatelicFileName);

                    startActivityForResult(takeintent,
                            REQUEST_TACK_OPERATE_LICENSE);
                }
                break;

            case R.id.auth_done:

                doAuth();
                break;
            default:
                break;
        }
    }

    private void doAuth() {

        // Validation stops at the first failing field with a toast. The empty checks come before
        // the format checks, so an empty name gets the shorter message.
        if (TextUtils.isEmpty(mTrueNameView.getText())) {
            Toast.makeText(this, "请输入中文姓名！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(mPlateNumberView.getText())) {
            Toast.makeText(this, "请输入车牌号", Toast.LENGTH_SHORT).show();
            return;
        }

        // Position 0 is the placeholder in each spinner, so it counts as no choice.
        if (mCarModelView.getSelectedItemPosition() == 0) {
            Toast.makeText(this, "请选择车型！", Toast.LENGTH_SHORT).show();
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

        // A licence passes when a picture was taken in this screen or when the stored profile
        // already holds a non-empty URL for it. With no UserInfo, only a new picture passes.
        if ((mCurrentDriverslicFileName == null) && ((userInfo == null) || TextUtils.isEmpty(userInfo.getTravel_license()))) {
            Toast.makeText(this, "请提供驾驶证！", Toast.LENGTH_SHORT).show();
            return;
        }

        if ((mCurrentDriveringlicFileName == null) && ((userInfo == null) || TextUtils.isEmpty(userInfo.getDrive_license()))) {
            Toast.makeText(this, "请提供行驶证！", Toast.LENGTH_SHORT).show();
            return;
        }

        if ((mCurrentOperatelicFileName == null) && ((userInfo == null) || TextUtils.isEmpty(userInfo.getOperation_license()))) {
            Toast.makeText(this, "请提供运营证！", Toast.LENGTH_SHORT).show();
            return;
        }

        String regx = "([\u4e00-\u9fa5]{2,6})";
        if (!Pattern.matches(regx, mTrueNameView.getText().toString())) {
            Toast.makeText(this, "请输入2~6位中文姓名！", Toast.LENGTH_SHORT).show();
            return;
        }
        // One character from that range followed by exactly six letters or digits, seven
        // characters in all, as in the toast's example.
        String regPlate = "([\u4e00-\u9fa5][0-9a-zA-Z]{6})";
        if (!Pattern.matches(regPlate, mPlateNumberView.getText().toString())) {
            Toast.makeText(this, "请按车牌号正确格式输入，如：渝A23873", Toast.LENGTH_SHORT).show();
            return;
        }

        mProgress = DialogFactory.createLoadingDialog(this);

        mProgress.show();
        // Starts the upload chain at the first picture with a new file. Each job continues with
        // the later ones, and when there are no new pictures the profile is posted straight away.
        if (mCurrentPhotoFileName != null) {
            doPushPhoto();
        } else if (mCurrentOperatelicFileName != null) {
            doPushOprateLic();
        } else if (mCurrentDriverslicFileName != null) {
            doPushDriverLic();
        } else if (mCurrentDriveringlicFileName != null) {
            doPushDrivingLic();
        } else {
            pushProfile();
        }
    }

    /**
     * run names the remote file by the MD5 of the local file and returns null when hashing or the
     * FTP upload fails. onJobDone receives that value and either stops the chain or moves it on.
     */
    private void doPushPhoto() {
        ThreadPool pool = DidiApplication.getmThreadPool();
        pool.execute(new ThreadPool.Job<String>() {

            @Override
            public String run() {
                String path = PhotoSelectionTools
                        .pathForNewCameraPhoto(mCurrentPhotoFileName);

                String name = Utils.getFileMD5String(path);
                if (name != null) {
                    if (!DidiApis.upLoadtoFTP(name, path)) {
                        name = null;
                    }
                }
                return name;
            }

            @Override
            public void onJobDone(String t) {
                System.out.println("" + t);
                // Failure ends the chain and dismisses the dialog. The file names are kept, so
                // tapping submit again restarts the uploads from the avatar.
                if (t == null) {
                    Toast.makeText(AuthenticationActivity.this, "上传头像失败", Toast.LENGTH_SHORT)
                            .show();
                    mProgress.dismiss();
                } else {
                    // Saved for pushProfile, while the local file name goes to preferences under
                    // user_photo_path.
                    mPhotoStr = t;

                    mSharedP.edit()
                            .putString("user_photo_path", mCurrentPhotoFileName)
                            .commit();
                    if (mCurrentOperatelicFileName != null) {
                        doPushOprateLic();
                    } else if (mCurrentDriverslicFileName != null) {
                        doPushDriverLic();
                    } else if (mCurrentDriveringlicFileName != null) {
                        doPushDrivingLic();
                    } else {
                        pushProfile();
                    }
                }

            }
        });

    }

    /**
     * Second step of the chain: the same hash-and-upload job for the operating licence picture.
     */
    private void doPushOprateLic() {

        ThreadPool pool = DidiApplication.getmThreadPool();
        pool.execute(new ThreadPool.Job<String>() {

            @Override
            public String run() {
                String path = PhotoSelectionTools
                        .pathForNewCameraPhoto(mCurrentOperatelicFileName);
                String name = Utils.getFileMD5String(path);
                if (name != null) {
                    if (!DidiApis.upLoadtoFTP(name, path)) {
                        name = null;
                    }
                }
                return name;
            }

            @Override
            public void onJobDone(String t) {
                System.out.println("" + t);
                if (t == null) {
                    Toast.makeText(AuthenticationActivity.this, "上传运营证失败", Toast.LENGTH_SHORT)
                            .show();
                    mProgress.dismiss();
                } else {
                    mOperateStr = t;

                    mSharedP.edit()
                            .putString("user_operate_path",
                                    mCurrentOperatelicFileName).commit();
                    // Continues with the driver's and then the driving licence, skipping any that
                    // has no new file.
                    if (mCurrentDriverslicFileName != null) {
                        doPushDriverLic();
                    } else if (mCurrentDriveringlicFileName != null) {
                        doPushDrivingLic();
                    } else {
                        pushProfile();
                    }
                }

            }
        });

    }

    /**
     * Third step: uploads the driver's licence picture, and on success stores its name in
     * mDriversStr, replacing any name taken from the stored profile.
     */
    private void doPushDriverLic() {

        ThreadPool pool = DidiApplication.getmThreadPool();
        pool.execute(new ThreadPool.Job<String>() {

            @Override
            public String run() {
                String path = PhotoSelectionTools
                        .pathForNewCameraPhoto(mCurrentDriverslicFileName);
                String name = Utils.getFileMD5String(path);

                if (name != null) {
                    if (!DidiApis.upLoadtoFTP(name, path)) {
                        name = null;
                    }
                }
                return name;
            }

            @Override
            public void onJobDone(String t) {
                System.out.println("" + t);
                if (t == null) {
                    Toast.makeText(AuthenticationActivity.this, "上传驾驶证失败", Toast.LENGTH_SHORT)
                            .show();
                    mProgress.dismiss();
                } else {
                    mDriversStr = t;

                    mSharedP.edit()
                            .putString("user_drivers_path",
                                    mCurrentDriverslicFileName).commit();
                    // Only the driving licence can still follow; without one the profile is
                    // posted.
                    if (mCurrentDriveringlicFileName != null) {
                        doPushDrivingLic();
                    } else {
                        pushProfile();
                    }
                }

            }
        });

    }

    /**
     * Last upload in the chain, so success always goes on to pushProfile.
     */
    private void doPushDrivingLic() {

        ThreadPool pool = DidiApplication.getmThreadPool();
        pool.execute(new ThreadPool.Job<String>() {

            @Override
            public String run() {
                String path = PhotoSelectionTools
                        .pathForNewCameraPhoto(mCurrentDriveringlicFileName);

                String name = Utils.getFileMD5String(path);
                if (name != null) {
                    if (!DidiApis.upLoadtoFTP(name, path)) {
                        name = null;
                    }
                }
                return name;
            }

            @Override
            public void onJobDone(String t) {
                if (t == null) {
                    Toast.makeText(AuthenticationActivity.this, "上传行驶证失败", Toast.LENGTH_SHORT)
                            .show();
                    mProgress.dismiss();
                } else {
                    mDrivingStr = t;

                    mSharedP.edit()
                            .putString("user_driving_path",
                                    mCurrentDriveringlicFileName).commit();
                    pushProfile();
                }

            }
        });

    }

    private void pushProfile() {
        // Reads every selection by spinner position. doAuth has already rejected position 0, so
        // subtracting 1 never gives -1. For example, position 3, the third real class, is
        // mTruckClass.get(2).
        TruckClass truckClass = mTruckClass.get(mCarModelView
                .getSelectedItemPosition() - 1);
        String truck_class_id = String.valueOf(truckClass.getId());
        TruckLoad truckLoad = mTruckLoads.get(mCarTonsView
                .getSelectedItemPosition() - 1);
        String load_id = String.valueOf(truckLoad.getId());
        // the style list skips some entries, so take the id from the list built alongside it
        String prop_id = truckPropIds.get(mCarStyleView
                .getSelectedItemPosition());
        TruckLength truckLength = mTruckLength.get(mCarLengthView
                .getSelectedItemPosition() - 1);
        String length_id = String.valueOf(truckLength.getId());

        // One city label per entry and no skipped entries, so position minus 1 is the index into
        // mCitys.
        City cityP = mCitys.get(mCityView.getSelectedItemPosition() - 1);
        String city = String.valueOf(cityP.getId());

        String name = mTrueNameView.getText().toString();

        String num = mPlateNumberView.getText().toString();

        // Posts the form with the picture names, which are either fresh upload results or the
        // names kept from setViewsData. authListener receives the outcome.
        DidiApis.doPostRegisterFinalized(truck_class_id, load_id, prop_id,
                length_id, name, num, city, mPhotoStr, mDriversStr,
                mDrivingStr, mOperateStr, authListener);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Successful results are handled; a cancelled capture or pick drops its file name, as no
        // picture was taken under it, while a cancelled crop leaves the uncropped picture.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_AVTAR_TAKEN_PHOTO:

                    // A camera avatar goes on to the crop screen under the same file name, so the
                    // crop result is read from that same path.
                    Intent intent = PhotoSelectionTools.getCropPhotoIntent(this,
                            mCurrentPhotoFileName);

                    startActivityForResult(intent,
                            REQUEST_AVTAR_TAKEN_PHOTO_CROP);
                    break;
                case REQUEST_AVTAR_TAKEN_PHOTO_CROP:

                    String path = PhotoSelectionTools
                            .pathForNewCameraPhoto(mCurrentPhotoFileName);

                    ImageTag tag = imageTagFactory.build(path, this);
                    mPhotoView.setTag(tag);
                    imageManager.getLoader().load(mPhotoView);

                    break;

                // A gallery pick is shown directly from the file name given to the pick intent,
                // with no separate crop step.
                case REQUEST_AVTAR_PICK_PHOTO_CROP:

                    String pickpath = PhotoSelectionTools
                            .pathForNewCameraPhoto(mCurrentPhotoFileName);

                    ImageTag pickTag = imageTagFactory.build(pickpath, this);
                    mPhotoView.setTag(pickTag);
                    imageManager.getLoader().load(mPhotoView);

                    break;

                // Captured licence photos are recompressed in place before display, so a later
                // upload hashes and sends the smaller file.
                case REQUEST_TAKE_DRVER_LICENSE:
                    String driverPath = PhotoSelectionTools
                            .pathForNewCameraPhoto(mCurrentDriverslicFileName);

                    comperssImage(driverPath);

                    ImageTag driverTag = imageTagFactory.build(driverPath, this);
                    mDrivierPicView.setTag(driverTag);
                    imageManager.getLoader().load(mDrivierPicView);

                    break;
                case REQUEST_TACK_DRVING_LICENSE:
                    String drivingPath = PhotoSelectionTools
                            .pathForNewCameraPhoto(mCurrentDriveringlicFileName);
                    comperssImage(drivingPath);
                    ImageTag drivingTag = imageTagFactory.build(drivingPath, this);
                    mDrivingPicView.setTag(drivingTag);
                    imageManager.getLoader().load(mDrivingPicView);
                    break;

                case REQUEST_TACK_OPERATE_LICENSE:
                    String operatePath = PhotoSelectionTools
                            .pathForNewCameraPhoto(mCurrentOperatelicFileName);
                    comperssImage(operatePath);
                    ImageTag operateTag = imageTagFactory.build(operatePath, this);
                    mOperateLicView.setTag(operateTag);
                    imageManager.getLoader().load(mOperateLicView);
                    break;

                // The review screen returned OK, which means retake. A new name replaces the old
                // one, so cancelling this capture clears the name and the earlier picture is no
                // longer counted by doAuth.
                case REQUEST_TAKE_DRVER_LICENSE_OK:
                    mCurrentDriverslicFileName = PhotoSelectionTools
                            .generateTempPhotoFileName();
                    Intent takePhotoIntent = PhotoSelectionTools
                            .getTakePhotoIntent(mCurrentDriverslicFileName);
                    startActivityForResult(takePhotoIntent, REQUEST_TAKE_DRVER_LICENSE);
                    break;
                case REQUEST_TACK_DRVING_LICENSE_OK:
                    mCurrentDriveringlicFileName = PhotoSelectionTools
                            .generateTempPhotoFileName();
                    Intent takeIntent = PhotoSelectionTools
                            .getTakePhotoIntent(mCurrentDriveringlicFileName);
                    startActivityForResult(takeIntent, REQUEST_TACK_DRVING_LICENSE);
                    break;
                case REQUEST_TACK_OPERATE_LICENSE_OK:
                    mCurrentOperatelicFileName = PhotoSelectionTools
                            .generateTempPhotoFileName();
                    Intent takeOperateIntent = PhotoSelectionTools
                            .getTakePhotoIntent(mCurrentOperatelicFileName);
                    startActivityForResult(takeOperateIntent, REQUEST_TACK_OPERATE_LICENSE);
                    break;
            }
            // Only successful results reach the superclass. Cancelled review screens fall through
            // every branch below and keep their existing picture.
            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_AVTAR_TAKEN_PHOTO || requestCode == REQUEST_AVTAR_PICK_PHOTO_CROP) {
            mCurrentPhotoFileName = null;
        } else if (requestCode == REQUEST_TAKE_DRVER_LICENSE) {
            mCurrentDriverslicFileName = null;
        } else if (requestCode == REQUEST_TACK_DRVING_LICENSE) {
            mCurrentDriveringlicFileName = null;
        } else if (requestCode == REQUEST_TACK_OPERATE_LICENSE) {
            mCurrentOperatelicFileName = null;
        }

    }

    /**
     * Callback for the profile post. Both outcomes dismiss the dialog that doAuth showed.
     */
    ResponseHandler.RequestListener authListener = new ResponseHandler.RequestListener() {

        @Override
        public void onFailure(String t) {
            mProgress.dismiss();
            // Shows the failure text passed to the listener in a long toast, leaving the form as
            // filled for another try.
            Toast.makeText(AuthenticationActivity.this, t, Toast.LENGTH_LONG)
                    .show();
        }

        @Override
        public void onSuccess() {

            mProgress.dismiss();

            GeneralDialog dialog = DialogFactory.createGeneralDialog(
                    AuthenticationActivity.this, "提交资料成功");

            // Confirming closes this screen and opens AuditActivity in its place.
            dialog.setLeftBtn("确定", new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AuthenticationActivity.this.finish();
                    Intent intent = new Intent(AuthenticationActivity.this,
                            AuditActivity.class);
                    AuthenticationActivity.this.startActivity(intent);

                }

            });
            dialog.show();

        }

    };

    /**
     * Shrinks a photo in place. A bounds-only decode gives its size, a sample size is chosen from
     * the longer side, and the subsampled bitmap is written back as JPEG at quality 90 over the
     * same path. A missing file is left alone.
     */
    private void comperssImage(String srcPath) {
        File file = new File(srcPath);
        if (file.exists()) {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inJustDecodeBounds = true;
            Bitmap bitmaptmp = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空
            newOpts.inJustDecodeBounds = false;
            int w = newOpts.outWidth;
            int h = newOpts.outHeight;
            float hh = 800f;
            float ww = 480f;
            int be = 1;
            // Landscape images are scaled by width against 480 and portrait images by height
            // against 800, truncating. For example, 3264x2448 gives 3264/480 = 6.8, so 6. Square
            // images match neither branch and keep 1.
            if (w > h && w > ww) {
                be = (int) (newOpts.outWidth / ww);
            } else if (w < h && h > hh) {
                be = (int) (newOpts.outHeight / hh);
            }
            // A sample size below 1 is not meaningful to the decoder, so be is held at 1 or more.
            if (be <= 0) {
                be = 1;
            }
            // The decoder rounds inSampleSize down to a power of two, so 6 decodes at a quarter of
            // each side, 816x612 in the example above.
            newOpts.inSampleSize = be;// 设置缩放比例
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            // The original file is deleted before the new bytes are written. If writing fails,
            // only the stack trace is printed, and the file may be missing or partial afterwards.
            file.delete();
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(srcPath);
                fileOutputStream.write(baos.toByteArray(), 0, baos.size());
                fileOutputStream.flush();
                fileOutputStream.close();
                baos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

}
