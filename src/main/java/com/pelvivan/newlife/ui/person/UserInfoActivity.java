/*
 * Edits the user's profile: the form is filled from the server, most choice fields open pickers
 * instead of the keyboard, and save sends every field back in one call. Choice lists such as
 * constellation and education arrive as strings in which a "-1" suffix marks the current value,
 * and fillForm turns them into picker options and initial field text. collectForm reads the form
 * back into string fields, mapping sex and work nature to codes and packing the service check
 * boxes into one text. A head photo returns through the TakePhotoActivity callbacks, is shown and
 * kept in headPath, and is uploaded when the change-head dialog reports back.
 */
package com.pelvivan.newlife.ui.person;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.model.TResult;
import com.pelvivan.newlife.R;
import com.pelvivan.newlife.api.ApiService;
import com.pelvivan.newlife.api.Converter;
import com.pelvivan.newlife.api.ResultCallback;
import com.pelvivan.newlife.model.Response;
import com.pelvivan.newlife.model.UserInfo;
import com.pelvivan.newlife.state.LoginEvent;
import com.pelvivan.newlife.tools.AppUtils;
import com.pelvivan.newlife.tools.DialogUtils;
import com.pelvivan.newlife.tools.ImageLoader;
import com.pelvivan.newlife.tools.ToastUtils;
import com.pelvivan.newlife.weight.ChangeHeadDialog;
import com.pelvivan.newlife.weight.FlowLayoutTwo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import zuo.biao.library.ui.DatePickerWindow;
import zuo.biao.library.util.TimeUtil;

/**
 * Profile edit screen. Loads the user's data from the server, fills the form, and sends every
 * field back on save. The superclass TakePhotoActivity delivers photo results through the take callbacks
 * below, which also drive the head-image change.
 */
public class UserInfoActivity extends TakePhotoActivity implements View.OnClickListener {

    private LinearLayout backLayout;
    private TextView titleText;
    private LinearLayout headLayout;
    private ImageView headImage;
    private EditText realNameEt;
    private EditText nickNameEt;
    private EditText sexEt;
    private EditText emailEt;
    private EditText birthdayEt;
    private LinearLayout sexLayout;
    private EditText wechatEt;
    private EditText constellationEt;
    private EditText idCardEt;
    private EditText educationEt;
    private EditText graduationSchoolEt;
    private EditText majorEt;
    private EditText workUnitEt;
    private EditText workNatureEt;
    private EditText jobPositionEt;
    private EditText censusRegisterEt;
    private EditText oftenInCityEt;
    private EditText contactTimeEt;
    private EditText otherKnowledgeEt;
    private EditText professorEt;
    private EditText provideServiceEt;
    private EditText languageEt;
    private EditText learnLiveEt;
    private TextView saveButton;
    private ImageView levelImage;

    private UserInfo userInfo;

    private List<String> constellationOptions = new ArrayList<>();
    private List<String> educationOptions = new ArrayList<>();
    private List<String> censusRegisterOptions = new ArrayList<>();
    private List<String> provideServices = new ArrayList<>();
    private List<String> oftenInCityOptions = new ArrayList<>();
    private List<String> workNatureOptions = new ArrayList<>();

    /**
     * Built by fillForm with one slot per service entry, but the last slot is left empty because
     * the last entry is the free-text service; collectForm stops one short of the end to match.
     */
    private CheckBox[] serviceCheckBoxes;
    private CheckBox provideServiceCheck;
    private FlowLayoutTwo provideServiceLayout;
    /**
     * Created in onCreate on the main thread, so runnables posted to it run on that thread.
     */
    private Handler handler = null;
    private int selectedIndex = 0;

    private String servicesText;
    private String languageText;
    private String learnLiveText;

    /**
     * Empty until a photo arrives; the upload callback sends whatever path this holds at that
     * moment.
     */
    private String headPath = "";
    /**
     * Set in takeSuccess just before headUpdater is posted, and read by headUpdater when it runs.
     */
    private TResult takeResult;

    private int[] birthDate = {1971,0,1};

    /**
     * Links the date picker's result back to the birthday field in onActivityResult.
     */
    private static final int BIRTHDAY_REQUEST_CODE = 33;

