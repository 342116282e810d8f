/*
 * A filter screen for searching charity activities. It reads earlier choices from the Intent that
 * started it and lets the user pick at most one company type and at most one activity type in each
 * of eight groups, plus a keyword. onCreate binds the views, sets every selection field to zero or
 * an empty string, then calls initSearcheData, which overwrites those fields from the launching
 * Intent's extras and paints the matching options red. Each tap in onClick greys the tapped
 * option's group, then selects or clears that option, keeping id, label and colour in step. Search
 * writes every field back into that same Intent and returns it with RESULT_OK; back closes the
 * screen without setting a result.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 公益活动的搜索
 * @ClassName: CommonwealSearch 
 * 
 */
public class CommonwealSearch extends Activity implements View.OnClickListener {

	/**
	 * The search button confirms and returns the filters through btnSearchClick, and the back
	 * button closes the screen without returning them. Both are handled in onClick by view id,
	 * like every option below.
	 */
	private Button btnSearch;
	private Button btnBack;
	/**
	 * Keyword box. It is prefilled from the keyword extra only when that extra is non-empty, and
	 * it is read (trimmed) only when the search button is tapped. Text typed before leaving by the
	 * back button or back key is therefore never returned.
	 */
	private EditText etSearchWords;
	/**
	 * Company-type options. Option N stands for id N, from 1 to 8, held in commonwealCompanyTypeId
	 * and returned under KEY_COMMONWEAL_COMPANY_TYPEID. The selected option is drawn in text_red
	 * and resetCompanyCompanyType draws all eight in text_999. Unlike the activity types, no label
	 * is kept for this group, only the id.
	 */
	private TextView tvCommonwealCompanyType1;
	private TextView tvCommonwealCompanyType2;
	private TextView tvCommonwealCompanyType3;
	private TextView tvCommonwealCompanyType4;
	private TextView tvCommonwealCompanyType5;
	private TextView tvCommonwealCompanyType6;
	private TextView tvCommonwealCompanyType7;
	private TextView tvCommonwealCompanyType8;
	
	/**
	 * Group 1 options. The digits in each field name are the id stored in commonwealTypeId1 when
	 * that option is selected, and the inline comment matches the label stored in
	 * commonwealTypeName1. Groups 2 to 7 follow the same scheme, with ids that start with the
	 * group number: 201, 301, 401 and so on.
	 */
	private TextView tvCommonwealType101;	//数字产品辅导
	private TextView tvCommonwealType102;	//做饭
	private TextView tvCommonwealType103;	//洗澡
	private TextView tvCommonwealType104;	//理发
	private TextView tvCommonwealType105;	//杂务
	private TextView tvCommonwealType106;	//园艺
	
	/**
	 * Group 2 has only ids 201 and 202, stored in commonwealTypeId2 and commonwealTypeName2 and
	 * greyed together by resetCompanyType2.
	 */
	private TextView tvCommonwealType201;	//聊天
	private TextView tvCommonwealType202;	//散步
	
	/**
	 * Group 3 holds ids 301 to 311. That is eleven views, which resetCompanyType3 greys together
	 * and initSearcheData matches with eleven switch cases.
	 */
	private TextView tvCommonwealType301;	//声乐
	private TextView tvCommonwealType302;	//乐器
	private TextView tvCommonwealType303;	//舞蹈
	private TextView tvCommonwealType304;	//表演
	private TextView tvCommonwealType305;	//书法
	private TextView tvCommonwealType306;	//美术
	private TextView tvCommonwealType307;	//棋类
	private TextView tvCommonwealType308;	//茶艺
	private TextView tvCommonwealType309;	//插花
	private TextView tvCommonwealType310;	//摄影
	private TextView tvCommonwealType311;	//国学
	
	/**
	 * Group 4 holds ids 401 to 413, thirteen views, stored in commonwealTypeId4 and
	 * commonwealTypeName4. A new option here must be added to the view lookup, the listener list,
	 * the initSearcheData switch, the onClick switch and resetCompanyType4.
	 */
	private TextView tvCommonwealType401;	//汉语
	private TextView tvCommonwealType402;	//英语
	private TextView tvCommonwealType403;	//日语
	private TextView tvCommonwealType404;	//韩语
	private TextView tvCommonwealType405;	//德语
	private TextView tvCommonwealType406;	//法语
	private TextView tvCommonwealType407;	//西班牙语
	private TextView tvCommonwealType408;	//俄语
	private TextView tvCommonwealType409;	//意大利语
	private TextView tvCommonwealType410;	//葡萄牙语
	private TextView tvCommonwealType411;	//泰语
	private TextView tvCommonwealType412;	//马来西亚语
	private TextView tvCommonwealType413;	//希腊语
	
	/**
	 * Group 5 holds ids 501 to 503, stored in commonwealTypeId5 and commonwealTypeName5.
	 */
	private TextView tvCommonwealType501;	//法律咨询
	private TextView tvCommonwealType502;	//财务咨询
	private TextView tvCommonwealType503;	//企业咨询
	
	/**
	 * Group 6 holds ids 601 to 604, stored in commonwealTypeId6 and commonwealTypeName6.
	 */
	private TextView tvCommonwealType601;	//生活辅导
	private TextView tvCommonwealType602;	//学习辅导
	private TextView tvCommonwealType603;	//人格辅导
	private TextView tvCommonwealType604;	//职业辅导
	
	/**
	 * Group 7 holds ids 701 to 705, stored in commonwealTypeId7 and commonwealTypeName7.
	 */
	private TextView tvCommonwealType701;	//活动支持
	private TextView tvCommonwealType702;	//动物保护
	private TextView tvCommonwealType703;	//环境保护
	private TextView tvCommonwealType704;	//科普活动
	private TextView tvCommonwealType705;	//灾难援助
	
	/**
	 * The only member of the "other" group. Its id is 9999, while its fields and extra keys carry
	 * the suffix 99, so commonwealTypeId99 is either 0 or 9999 once the user has tapped it.
	 */
	private TextView tvCommonwealType9999;	// 其它
	
	/** 公益企业类型id(单选) */
	public static final String KEY_COMMONWEAL_COMPANY_TYPEID = "commonweal_company_typeid";
	/** 公益活动类型第1组id(单选) */
	public static final String KEY_COMMONWEAL_TYPEID1 = "commonweal_typeid1";
	/** 公益活动类型第2组id(单选) */
	public static final String KEY_COMMONWEAL_TYPEID2 = "commonweal_typeid2";
	/** 公益活动类型第3组id(单选) */
	public static final String KEY_COMMONWEAL_TYPEID3 = "commonweal_typeid3";
	/** 公益活动类型第4组id(单选) */
	public static final String KEY_COMMONWEAL_TYPEID4 = "commonweal_typeid4";
	/** 公益活动类型第5组id(单选) */
	public static final String KEY_COMMONWEAL_TYPEID5 = "commonweal_typeid5";
	/** 公益活动类型第6组id(单选) */
	public static final String KEY_COMMONWEAL_TYPEID6 = "commonweal_typeid6";
	/** 公益活动类型第7组id(单选) */
	public static final String KEY_COMMONWEAL_TYPEID7 = "commonweal_typeid7";
	/** 公益活动类型"其它"组id(单选) */
	public static final String KEY_COMMONWEAL_TYPEID99 = "commonweal_typeid99";
	/** 公益活动类型第1组名称(单选) */
	public static final String KEY_COMMONWEAL_TYPENAME1 = "commonweal_typename1";
	/** 公益活动类型第2组名称(单选) */
	public static final String KEY_COMMONWEAL_TYPENAME2 = "commonweal_typename2";
	/** 公益活动类型第3组名称(单选) */
	public static final String KEY_COMMONWEAL_TYPENAME3 = "commonweal_typename3";
	/** 公益活动类型第4组名称(单选) */
	public static final String KEY_COMMONWEAL_TYPENAME4 = "commonweal_typename4";
	/** 公益活动类型第5组名称(单选) */
	public static final String KEY_COMMONWEAL_TYPENAME5 = "commonweal_typename5";
	/** 公益活动类型第6组名称(单选) */
	public static final String KEY_COMMONWEAL_TYPENAME6 = "commonweal_typename6";
	/** 公益活动类型第7组名称(单选) */
	public static final String KEY_COMMONWEAL_TYPENAME7 = "commonweal_typename7";
	/** 公益活动类型"其它"组名称(单选) */
	public static final String KEY_COMMONWEAL_TYPENAME99 = "commonweal_typename99";
	/** 搜索关键字 */
	public static final String KEY_KEYWORDS = "key_words";
	
	/**
	 * The Intent that launched this screen. It is both the source of the starting selections and
	 * the result Intent: btnSearchClick writes the current selections into it and hands it to
	 * setResult. The caller therefore gets back every extra it originally sent, with the filter
	 * keys updated.
	 */
	private Intent lastIntent;
	
	/**
	 * Holds the most recently created screen of this type. It is cleared when that screen is
	 * destroyed.
	 */
	public static CommonwealSearch instance = null;
	
	/** 企业类型id */
	private Integer commonwealCompanyTypeId;
	/** 公益活动类型id */
	private Integer commonwealTypeId1;
	/** 公益活动类型id */
	private Integer commonwealTypeId2;
	/** 公益活动类型id */
	private Integer commonwealTypeId3;
	/** 公益活动类型id */
	private Integer commonwealTypeId4;
	/** 公益活动类型id */
	private Integer commonwealTypeId5;
	/** 公益活动类型id */
	private Integer commonwealTypeId6;
	/** 公益活动类型id */
	private Integer commonwealTypeId7;
	/** 公益活动类型id */
	private Integer commonwealTypeId99;
	/** 公益活动类型 */
	private String commonwealTypeName1;
	/** 公益活动类型 */
	private String commonwealTypeName2;
	/** 公益活动类型 */
	private String commonwealTypeName3;
	/** 公益活动类型 */
	private String commonwealTypeName4;
	/** 公益活动类型 */
	private String commonwealTypeName5;
	/** 公益活动类型 */
	private String commonwealTypeName6;
	/** 公益活动类型 */
	private String commonwealTypeName7;
	/** 公益活动类型 */
	private String commonwealTypeName99;
	/** 搜索关键字 */
	private String searchWords;
	