    /**
     * Posted to the main thread from takeSuccess once a photo comes back. The path is kept in headPath so
     * the upload callback in ChangeHeadDialog can send it. Any failure, such as an empty result
     * list or no current dialog, is caught and only logged.
     */
    Runnable headUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                // Only the first image of the result is used, and its compressed path rather than
                // the original.
                headPath = takeResult.getImages().get(0).getCompressPath();
                ImageLoader.loadCircleImage(UserInfoActivity.this, takeResult.getImages().get(0).getCompressPath(), headImage);
                ChangeHeadDialog.current.popup.update(selectedIndex);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userinfo_layout);

        titleText = (TextView) findViewById(R.id.userinfo_layout_title);
        backLayout = (LinearLayout) findViewById(R.id.userinfo_layout_back);

        titleText.setText("资料修改");

        backLayout.setOnClickListener(this);

        handler = new Handler();
        levelImage = (ImageView) findViewById(R.id.userinfo_changehead_level);
        levelImage.setBackgroundResource(R.drawable.head_level);
        learnLiveEt = (EditText) findViewById(R.id.userinfo_layout_learnlive_et);
        languageEt = (EditText) findViewById(R.id.userinfo_layout_language_et);
        provideServiceCheck = (CheckBox) findViewById(R.id.userinfo_layout_provideservice_cb);
        provideServiceEt = (EditText) findViewById(R.id.userinfo_layout_provideservice_et);
        provideServiceLayout = (FlowLayoutTwo) findViewById(R.id.userinfo_layout_provideservice);

        professorEt = (EditText) findViewById(R.id.userinfo_layout_class_answer);
        otherKnowledgeEt = (EditText) findViewById(R.id.userinfo_layout_else_answer);
        contactTimeEt = (EditText) findViewById(R.id.userinfo_layout_contacttime_et);
        censusRegisterEt = (EditText) findViewById(R.id.userinfo_layout_censusregister_tv);
        oftenInCityEt = (EditText) findViewById(R.id.userinfo_layout_oftenincity_tv);
        workUnitEt = (EditText) findViewById(R.id.userinfo_layout_workunit_et);
        jobPositionEt = (EditText) findViewById(R.id.userinfo_layout_jobPosition_et);
        workNatureEt = (EditText) findViewById(R.id.userinfo_layout_worknature_tv);
        graduationSchoolEt = (EditText) findViewById(R.id.userinfo_layout_graduationSchool_tv);
        majorEt = (EditText) findViewById(R.id.userinfo_layout_major_et);
        headImage = (ImageView) findViewById(R.id.userinfo_changehead_iv);
        constellationEt = (EditText) findViewById(R.id.userinfo_layout_constellation_tv);
        idCardEt = (EditText) findViewById(R.id.userinfo_layout_idcard_et);
        educationEt = (EditText) findViewById(R.id.userinfo_layout_education_tv);
        wechatEt = (EditText) findViewById(R.id.userinfo_layout_wx_et);
        headLayout = (LinearLayout) findViewById(R.id.userinfo_changehead_layout);
        realNameEt = (EditText) findViewById(R.id.userinfo_layout_realname_et);
        nickNameEt = (EditText) findViewById(R.id.userinfo_layout_nikename_et);
        sexEt = (EditText) findViewById(R.id.userinfo_layout_sex_tv);
        emailEt = (EditText) findViewById(R.id.userinfo_layout_mail_et);
        birthdayEt = (EditText) findViewById(R.id.userinfo_layout_birthday_et);
        sexLayout = (LinearLayout) findViewById(R.id.userinfo_layout_sex_layout);

        oftenInCityEt.setOnClickListener(this);
        // TYPE_NULL keeps the keyboard from opening, so a tap only reaches onClick and the value
        // comes from a picker; the same pairing is used for the other picker fields below.
        oftenInCityEt.setInputType(InputType.TYPE_NULL);

        censusRegisterEt.setOnClickListener(this);
        censusRegisterEt.setInputType(InputType.TYPE_NULL);

        saveButton = (TextView) findViewById(R.id.userinfo_change_save);

        sexEt.setInputType(InputType.TYPE_NULL);

        workNatureEt.setOnClickListener(this);
        workNatureEt.setInputType(InputType.TYPE_NULL);

        sexEt.setOnClickListener(this);
        headLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        birthdayEt.setOnClickListener(this);
        birthdayEt.setInputType(InputType.TYPE_NULL);

        constellationEt.setOnClickListener(this);
        constellationEt.setInputType(InputType.TYPE_NULL);
        educationEt.setOnClickListener(this);
        educationEt.setInputType(InputType.TYPE_NULL);

        // Typing a custom service ticks its check box and clearing the text unticks it, so the box
        // follows the text field.
        provideServiceEt.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    provideServiceCheck.setChecked(true);
                } else {
                    provideServiceCheck.setChecked(false);
                }
            }
        });

        // Runs last in onCreate, after every view has been looked up, because its callback writes
        // into them.
        loadUserInfo();
    }

    /**
     * On code 1 the response fills the form. Any other code only shows the server's message and
     * leaves the form and option lists empty; so does a failed request, whose error was already
     * shown.
     */
    private void loadUserInfo(){

        ApiService.getUserInfo(this, new Converter() {
            @Override public <T> T convert(T json) {
                userInfo = (UserInfo) json;
                if (userInfo != null && userInfo.getCode() == 1){

                    fillForm();
                } else if (userInfo != null) {
                    ToastUtils.showShortToast(userInfo.getMsg());
                }
                return null;
            }
        }, UserInfo.class);
    }

    private String realName;
    private String nickName;
    private String email;
    private String birthday;
    private String sexCode;
    private String wechat;
    private String constellation;
    private String idCard;
    private String education;
    private String graduationSchool;
    private String major;
    private String workUnit;
    private String workNatureCode;
    private String jobPosition;
    private String censusRegister;
    private String oftenInCity;
    private String contactTime;
    private String otherKnowledge;
    private String professor;

    /**
     * Copies the form into the fields passed to updateUserInfo, so it must run right before that
     * call.
     */
    void collectForm(){
        realName = realNameEt.getText().toString();
        nickName = nickNameEt.getText().toString();
        email = emailEt.getText().toString();
        // Sex is sent as a code: "男" gives "1", any other non-empty text gives "2", and an empty
        // field sends an empty string.
        if (sexEt.getText() != null && !sexEt.getText().toString().equals("")){
            sexCode = sexEt.getText().toString().equals("男") ? "1" : "2";
        } else {
            sexCode = "";
        }

        birthday = birthdayEt.getText().toString();
        wechat = wechatEt.getText().toString();
        constellation = constellationEt.getText().toString();
        idCard = idCardEt.getText().toString();
        education = educationEt.getText().toString();
        graduationSchool = graduationSchoolEt.getText().toString();
        major = majorEt.getText().toString();
        workUnit = workUnitEt.getText().toString();
        // Work nature uses the same scheme: "全职" gives "1", any other non-empty text gives "2",
        // and empty gives "".
        if (workNatureEt.getText() != null && !workNatureEt.getText().toString().equals("")){
            workNatureCode = workNatureEt.getText().toString().equals("全职") ? "1" : "2";
        } else {
            workNatureCode = "";
        }

        jobPosition = jobPositionEt.getText().toString();
        censusRegister = censusRegisterEt.getText().toString();
        oftenInCity = oftenInCityEt.getText().toString();
        contactTime = contactTimeEt.getText().toString();
        otherKnowledge = otherKnowledgeEt.getText().toString();
        professor = professorEt.getText().toString();

        // Reset first so repeated saves do not carry over entries from an earlier press.
        servicesText = "";
        if (serviceCheckBoxes != null) {
            // Stops before the last slot, which fillForm leaves empty for the free-text service.
            for (int i = 0; i< serviceCheckBoxes.length-1; i++){
                if (serviceCheckBoxes[i].isChecked()){
                    // Each ticked service is written as its text plus "-1" and a comma.
                    servicesText += serviceCheckBoxes[i].getText().toString() +"-1"+",";
                }
            }
        }

        if (!provideServiceEt.getText().toString().equals("")){
            // The free-text service is tagged "-2" instead. Example: ticked A and B plus typed C
            // build "A-1,B-1,C-2," before the trailing comma is cut.
            servicesText += provideServiceEt.getText()+"-2"+",";
        }

        // Cuts only the final trailing comma; with nothing selected the text stays empty.
        if (servicesText.contains(",")){
            servicesText = servicesText.substring(0, servicesText.lastIndexOf(","));
        }

        languageText = languageEt.getText().toString();
        learnLiveText = learnLiveEt.getText().toString();
    }

    /**
     * Expects userInfo to hold a successful response, which loadUserInfo's callback checks before
     * calling this. The option lists are appended to, not replaced.
     */
    void fillForm(){

        // Work nature has two fixed options, because the server sends only a code for it.
        workNatureOptions.add("全职");
        workNatureOptions.add("兼职");

        ImageLoader.loadCircleImage(this, userInfo.getUserPic(), headImage);
        realNameEt.setText(userInfo.getRealName());
        nickNameEt.setText(userInfo.getNickName());
        // A server value of "1" shows "男", any other non-empty value shows "女", and null or empty
        // leaves the field blank.
        if (userInfo.getSex() != null && !userInfo.getSex().equals("")){
            sexEt.setText(userInfo.getSex().equals("1") ? "男" : "女");
        }
        emailEt.setText(userInfo.getEmail());
        birthdayEt.setText(userInfo.getBirthday());
        wechatEt.setText(userInfo.getWxnumber());
        idCardEt.setText(userInfo.getIdCardNum());

        String tempStr;
        // An entry containing "-1" is the current choice: the text before its first "-" becomes
        // both the field text and an option, so "X-1" adds "X". Other entries are added as they
        // are. The same pattern repeats for education, census register and often-in city.
        for (String str : userInfo.getConstellation()){
            if (str.contains("-1")){
                tempStr = str.substring(0, str.indexOf("-"));
                constellationEt.setText(tempStr);
                constellationOptions.add(tempStr);
            } else {
                constellationOptions.add(str);
            }
        }

        for (String str : userInfo.getEducation()){
            if (str.contains("-1")){
                tempStr = str.substring(0, str.indexOf("-"));
                educationEt.setText(tempStr);
                educationOptions.add(tempStr);
            } else {
                educationOptions.add(str);
            }
        }

        graduationSchoolEt.setText(userInfo.getGraduationSchool());
        majorEt.setText(userInfo.getMajor());
        workUnitEt.setText(userInfo.getWorkunit());

        // Code "1" shows "全职", and any other non-empty code shows "兼职".
        if (userInfo.getWorkNature() != null && !userInfo.getWorkNature().equals("")){
            workNatureEt.setText(userInfo.getWorkNature().equals("1")? "全职" : "兼职");
        }

        jobPositionEt.setText(userInfo.getJobPosition());

        for (String str : userInfo.getCensusRegister()){
            if (str.contains("-1")){
                tempStr = str.substring(0, str.indexOf("-"));
                censusRegisterEt.setText(tempStr);
                censusRegisterOptions.add(tempStr);
            } else {
                censusRegisterOptions.add(str);
            }
        }

        for (String str : userInfo.getOftenInCity()){
            if (str.contains("-1")){
                tempStr = str.substring(0, str.indexOf("-"));
                oftenInCityEt.setText(tempStr);
                oftenInCityOptions.add(tempStr);
            } else {
                oftenInCityOptions.add(str);
            }
        }

        contactTimeEt.setText(userInfo.getContactTime());
        otherKnowledgeEt.setText(userInfo.getOtherKnowledge());
        professorEt.setText(userInfo.getProfessor());
        languageEt.setText(userInfo.getLanguageAbility());
        learnLiveEt.setText(userInfo.getLearnLive());

        provideServices = userInfo.getProvideService();
        // Without a service list, no check boxes are built and serviceCheckBoxes stays null, which
        // collectForm checks for.
        if (provideServices != null && provideServices.size()>0) {
            serviceCheckBoxes = new CheckBox[provideServices.size()];
            // A check box is made for every entry except the last, which is kept for the free-text
            // service.
            for (int i = 0; i < provideServices.size()-1; i++) {
                serviceCheckBoxes[i] = new CheckBox(this);
                serviceCheckBoxes[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
                if (provideServices.get(i).contains("-1")) {
                    // 设置选中
                    serviceCheckBoxes[i].setText(provideServices.get(i).substring(0, provideServices.get(i).lastIndexOf("-")));
                    serviceCheckBoxes[i].setChecked(true);
                } else {
                    serviceCheckBoxes[i].setText(provideServices.get(i));
                    serviceCheckBoxes[i].setChecked(false);
                }
                serviceCheckBoxes[i].setTextColor(Color.parseColor("#707070"));
                serviceCheckBoxes[i].setButtonDrawable(R.drawable.selector_service_cb);
                serviceCheckBoxes[i].setBackground(null);
                serviceCheckBoxes[i].setPadding(AppUtils.dp2px(5.0F), 0, 0, 0);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(AppUtils.dp2px(15.0F), AppUtils.dp2px(15.0F), 0, 0);
                provideServiceLayout.addView(serviceCheckBoxes[i], params);
            }

            // The last entry holds the custom service as label-text: the part before its first "-"
            // labels the check box and the rest fills the text field. For example, "L-T" gives the
            // label "L" and the text "T", and setting the text also ticks the box through the text
            // watcher.
            tempStr = provideServices.get(provideServices.size()-1);
            if (tempStr != null && !tempStr.equals("")){
                provideServiceCheck.setChecked(true);
                provideServiceCheck.setText(tempStr.substring(0, tempStr.indexOf("-")));
                provideServiceEt.setText(tempStr.substring(tempStr.indexOf("-")+1, tempStr.length()));
            }
        }
    }

    @Override public void takeCancel() {
        super.takeCancel();
    }

    @Override public void takeFail(TResult detail, String msg) {

        super.takeFail(detail, msg);
    }

    @Override public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Stored before posting so that headUpdater reads this result when it runs on the main
        // thread.
        takeResult = result;
        handler.post(headUpdater);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userinfo_layout_back:
                finish();
                break;

            case R.id.userinfo_layout_birthday_et:

                // Opens the date picker with {1917, 0, 1} and the current date's details from
                // TimeUtil; the chosen date comes back in onActivityResult under
                // BIRTHDAY_REQUEST_CODE.
                Intent intent = DatePickerWindow.createIntent(this, new int[]{1917, 0, 1}, TimeUtil.getDateDetail(System.currentTimeMillis()));
                // A non-negative request code makes openPage wait for a result, and false selects
                // the no-animation transition.
                openPage(intent, BIRTHDAY_REQUEST_CODE, false);
                break;

            case R.id.userinfo_change_save:
                collectForm();
                // Fields left blank are sent as empty strings, in the order updateUserInfo takes
                // them.
                ApiService.updateUserInfo(this, realName, nickName, sexCode, email, birthday,
                    wechat, constellation, idCard, education, graduationSchool, major, workUnit, workNatureCode, jobPosition,
                    censusRegister, oftenInCity, contactTime, otherKnowledge, professor, servicesText, languageText, learnLiveText,
                    new Converter() {

                    @Override public <T> T convert(T json) {
                        Response response = (Response) json;

                        // On success a LoginEvent is broadcast so other screens can reload the
                        // user data, and this screen closes. The server's message is shown in
                        // every case; a failed request has none, its error was already shown.
                        if (response != null && response.getCode() == 1){
                            EventBus.getDefault().post(new LoginEvent("login_success"));
                            finish();
                        }

                        if (response != null) {
                            ToastUtils.showShortToast(response.getMsg());
                        }
                        return null;
                    }
                }, Response.class);
                break;

            case R.id.userinfo_changehead_layout:
                // The dialog gets this activity's TakePhoto, so photos return through takeSuccess.
                // Its callback starts the upload of headPath, which holds the compressed path only
                // if takeSuccess has run; otherwise it is still empty.
                new ChangeHeadDialog(this, getTakePhoto(), new ResultCallback() {

                    @Override public void onResult(Object json) {
                        ApiService.uploadHeadPhoto(UserInfoActivity.this, headPath, new Converter() {

                            @Override public <T> T convert(T json) {
                                Response response = (Response) json;
                                // A failed upload reaches here as null.
                                if (response == null) {
                                    ToastUtils.showShortToast("上传失败");
                                    return null;
                                }
                                response.getCode();

                                ToastUtils.showShortToast(response.getMsg());
                                return null;
                            }
                        }, Response.class);
                    }
                });
                break;

            case R.id.userinfo_layout_censusregister_tv:
                // Each wheel picker offers the list that fillForm built, so these lists stay empty
                // until the user info has loaded. The chosen value replaces the field text.
                DialogUtils.showWheelDialog(this, "选择户籍", censusRegisterOptions, new ResultCallback() {
                    @Override
                    public void onResult(Object json) {
                        censusRegisterEt.setText(json.toString());
                    }
                });
                break;

            case R.id.userinfo_layout_constellation_tv:
                DialogUtils.showWheelDialog(this, "选择星座", constellationOptions, new ResultCallback() {
                    @Override
                    public void onResult(Object json) {
                        constellationEt.setText(json.toString());
                    }
                });
                break;

            case R.id.userinfo_layout_education_tv:
                DialogUtils.showWheelDialog(this, "选择学历", educationOptions, new ResultCallback() {
                    @Override
                    public void onResult(Object json) {
                        educationEt.setText(json.toString());
                    }
                });
                break;

            case R.id.userinfo_layout_oftenincity_tv:
                DialogUtils.showWheelDialog(this, "常住城市", oftenInCityOptions, new ResultCallback() {
                    @Override
                    public void onResult(Object json) {
                        oftenInCityEt.setText(json.toString());
                    }
                });
                break;

            case R.id.userinfo_layout_sex_tv:
                DialogUtils.showSexDialog(this, new ResultCallback() {
                    @Override
                    public void onResult(Object json) {
                        if (json != null){
                            // The sex dialog result "2" shows "女", and any other non-null result
                            // shows "男".
                            sexEt.setText(json.toString().equals("2") ? "女" : "男");
                        }
                    }
                });
                break;

            case R.id.userinfo_layout_worknature_tv:
                DialogUtils.showWheelDialog(this, "工作性质", workNatureOptions, new ResultCallback() {
                    @Override
                    public void onResult(Object json) {
                        workNatureEt.setText(json.toString());
                    }
                });
                break;

        }

    }

    /**跳转页面
     */
    public void openPage(Intent intent, int requestCode, boolean animated) {
        // A null intent returns before anything is started or any transition is set.
        if (intent == null) {
            return;
        }
        // A negative request code starts the page without expecting a result.
        if (requestCode < 0) {
            startActivity(intent);
        }
        else {
            startActivityForResult(intent, requestCode);
        }
        // The transition is set right after the activity is started, so it applies to that launch:
        // a slide-in over a held screen when animated, otherwise null_anim on both sides.
        if(animated) {
            overridePendingTransition(R.anim.right_push_in, R.anim.hold);
        } else {
            overridePendingTransition(R.anim.null_anim, R.anim.null_anim);
        }

    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the birthday picker's result is handled, and a picker that returns no data changes
        // nothing.
        if (requestCode == BIRTHDAY_REQUEST_CODE && data != null) {
            ArrayList<Integer> dateDetail = data.getIntegerArrayListExtra("RESULT_DATE_DETAIL_LIST");
            // At least year, month and day are needed; a shorter list is ignored.
            if (dateDetail != null && dateDetail.size() >= 3) {
                birthDate = new int[dateDetail.size()];
                for(int i = 0; i < dateDetail.size(); i++) {
                    birthDate[i] = dateDetail.get(i);
                }

                // The month is zero-based, hence the +1: [1990, 4, 12] becomes "1990-5-12", with
                // no zero padding.
                String deviceTime = birthDate[0] + "-" + (birthDate[1] + 1) + "-" + birthDate[2];
                birthdayEt.setText(deviceTime);
            }
        }
    }
}