	/**
	 * Builds the screen and restores the incoming filters. Order matters here: lastIntent must be
	 * captured, and every view found and wired, before initSearcheData runs. That method reads the
	 * Intent, recolours the views and fills the keyword box, so running it earlier would hit null
	 * fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The superclass call comes first, so that the Activity is fully initialised before window
		// features or content are set.
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView. Android refuses window
		// features requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commonweal_search);
		
		// Refers to this screen until onDestroy clears it.
		instance = this;
		
		// Captured once. All later reads of the starting filters, and the final result, go through
		// this same object rather than a new Intent.
		lastIntent = getIntent();
        
		// Each cast assumes the layout commonweal_search declares this id with the matching widget
		// type. If an id were missing, findViewById would return null and the setOnClickListener
		// calls below would throw.
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnBack = (Button) findViewById(R.id.btnBack);
		etSearchWords = (EditText) findViewById(R.id.etSearchWords);
		tvCommonwealCompanyType1 = (TextView) findViewById(R.id.tvCommonwealCompanyType1);
		tvCommonwealCompanyType2 = (TextView) findViewById(R.id.tvCommonwealCompanyType2);
		tvCommonwealCompanyType3 = (TextView) findViewById(R.id.tvCommonwealCompanyType3);
		tvCommonwealCompanyType4 = (TextView) findViewById(R.id.tvCommonwealCompanyType4);
		tvCommonwealCompanyType5 = (TextView) findViewById(R.id.tvCommonwealCompanyType5);
		tvCommonwealCompanyType6 = (TextView) findViewById(R.id.tvCommonwealCompanyType6);
		tvCommonwealCompanyType7 = (TextView) findViewById(R.id.tvCommonwealCompanyType7);
		tvCommonwealCompanyType8 = (TextView) findViewById(R.id.tvCommonwealCompanyType8);
		
		tvCommonwealType101 = (TextView) findViewById(R.id.tvCommonwealType101);
		tvCommonwealType102 = (TextView) findViewById(R.id.tvCommonwealType102);
		tvCommonwealType103 = (TextView) findViewById(R.id.tvCommonwealType103);
		tvCommonwealType104 = (TextView) findViewById(R.id.tvCommonwealType104);
		tvCommonwealType105 = (TextView) findViewById(R.id.tvCommonwealType105);
		tvCommonwealType106 = (TextView) findViewById(R.id.tvCommonwealType106);
		
		tvCommonwealType201 = (TextView) findViewById(R.id.tvCommonwealType201);
		tvCommonwealType202 = (TextView) findViewById(R.id.tvCommonwealType202);
		
		tvCommonwealType301 = (TextView) findViewById(R.id.tvCommonwealType301);
		tvCommonwealType302 = (TextView) findViewById(R.id.tvCommonwealType302);
		tvCommonwealType303 = (TextView) findViewById(R.id.tvCommonwealType303);
		tvCommonwealType304 = (TextView) findViewById(R.id.tvCommonwealType304);
		tvCommonwealType305 = (TextView) findViewById(R.id.tvCommonwealType305);
		tvCommonwealType306 = (TextView) findViewById(R.id.tvCommonwealType306);
		tvCommonwealType307 = (TextView) findViewById(R.id.tvCommonwealType307);
		tvCommonwealType308 = (TextView) findViewById(R.id.tvCommonwealType308);
		tvCommonwealType309 = (TextView) findViewById(R.id.tvCommonwealType309);
		tvCommonwealType310 = (TextView) findViewById(R.id.tvCommonwealType310);
		tvCommonwealType311 = (TextView) findViewById(R.id.tvCommonwealType311);
		
		tvCommonwealType401 = (TextView) findViewById(R.id.tvCommonwealType401);
		tvCommonwealType402 = (TextView) findViewById(R.id.tvCommonwealType402);
		tvCommonwealType403 = (TextView) findViewById(R.id.tvCommonwealType403);
		tvCommonwealType404 = (TextView) findViewById(R.id.tvCommonwealType404);
		tvCommonwealType405 = (TextView) findViewById(R.id.tvCommonwealType405);
		tvCommonwealType406 = (TextView) findViewById(R.id.tvCommonwealType406);
		tvCommonwealType407 = (TextView) findViewById(R.id.tvCommonwealType407);
		tvCommonwealType408 = (TextView) findViewById(R.id.tvCommonwealType408);
		tvCommonwealType409 = (TextView) findViewById(R.id.tvCommonwealType409);
		tvCommonwealType410 = (TextView) findViewById(R.id.tvCommonwealType410);
		tvCommonwealType411 = (TextView) findViewById(R.id.tvCommonwealType411);
		tvCommonwealType412 = (TextView) findViewById(R.id.tvCommonwealType412);
		tvCommonwealType413 = (TextView) findViewById(R.id.tvCommonwealType413);
		
		tvCommonwealType501 = (TextView) findViewById(R.id.tvCommonwealType501);
		tvCommonwealType502 = (TextView) findViewById(R.id.tvCommonwealType502);
		tvCommonwealType503 = (TextView) findViewById(R.id.tvCommonwealType503);
		
		tvCommonwealType601 = (TextView) findViewById(R.id.tvCommonwealType601);
		tvCommonwealType602 = (TextView) findViewById(R.id.tvCommonwealType602);
		tvCommonwealType603 = (TextView) findViewById(R.id.tvCommonwealType603);
		tvCommonwealType604 = (TextView) findViewById(R.id.tvCommonwealType604);
		
		tvCommonwealType701 = (TextView) findViewById(R.id.tvCommonwealType701);
		tvCommonwealType702 = (TextView) findViewById(R.id.tvCommonwealType702);
		tvCommonwealType703 = (TextView) findViewById(R.id.tvCommonwealType703);
		tvCommonwealType704 = (TextView) findViewById(R.id.tvCommonwealType704);
		tvCommonwealType705 = (TextView) findViewById(R.id.tvCommonwealType705);
		
		tvCommonwealType9999 = (TextView) findViewById(R.id.tvCommonwealType9999);
		
		// One listener, this activity, serves all 55 clickable views (2 buttons, 8 company types
		// and 45 activity types). onClick tells them apart by view id, so a new option needs both
		// a registration here and a case there, or taps on it do nothing.
		btnSearch.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		tvCommonwealCompanyType1.setOnClickListener(this);
		tvCommonwealCompanyType2.setOnClickListener(this);
		tvCommonwealCompanyType3.setOnClickListener(this);
		tvCommonwealCompanyType4.setOnClickListener(this);
		tvCommonwealCompanyType5.setOnClickListener(this);
		tvCommonwealCompanyType6.setOnClickListener(this);
		tvCommonwealCompanyType7.setOnClickListener(this);
		tvCommonwealCompanyType8.setOnClickListener(this);
		
		tvCommonwealType101.setOnClickListener(this);
		tvCommonwealType102.setOnClickListener(this);
		tvCommonwealType103.setOnClickListener(this);
		tvCommonwealType104.setOnClickListener(this);
		tvCommonwealType105.setOnClickListener(this);
		tvCommonwealType106.setOnClickListener(this);
		
		tvCommonwealType201.setOnClickListener(this);
		tvCommonwealType202.setOnClickListener(this);
		
		tvCommonwealType301.setOnClickListener(this);
		tvCommonwealType302.setOnClickListener(this);
		tvCommonwealType303.setOnClickListener(this);
		tvCommonwealType304.setOnClickListener(this);
		tvCommonwealType305.setOnClickListener(this);
		tvCommonwealType306.setOnClickListener(this);
		tvCommonwealType307.setOnClickListener(this);
		tvCommonwealType308.setOnClickListener(this);
		tvCommonwealType309.setOnClickListener(this);
		tvCommonwealType310.setOnClickListener(this);
		tvCommonwealType311.setOnClickListener(this);
		
		tvCommonwealType401.setOnClickListener(this);
		tvCommonwealType402.setOnClickListener(this);
		tvCommonwealType403.setOnClickListener(this);
		tvCommonwealType404.setOnClickListener(this);
		tvCommonwealType405.setOnClickListener(this);
		tvCommonwealType406.setOnClickListener(this);
		tvCommonwealType407.setOnClickListener(this);
		tvCommonwealType408.setOnClickListener(this);
		tvCommonwealType409.setOnClickListener(this);
		tvCommonwealType410.setOnClickListener(this);
		tvCommonwealType411.setOnClickListener(this);
		tvCommonwealType412.setOnClickListener(this);
		tvCommonwealType413.setOnClickListener(this);
		
		tvCommonwealType501.setOnClickListener(this);
		tvCommonwealType502.setOnClickListener(this);
		tvCommonwealType503.setOnClickListener(this);
		
		tvCommonwealType601.setOnClickListener(this);
		tvCommonwealType602.setOnClickListener(this);
		tvCommonwealType603.setOnClickListener(this);
		tvCommonwealType604.setOnClickListener(this);
		
		tvCommonwealType701.setOnClickListener(this);
		tvCommonwealType702.setOnClickListener(this);
		tvCommonwealType703.setOnClickListener(this);
		tvCommonwealType704.setOnClickListener(this);
		tvCommonwealType705.setOnClickListener(this);
		
		tvCommonwealType9999.setOnClickListener(this);
		
		// Defaults meaning "nothing selected": 0 for every id and an empty string for every label
		// and for the keyword. initSearcheData, called next, reassigns every one of these fields
		// from the Intent, so these values are replaced before the user can interact.
		commonwealCompanyTypeId = 0;
		commonwealTypeId1 = 0;
		commonwealTypeId2 = 0;
		commonwealTypeId3 = 0;
		commonwealTypeId4 = 0;
		commonwealTypeId5 = 0;
		commonwealTypeId6 = 0;
		commonwealTypeId7 = 0;
		commonwealTypeId99 = 0;
		commonwealTypeName1 = "";
		commonwealTypeName2 = "";
		commonwealTypeName3 = "";
		commonwealTypeName4 = "";
		commonwealTypeName5 = "";
		commonwealTypeName6 = "";
		commonwealTypeName7 = "";
		commonwealTypeName99 = "";
		searchWords = "";
		
		// Must stay the last step of onCreate, after lastIntent and every view field have been
		// set.
		initSearcheData();
	}

	/**
	 * 初始化检索数据
	 * @Title: initSearcheData 
	 * @return void
	 */
	private void initSearcheData() {
		// Each id is read with a default of 0, so a caller that sent no extras starts with nothing
		// selected in any group. The ids end up as non-null Integers because getIntExtra returns a
		// primitive int.
		commonwealCompanyTypeId = lastIntent.getIntExtra(KEY_COMMONWEAL_COMPANY_TYPEID, 0);
		commonwealTypeId1 = lastIntent.getIntExtra(KEY_COMMONWEAL_TYPEID1, 0);
		commonwealTypeId2 = lastIntent.getIntExtra(KEY_COMMONWEAL_TYPEID2, 0);
		commonwealTypeId3 = lastIntent.getIntExtra(KEY_COMMONWEAL_TYPEID3, 0);
		commonwealTypeId4 = lastIntent.getIntExtra(KEY_COMMONWEAL_TYPEID4, 0);
		commonwealTypeId5 = lastIntent.getIntExtra(KEY_COMMONWEAL_TYPEID5, 0);
		commonwealTypeId6 = lastIntent.getIntExtra(KEY_COMMONWEAL_TYPEID6, 0);
		commonwealTypeId7 = lastIntent.getIntExtra(KEY_COMMONWEAL_TYPEID7, 0);
		commonwealTypeId99 = lastIntent.getIntExtra(KEY_COMMONWEAL_TYPEID99, 0);
		// Labels are read without a default. A key the caller did not send yields null, which
		// replaces the empty string set in onCreate. A name field can therefore stay null until
		// the user taps an option in its group, and btnSearchClick then returns that null as the
		// label.
		commonwealTypeName1 = lastIntent.getStringExtra(KEY_COMMONWEAL_TYPENAME1);
		commonwealTypeName2 = lastIntent.getStringExtra(KEY_COMMONWEAL_TYPENAME2);
		commonwealTypeName3 = lastIntent.getStringExtra(KEY_COMMONWEAL_TYPENAME3);
		commonwealTypeName4 = lastIntent.getStringExtra(KEY_COMMONWEAL_TYPENAME4);
		commonwealTypeName5 = lastIntent.getStringExtra(KEY_COMMONWEAL_TYPENAME5);
		commonwealTypeName6 = lastIntent.getStringExtra(KEY_COMMONWEAL_TYPENAME6);
		commonwealTypeName7 = lastIntent.getStringExtra(KEY_COMMONWEAL_TYPENAME7);
		commonwealTypeName99 = lastIntent.getStringExtra(KEY_COMMONWEAL_TYPENAME99);
		// searchWords may also become null here. btnSearchClick later replaces it with the trimmed
		// text box contents, so it is never returned as null.
		searchWords = lastIntent.getStringExtra(KEY_KEYWORDS);
		
		// Only a non-null, non-empty keyword is copied into the box. Otherwise the box keeps
		// whatever text the layout gives it.
		if(null != searchWords && !searchWords.equals("")) {
			etSearchWords.setText(searchWords);
		}
		
		// Highlights the incoming company type. Only the matching view is recoloured; the other
		// seven keep the colour set by the layout. An id outside 1 to 8 matches no case, so
		// nothing turns red, yet commonwealCompanyTypeId keeps that value and is returned
		// unchanged unless the user taps an option in this group.
		if(commonwealCompanyTypeId > 0) {
			switch (commonwealCompanyTypeId) {
			case 1:
				tvCommonwealCompanyType1.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 2:
				tvCommonwealCompanyType2.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 3:
				tvCommonwealCompanyType3.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 4:
				tvCommonwealCompanyType4.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 5:
				tvCommonwealCompanyType5.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 6:
				tvCommonwealCompanyType6.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 7:
				tvCommonwealCompanyType7.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 8:
				tvCommonwealCompanyType8.setTextColor(getResources().getColor(R.color.text_red));
				break;
			}
		}
		
		// Each group's id is matched only against its own range. For example, commonwealTypeId1 =
		// 305 highlights nothing, because 305 belongs to group 3. The > 0 test skips the default
		// of 0, and any negative value, before the switch is reached.
		if(commonwealTypeId1 > 0) {
			switch (commonwealTypeId1) {
			case 101:
				tvCommonwealType101.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 102:
				tvCommonwealType102.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 103:
				tvCommonwealType103.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 104:
				tvCommonwealType104.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 105:
				tvCommonwealType105.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 106:
				tvCommonwealType106.setTextColor(getResources().getColor(R.color.text_red));
				break;
			}
		}
		
		// Group 2 has two cases. A value such as 203 matches neither, so no group-2 view turns red
		// even though the id is kept.
		if(commonwealTypeId2 > 0) {
			switch (commonwealTypeId2) {
			case 201:
				tvCommonwealType201.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 202:
				tvCommonwealType202.setTextColor(getResources().getColor(R.color.text_red));
				break;
			}
		}
		
		// Group 3 maps each id from 301 to 311 to one view. The cases must match the eleven fields
		// bound in onCreate.
		if(commonwealTypeId3 > 0) {
			switch (commonwealTypeId3) {
			case 301:
				tvCommonwealType301.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 302:
				tvCommonwealType302.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 303:
				tvCommonwealType303.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 304:
				tvCommonwealType304.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 305:
				tvCommonwealType305.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 306:
				tvCommonwealType306.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 307:
				tvCommonwealType307.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 308:
				tvCommonwealType308.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 309:
				tvCommonwealType309.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 310:
				tvCommonwealType310.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 311:
				tvCommonwealType311.setTextColor(getResources().getColor(R.color.text_red));
				break;
			}
		}
		
		// Group 4 has thirteen cases, 401 to 413, one per language option view.
		if(commonwealTypeId4 > 0) {
			switch (commonwealTypeId4) {
			case 401:
				tvCommonwealType401.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 402:
				tvCommonwealType402.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 403:
				tvCommonwealType403.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 404:
				tvCommonwealType404.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 405:
				tvCommonwealType405.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 406:
				tvCommonwealType406.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 407:
				tvCommonwealType407.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 408:
				tvCommonwealType408.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 409:
				tvCommonwealType409.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 410:
				tvCommonwealType410.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 411:
				tvCommonwealType411.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 412:
				tvCommonwealType412.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 413:
				tvCommonwealType413.setTextColor(getResources().getColor(R.color.text_red));
				break;
			}
		}
		
		// Group 5 has three cases, 501 to 503.
		if(commonwealTypeId5 > 0) {
			switch (commonwealTypeId5) {
			case 501:
				tvCommonwealType501.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 502:
				tvCommonwealType502.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 503:
				tvCommonwealType503.setTextColor(getResources().getColor(R.color.text_red));
				break;
			}
		}
		
		// Group 6 has four cases, 601 to 604.
		if(commonwealTypeId6 > 0) {
			switch (commonwealTypeId6) {
			case 601:
				tvCommonwealType601.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 602:
				tvCommonwealType602.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 603:
				tvCommonwealType603.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 604:
				tvCommonwealType604.setTextColor(getResources().getColor(R.color.text_red));
				break;
			}
		}
		
		// Group 7 has five cases, 701 to 705.
		if(commonwealTypeId7 > 0) {
			switch (commonwealTypeId7) {
			case 701:
				tvCommonwealType701.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 702:
				tvCommonwealType702.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 703:
				tvCommonwealType703.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 704:
				tvCommonwealType704.setTextColor(getResources().getColor(R.color.text_red));
				break;
			case 705:
				tvCommonwealType705.setTextColor(getResources().getColor(R.color.text_red));
				break;
			}
		}
		
		// The "other" group has a single case. Any positive value other than 9999 leaves the view
		// uncoloured but is still returned on search.
		if(commonwealTypeId99 > 0) {
			switch (commonwealTypeId99) {
			case 9999:
				tvCommonwealType9999.setTextColor(getResources().getColor(R.color.text_red));
				break;
			}
		}
	}

	/**
	 * Dispatches every click by view id. Each option case follows one pattern: grey the whole
	 * group through its reset method, then compare the group's stored id with the tapped option's
	 * id. If they differ, store the new id (and, for activity types, the label) and colour the
	 * view red. If they are equal, set the id to 0 and the label to empty, leaving the group all
	 * grey. Each group is thus single-choice, and tapping the chosen option again clears it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Finishing here without setResult gives the caller RESULT_CANCELED, so every tap made on
		// this screen is discarded. Only btnSearch returns the selections.
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnSearch:
			btnSearchClick();
			break;
		// Worked example: with commonwealCompanyTypeId at 3, tapping option 1 greys all eight
		// options, sees 3 differs from 1, stores 1 and colours option 1 red. Tapping option 1
		// again greys all eight, sees the id equals 1, and stores 0, so no company type is
		// selected. The condition is true exactly when the stored id differs from 1, with 0
		// included.
		case R.id.tvCommonwealCompanyType1:
			// Greying first is what removes the red from the previous choice. The reset changes
			// colours only, so the test below still sees the old id.
			resetCompanyCompanyType();
			if (commonwealCompanyTypeId==0 || commonwealCompanyTypeId!=1) {
				commonwealCompanyTypeId = 1;
				tvCommonwealCompanyType1.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealCompanyTypeId = 0;
			}
			break;
		// Options 2 to 8 repeat the same toggle with their own id. Each case must also name its
		// own view in the setTextColor call, or the wrong option turns red while the correct id is
		// stored.
		case R.id.tvCommonwealCompanyType2:
			resetCompanyCompanyType();
			if (commonwealCompanyTypeId==0 || commonwealCompanyTypeId!=2) {
				commonwealCompanyTypeId = 2;
				tvCommonwealCompanyType2.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealCompanyTypeId = 0;
			}
			break;
		case R.id.tvCommonwealCompanyType3:
			resetCompanyCompanyType();
			if (commonwealCompanyTypeId==0 || commonwealCompanyTypeId!=3) {
				commonwealCompanyTypeId = 3;
				tvCommonwealCompanyType3.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealCompanyTypeId = 0;
			}
			break;
		case R.id.tvCommonwealCompanyType4:
			resetCompanyCompanyType();
			if (commonwealCompanyTypeId==0 || commonwealCompanyTypeId!=4) {
				commonwealCompanyTypeId = 4;
				tvCommonwealCompanyType4.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealCompanyTypeId = 0;
			}
			break;
		case R.id.tvCommonwealCompanyType5:
			resetCompanyCompanyType();
			if (commonwealCompanyTypeId==0 || commonwealCompanyTypeId!=5) {
				commonwealCompanyTypeId = 5;
				tvCommonwealCompanyType5.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealCompanyTypeId = 0;
			}
			break;
		case R.id.tvCommonwealCompanyType6:
			resetCompanyCompanyType();
			if (commonwealCompanyTypeId==0 || commonwealCompanyTypeId!=6) {
				commonwealCompanyTypeId = 6;
				tvCommonwealCompanyType6.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealCompanyTypeId = 0;
			}
			break;
		case R.id.tvCommonwealCompanyType7:
			resetCompanyCompanyType();
			if (commonwealCompanyTypeId==0 || commonwealCompanyTypeId!=7) {
				commonwealCompanyTypeId = 7;
				tvCommonwealCompanyType7.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealCompanyTypeId = 0;
			}
			break;
		case R.id.tvCommonwealCompanyType8:
			resetCompanyCompanyType();
			if (commonwealCompanyTypeId==0 || commonwealCompanyTypeId!=8) {
				commonwealCompanyTypeId = 8;
				tvCommonwealCompanyType8.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealCompanyTypeId = 0;
			}
			break;
		// Activity-type cases also keep the label in step with the id: selecting writes this
		// option's label string into commonwealTypeName1, and clearing empties it. Id and label go
		// back to the caller as separate extras, so editing one without the other would return
		// mismatched values.
		case R.id.tvCommonwealType101:
			resetCompanyType1();
			if (commonwealTypeId1==0 || commonwealTypeId1!=101) {
				commonwealTypeId1 = 101;
				commonwealTypeName1 = "数字产品辅导";
				tvCommonwealType101.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId1 = 0;
				// Clearing stores an empty string, not null. A cleared group therefore differs
				// from one whose label was never sent to this screen and never touched, which
				// stays null.
				commonwealTypeName1 = "";
			}
			break;
		case R.id.tvCommonwealType102:
			resetCompanyType1();
			if (commonwealTypeId1==0 || commonwealTypeId1!=102) {
				commonwealTypeId1 = 102;
				commonwealTypeName1 = "做饭";
				tvCommonwealType102.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId1 = 0;
				commonwealTypeName1 = "";
			}
			break;
		case R.id.tvCommonwealType103:
			resetCompanyType1();
			if (commonwealTypeId1==0 || commonwealTypeId1!=103) {
				commonwealTypeId1 = 103;
				commonwealTypeName1 = "洗澡";
				tvCommonwealType103.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId1 = 0;
				commonwealTypeName1 = "";
			}
			break;
		case R.id.tvCommonwealType104:
			resetCompanyType1();
			if (commonwealTypeId1==0 || commonwealTypeId1!=104) {
				commonwealTypeId1 = 104;
				commonwealTypeName1 = "理发";
				tvCommonwealType104.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId1 = 0;
				commonwealTypeName1 = "";
			}
			break;
		case R.id.tvCommonwealType105:
			resetCompanyType1();
			if (commonwealTypeId1==0 || commonwealTypeId1!=105) {
				commonwealTypeId1 = 105;
				commonwealTypeName1 = "杂务";
				tvCommonwealType105.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId1 = 0;
				commonwealTypeName1 = "";
			}
			break;
		case R.id.tvCommonwealType106:
			resetCompanyType1();
			if (commonwealTypeId1==0 || commonwealTypeId1!=106) {
				commonwealTypeId1 = 106;
				commonwealTypeName1 = "园艺";
				tvCommonwealType106.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId1 = 0;
				commonwealTypeName1 = "";
			}
			break;
		// Group 2 uses resetCompanyType2, which greys only the group-2 views. A choice here
		// therefore leaves the selections and colours of every other group untouched, so one
		// filter per group can be combined with others.
		case R.id.tvCommonwealType201:
			resetCompanyType2();
			if (commonwealTypeId2==0 || commonwealTypeId2!=201) {
				commonwealTypeId2 = 201;
				commonwealTypeName2 = "聊天";
				tvCommonwealType201.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId2 = 0;
				commonwealTypeName2 = "";
			}
			break;
		case R.id.tvCommonwealType202:
			resetCompanyType2();
			if (commonwealTypeId2==0 || commonwealTypeId2!=202) {
				commonwealTypeId2 = 202;
				commonwealTypeName2 = "散步";
				tvCommonwealType202.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId2 = 0;
				commonwealTypeName2 = "";
			}
			break;
		// Group 3 cases follow the same pattern with ids 301 to 311. Tapping, say, 305 while 302
		// is selected greys all eleven, stores 305 with its label and reds only 305.
		case R.id.tvCommonwealType301:
			resetCompanyType3();
			if (commonwealTypeId3==0 || commonwealTypeId3!=301) {
				commonwealTypeId3 = 301;
				commonwealTypeName3 = "声乐";
				tvCommonwealType301.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId3 = 0;
				commonwealTypeName3 = "";
			}
			break;
		case R.id.tvCommonwealType302:
			resetCompanyType3();
			if (commonwealTypeId3==0 || commonwealTypeId3!=302) {
				commonwealTypeId3 = 302;
				commonwealTypeName3 = "乐器";
				tvCommonwealType302.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId3 = 0;
				commonwealTypeName3 = "";
			}
			break;
		case R.id.tvCommonwealType303:
			resetCompanyType3();
			if (commonwealTypeId3==0 || commonwealTypeId3!=303) {
				commonwealTypeId3 = 303;
				commonwealTypeName3 = "舞蹈";
				tvCommonwealType303.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId3 = 0;
				commonwealTypeName3 = "";
			}
			break;
		case R.id.tvCommonwealType304:
			resetCompanyType3();
			if (commonwealTypeId3==0 || commonwealTypeId3!=304) {
				commonwealTypeId3 = 304;
				commonwealTypeName3 = "表演";
				tvCommonwealType304.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId3 = 0;
				commonwealTypeName3 = "";
			}
			break;
		case R.id.tvCommonwealType305:
			resetCompanyType3();
			if (commonwealTypeId3==0 || commonwealTypeId3!=305) {
				commonwealTypeId3 = 305;
				commonwealTypeName3 = "书法";
				tvCommonwealType305.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId3 = 0;
				commonwealTypeName3 = "";
			}
			break;
		case R.id.tvCommonwealType306:
			resetCompanyType3();
			if (commonwealTypeId3==0 || commonwealTypeId3!=306) {
				commonwealTypeId3 = 306;
				commonwealTypeName3 = "美术";
				tvCommonwealType306.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId3 = 0;
				commonwealTypeName3 = "";
			}
			break;
		case R.id.tvCommonwealType307:
			resetCompanyType3();
			if (commonwealTypeId3==0 || commonwealTypeId3!=307) {
				commonwealTypeId3 = 307;
				commonwealTypeName3 = "棋类";
				tvCommonwealType307.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId3 = 0;
				commonwealTypeName3 = "";
			}
			break;
		case R.id.tvCommonwealType308:
			resetCompanyType3();
			if (commonwealTypeId3==0 || commonwealTypeId3!=308) {
				commonwealTypeId3 = 308;
				commonwealTypeName3 = "茶艺";
				tvCommonwealType308.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId3 = 0;
				commonwealTypeName3 = "";
			}
			break;
		case R.id.tvCommonwealType309:
			resetCompanyType3();
			if (commonwealTypeId3==0 || commonwealTypeId3!=309) {
				commonwealTypeId3 = 309;
				commonwealTypeName3 = "插花";
				tvCommonwealType309.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId3 = 0;
				commonwealTypeName3 = "";
			}
			break;
		case R.id.tvCommonwealType310:
			resetCompanyType3();
			if (commonwealTypeId3==0 || commonwealTypeId3!=310) {
				commonwealTypeId3 = 310;
				commonwealTypeName3 = "摄影";
				tvCommonwealType310.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId3 = 0;
				commonwealTypeName3 = "";
			}
			break;
		case R.id.tvCommonwealType311:
			resetCompanyType3();
			if (commonwealTypeId3==0 || commonwealTypeId3!=311) {
				commonwealTypeId3 = 311;
				commonwealTypeName3 = "国学";
				tvCommonwealType311.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId3 = 0;
				commonwealTypeName3 = "";
			}
			break;
		// Group 4 cases follow the same pattern with ids 401 to 413 and store their label in
		// commonwealTypeName4.
		case R.id.tvCommonwealType401:
			resetCompanyType4();
			if (commonwealTypeId4==0 || commonwealTypeId4!=401) {
				commonwealTypeId4 = 401;
				commonwealTypeName4 = "汉语";
				tvCommonwealType401.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId4 = 0;
				commonwealTypeName4 = "";
			}
			break;
		case R.id.tvCommonwealType402:
			resetCompanyType4();
			if (commonwealTypeId4==0 || commonwealTypeId4!=402) {
				commonwealTypeId4 = 402;
				commonwealTypeName4 = "英语";
				tvCommonwealType402.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId4 = 0;
				commonwealTypeName4 = "";
			}
			break;
		case R.id.tvCommonwealType403:
			resetCompanyType4();
			if (commonwealTypeId4==0 || commonwealTypeId4!=403) {
				commonwealTypeId4 = 403;
				commonwealTypeName4 = "日语";
				tvCommonwealType403.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId4 = 0;
				commonwealTypeName4 = "";
			}
			break;
		case R.id.tvCommonwealType404:
			resetCompanyType4();
			if (commonwealTypeId4==0 || commonwealTypeId4!=404) {
				commonwealTypeId4 = 404;
				commonwealTypeName4 = "韩语";
				tvCommonwealType404.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId4 = 0;
				commonwealTypeName4 = "";
			}
			break;
		case R.id.tvCommonwealType405:
			resetCompanyType4();
			if (commonwealTypeId4==0 || commonwealTypeId4!=405) {
				commonwealTypeId4 = 405;
				commonwealTypeName4 = "德语";
				tvCommonwealType405.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId4 = 0;
				commonwealTypeName4 = "";
			}
			break;
		case R.id.tvCommonwealType406:
			resetCompanyType4();
			if (commonwealTypeId4==0 || commonwealTypeId4!=406) {
				commonwealTypeId4 = 406;
				commonwealTypeName4 = "法语";
				tvCommonwealType406.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId4 = 0;
				commonwealTypeName4 = "";
			}
			break;
		case R.id.tvCommonwealType407:
			resetCompanyType4();
			if (commonwealTypeId4==0 || commonwealTypeId4!=407) {
				commonwealTypeId4 = 407;
				commonwealTypeName4 = "西班牙语";
				tvCommonwealType407.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId4 = 0;
				commonwealTypeName4 = "";
			}
			break;
		case R.id.tvCommonwealType408:
			resetCompanyType4();
			if (commonwealTypeId4==0 || commonwealTypeId4!=408) {
				commonwealTypeId4 = 408;
				commonwealTypeName4 = "俄语";
				tvCommonwealType408.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId4 = 0;
				commonwealTypeName4 = "";
			}
			break;
		case R.id.tvCommonwealType409:
			resetCompanyType4();
			if (commonwealTypeId4==0 || commonwealTypeId4!=409) {
				commonwealTypeId4 = 409;
				commonwealTypeName4 = "意大利语";
				tvCommonwealType409.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId4 = 0;
				commonwealTypeName4 = "";
			}
			break;
		case R.id.tvCommonwealType410:
			resetCompanyType4();
			if (commonwealTypeId4==0 || commonwealTypeId4!=410) {
				commonwealTypeId4 = 410;
				commonwealTypeName4 = "葡萄牙语";
				tvCommonwealType410.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId4 = 0;
				commonwealTypeName4 = "";
			}
			break;
		case R.id.tvCommonwealType411:
			resetCompanyType4();
			if (commonwealTypeId4==0 || commonwealTypeId4!=411) {
				commonwealTypeId4 = 411;
				commonwealTypeName4 = "泰语";
				tvCommonwealType411.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId4 = 0;
				commonwealTypeName4 = "";
			}
			break;
		case R.id.tvCommonwealType412:
			resetCompanyType4();
			if (commonwealTypeId4==0 || commonwealTypeId4!=412) {
				commonwealTypeId4 = 412;
				commonwealTypeName4 = "马来西亚语";
				tvCommonwealType412.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId4 = 0;
				commonwealTypeName4 = "";
			}
			break;
		case R.id.tvCommonwealType413:
			resetCompanyType4();
			if (commonwealTypeId4==0 || commonwealTypeId4!=413) {
				commonwealTypeId4 = 413;
				commonwealTypeName4 = "希腊语";
				tvCommonwealType413.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId4 = 0;
				commonwealTypeName4 = "";
			}
			break;
		// Group 5 cases follow the same pattern with ids 501 to 503.
		case R.id.tvCommonwealType501:
			resetCompanyType5();
			if (commonwealTypeId5==0 || commonwealTypeId5!=501) {
				commonwealTypeId5 = 501;
				commonwealTypeName5 = "法律咨询";
				tvCommonwealType501.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId5 = 0;
				commonwealTypeName5 = "";
			}
			break;
		case R.id.tvCommonwealType502:
			resetCompanyType5();
			if (commonwealTypeId5==0 || commonwealTypeId5!=502) {
				commonwealTypeId5 = 502;
				commonwealTypeName5 = "财务咨询";
				tvCommonwealType502.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId5 = 0;
				commonwealTypeName5 = "";
			}
			break;
		case R.id.tvCommonwealType503:
			resetCompanyType5();
			if (commonwealTypeId5==0 || commonwealTypeId5!=503) {
				commonwealTypeId5 = 503;
				commonwealTypeName5 = "企业咨询";
				tvCommonwealType503.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId5 = 0;
				commonwealTypeName5 = "";
			}
			break;
		// Group 6 cases follow the same pattern with ids 601 to 604.
		case R.id.tvCommonwealType601:
			resetCompanyType6();
			if (commonwealTypeId6==0 || commonwealTypeId6!=601) {
				commonwealTypeId6 = 601;
				commonwealTypeName6 = "生活辅导";
				tvCommonwealType601.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId6 = 0;
				commonwealTypeName6 = "";
			}
			break;
		case R.id.tvCommonwealType602:
			resetCompanyType6();
			if (commonwealTypeId6==0 || commonwealTypeId6!=602) {
				commonwealTypeId6 = 602;
				commonwealTypeName6 = "学习辅导";
				tvCommonwealType602.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId6 = 0;
				commonwealTypeName6 = "";
			}
			break;
		case R.id.tvCommonwealType603:
			resetCompanyType6();
			if (commonwealTypeId6==0 || commonwealTypeId6!=603) {
				commonwealTypeId6 = 603;
				commonwealTypeName6 = "人格辅导";
				tvCommonwealType603.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId6 = 0;
				commonwealTypeName6 = "";
			}
			break;
		case R.id.tvCommonwealType604:
			resetCompanyType6();
			if (commonwealTypeId6==0 || commonwealTypeId6!=604) {
				commonwealTypeId6 = 604;
				commonwealTypeName6 = "职业辅导";
				tvCommonwealType604.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId6 = 0;
				commonwealTypeName6 = "";
			}
			break;
		// Group 7 cases follow the same pattern with ids 701 to 705.
		case R.id.tvCommonwealType701:
			resetCompanyType7();
			if (commonwealTypeId7==0 || commonwealTypeId7!=701) {
				commonwealTypeId7 = 701;
				commonwealTypeName7 = "活动支持";
				tvCommonwealType701.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId7 = 0;
				commonwealTypeName7 = "";
			}
			break;
		case R.id.tvCommonwealType702:
			resetCompanyType7();
			if (commonwealTypeId7==0 || commonwealTypeId7!=702) {
				commonwealTypeId7 = 702;
				commonwealTypeName7 = "动物保护";
				tvCommonwealType702.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId7 = 0;
				commonwealTypeName7 = "";
			}
			break;
		case R.id.tvCommonwealType703:
			resetCompanyType7();
			if (commonwealTypeId7==0 || commonwealTypeId7!=703) {
				commonwealTypeId7 = 703;
				commonwealTypeName7 = "环境保护";
				tvCommonwealType703.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId7 = 0;
				commonwealTypeName7 = "";
			}
			break;
		case R.id.tvCommonwealType704:
			resetCompanyType7();
			if (commonwealTypeId7==0 || commonwealTypeId7!=704) {
				commonwealTypeId7 = 704;
				commonwealTypeName7 = "科普活动";
				tvCommonwealType704.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId7 = 0;
				commonwealTypeName7 = "";
			}
			break;
		case R.id.tvCommonwealType705:
			resetCompanyType7();
			if (commonwealTypeId7==0 || commonwealTypeId7!=705) {
				commonwealTypeId7 = 705;
				commonwealTypeName7 = "灾难援助";
				tvCommonwealType705.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId7 = 0;
				commonwealTypeName7 = "";
			}
			break;
		// The "other" option toggles between 0 and 9999. Because resetCompanyType99 greys only
		// this one view, repeated taps simply alternate it between red and grey.
		case R.id.tvCommonwealType9999:
			resetCompanyType99();
			if (commonwealTypeId99==0 || commonwealTypeId99!=9999) {
				commonwealTypeId99 = 9999;
				commonwealTypeName99 = "其它";
				tvCommonwealType9999.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				commonwealTypeId99 = 0;
				commonwealTypeName99 = "";
			}
			break;
		}
	}
	
	/**
	 * 重置公益企业类型选择样式
	 * @Title: resetCompanyCompanyType 
	 * @return void
	 */
	private void resetCompanyCompanyType() {
		// Greys all eight company options without touching commonwealCompanyTypeId. The caller,
		// onClick, is what keeps the stored id in step with the colours after this runs.
		tvCommonwealCompanyType1.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealCompanyType2.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealCompanyType3.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealCompanyType4.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealCompanyType5.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealCompanyType6.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealCompanyType7.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealCompanyType8.setTextColor(getResources().getColor(R.color.text_999));
	}
	
	/**
	 * 重置公益活动类型第1组选择样式
	 * @Title: resetCompanyType1 
	 * @return void
	 */
	private void resetCompanyType1() {
		// Greys all six group-1 options. Like every reset method here, it changes colours only,
		// leaving commonwealTypeId1 and commonwealTypeName1 as they were.
		tvCommonwealType101.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealType102.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealType103.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealType104.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealType105.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealType106.setTextColor(getResources().getColor(R.color.text_999));
	}
	
	/**
	 * 重置公益活动类型第2组选择样式
	 * @Title: resetCompanyType2 
	 * @return void
	 */
	private void resetCompanyType2() {
		// Both group-2 options must be listed. An option left out would stay red after the other
		// one was chosen.
		tvCommonwealType201.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealType202.setTextColor(getResources().getColor(R.color.text_999));
	}
	
	/**
	 * 重置公益活动类型第3组选择样式
	 * @Title: resetCompanyType3 
	 * @return void
	 */
	private void resetCompanyType3() {
		// All eleven group-3 views are greyed. The list must match the group's option fields
		// exactly, or a stale red highlight can survive a new choice.
		tvCommonwealType301.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealType302.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealType303.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealType304.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealType305.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealType306.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealType307.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealType308.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealType309.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealType310.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealType311.setTextColor(getResources().getColor(R.color.text_999));
	}
	
	/**
	 * 重置公益活动类型第4组选择样式
	 * @Title: resetCompanyType4 
	 * @return void
	 */
	private void resetCompanyType4() {
		// All thirteen group-4 views are greyed before onClick colours the newly chosen one.
		tvCommonwealType401.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealType402.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealType403.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealType404.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealType405.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealType406.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealType407.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealType408.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealType409.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealType410.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealType411.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealType412.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealType413.setTextColor(getResources().getColor(R.color.text_999));
	}
	
	/**
	 * 重置公益活动类型第5组选择样式
	 * @Title: resetCompanyType5 
	 * @return void
	 */
	private void resetCompanyType5() {
		// All three group-5 views are greyed.
		tvCommonwealType501.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealType502.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealType503.setTextColor(getResources().getColor(R.color.text_999));
	}
	
	/**
	 * 重置公益活动类型第6组选择样式
	 * @Title: resetCompanyType6 
	 * @return void
	 */
	private void resetCompanyType6() {
		// All four group-6 views are greyed.
		tvCommonwealType601.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealType602.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealType603.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealType604.setTextColor(getResources().getColor(R.color.text_999));
	}
	
	/**
	 * 重置公益活动类型第7组选择样式
	 * @Title: resetCompanyType7 
	 * @return void
	 */
	private void resetCompanyType7() {
		// All five group-7 views are greyed.
		tvCommonwealType701.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealType702.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealType703.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealType704.setTextColor(getResources().getColor(R.color.text_999));
		tvCommonwealType705.setTextColor(getResources().getColor(R.color.text_999));
	}
	
	/**
	 * 重置公益活动类型"其它"选择样式
	 * @Title: resetCompanyType99 
	 * @return void
	 */
	private void resetCompanyType99() {
		// The "other" group has a single view, so this reset and the red colour in onClick
		// alternate it on each tap.
		tvCommonwealType9999.setTextColor(getResources().getColor(R.color.text_999));
	}

	/**
	 * 点击搜索按钮
	 * @Title: btnSearchClick 
	 * @return void
	 */
	private void btnSearchClick() {
		// 处理搜索返回关键字
		searchWords = etSearchWords.getText().toString().trim();
		
		// 设置返回数据
		lastIntent.putExtra(KEY_COMMONWEAL_COMPANY_TYPEID, commonwealCompanyTypeId);
		// Every selection field is written back under the same key that initSearcheData reads, so
		// passing this result Intent to the screen again restores the same state. Ids are never
		// null, since every assignment stores an int. A label can be null if it was absent from
		// the launching Intent and its group was never tapped. The keyword is the trimmed box text
		// and may be empty.
		lastIntent.putExtra(KEY_COMMONWEAL_TYPEID1, commonwealTypeId1);
		lastIntent.putExtra(KEY_COMMONWEAL_TYPEID2, commonwealTypeId2);
		lastIntent.putExtra(KEY_COMMONWEAL_TYPEID3, commonwealTypeId3);
		lastIntent.putExtra(KEY_COMMONWEAL_TYPEID4, commonwealTypeId4);
		lastIntent.putExtra(KEY_COMMONWEAL_TYPEID5, commonwealTypeId5);
		lastIntent.putExtra(KEY_COMMONWEAL_TYPEID6, commonwealTypeId6);
		lastIntent.putExtra(KEY_COMMONWEAL_TYPEID7, commonwealTypeId7);
		lastIntent.putExtra(KEY_COMMONWEAL_TYPEID99, commonwealTypeId99);
		lastIntent.putExtra(KEY_COMMONWEAL_TYPENAME1, commonwealTypeName1);
		lastIntent.putExtra(KEY_COMMONWEAL_TYPENAME2, commonwealTypeName2);
		lastIntent.putExtra(KEY_COMMONWEAL_TYPENAME3, commonwealTypeName3);
		lastIntent.putExtra(KEY_COMMONWEAL_TYPENAME4, commonwealTypeName4);
		lastIntent.putExtra(KEY_COMMONWEAL_TYPENAME5, commonwealTypeName5);
		lastIntent.putExtra(KEY_COMMONWEAL_TYPENAME6, commonwealTypeName6);
		lastIntent.putExtra(KEY_COMMONWEAL_TYPENAME7, commonwealTypeName7);
		lastIntent.putExtra(KEY_COMMONWEAL_TYPENAME99, commonwealTypeName99);
		lastIntent.putExtra(KEY_KEYWORDS, searchWords);
		
		// Returns the launching Intent itself, now carrying the updated filters. The caller
		// receives it in onActivityResult only if it started this screen for a result. finish
		// follows at once, so the screen closes as soon as the result is set.
		setResult(Activity.RESULT_OK, lastIntent);
		finish();
	}
	   
	/**
	 * The back key finishes the screen the same way btnBack does, without a result, and returns
	 * true so the default back handling does not also run. Every other key falls through to the
	 * standard Activity behaviour.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			bRet = true;
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}

	/**
	 * The identity check stops a screen being destroyed from clearing instance after a newer
	 * CommonwealSearch has already replaced it, as happens when a second one is created before the
	 * first is destroyed.
	 */
	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
