/*
 * Holds the app's fixed configuration as public static final strings: the local database file
 * name, the platform type code, a cache key, open-platform IDs and payment keys, an RSA public key
 * in XML form, server handler paths, server base URLs and relative upload folder paths. Nothing
 * here is computed, so callers read these fields directly and combine them as needed.
 */
package com.dratenex.ygsj.utils;

public class ConstantsUtil {

    //公用部分
    public static final String DB_NAME = "appdata.db";

    /**
     * 平台类型:1表示Android
     */
    public static final String APP_TYPE = "1";

    /**
     * cache_info_key
     */
    public static final String CACHE_INFO = "cacheinfo";

    //第三方平台
    //WEIXIN_APPID,为各微信开放平台申请分配的,用于在该平台标识本应用的ID
    public static final String WEIXIN_APPID = "YOUR_WEIXIN_APPID";

    //WEIXIN_MCH_ID，为在微信开放平台注册的商号ID，用于记账划拨款项
    public static final String WEIXIN_MCH_ID = "YOUR_WEIXIN_MCH_ID";

    //WEIXIN_MCH_KEY，为各微信开放平台申请进行支付调用处理时使用的密匙ID
    public static final String WEIXIN_MCH_KEY = "YOUR_WEIXIN_MCH_KEY";


    /**
     * Application ID that identifies this app on the QQ open platform, the counterpart of
     * WEIXIN_APPID for WeChat.
     */
    public static final String QQ_APPID = "YOUR_QQ_APPID";


    /**
     * 作为加密数据的公钥,通常和私钥（一般写在系统中）成对出现
     */
    public static final String SYS_PUBLIC_KEY =
            "<RSAKeyValue><Modulus>pUeXeh24Ca/jrSJBwJudCKY24vuSw/HTxcVEhXxJ9cFGoXQRos1oDWV+abEYn5gnc80+fl4vK3wo1sTekSGx3XtDm4wPIPUg3AUW/dnwKr8OIPyhKhK1jYHyUl9bTNhPdP+QzwysqiBtUQ9oL+mDJ5nzqZMHp7QasLaUwrmTp7M=</Modulus><Exponent>AQAB</Exponent></RSAKeyValue>";


    /**
     * 服务器处理页面
     */
    public static final String SERVER_ACTION = "Handlers/ClientHandler.ashx";

    /**
     * 第一层次的服务器处理动作
     */
    public static final String SERVER_ACTION_SECURITY1 = "Handlers/ClientSecurityHandler1.ashx";

    /**
     * 第二层次的服务器处理动作
     */
    public static final String SERVER_ACTION_SECURITY2 = "Handlers/ClientSecurityHandler2.ashx";

    /**
     * 图片存放的title
     */
    public static final String SERVER_DOMAIN_IMG = "http://img.app.example/";

    /**
     * 接口服务器地址
     */
    public static final String SERVER_DOMAIN_CODE = "http://mserver.app.example/";

    /**
     * Like the other two domain constants, this base URL ends in a slash, so a relative path such
     * as SERVER_ACTION can be appended directly without adding a separator.
     */
    public static final String SERVER_DOMAIN_MOBILE="http://m.app.example/";

    /**
     * Each UploadFiles path below is relative and ends in a slash, so a file name can be appended
     * directly; none carries a host, so a domain constant must be prefixed to form a full address.
     */
    public static final String SERVER_USER_IMG = "UploadFiles/User/"; //用户图片
    public static final String SERVER_COMPANY_IMG = "UploadFiles/Company/"; //机构图片
    public static final String SERVER_ACTIVITY_IMG = "UploadFiles/Activity/"; //活动图片
    public static final String SERVER_QRCODE_IMG = "UploadFiles/QRCode/"; //联系人二维码图片
    public static final String SERVER_CERTIFICATE_IMG = "UploadFiles/Certificate/"; //用户证书图片
    public static final String SERVER_PARTY_IMG = "UploadFiles/Party/"; //党建图片
    public static final String SERVER_COMMONWEAL_IMG = "UploadFiles/Commonweal/"; //公益大全
    public static final String SERVER_NEWS_IMG = "UploadFiles/News/";//最新资讯图片
    public static final String SERVER_REDPACKET_IMG="UploadFiles/RedPacket/";//红包收支图片
    /**
     * Folder for group images.
     */
    public static final String SERVER_GROUP_IMG="UploadFiles/Group/";
    public static final String SERVER_HAPPINESSPROJECT_IMG = "UploadFiles/HappinessProject/"; //平安幸福工程
    public static final String SERVER_TIMELINE_IMG="UploadFiles/Timeline/";//公益足迹
    public static final String SERVER_PARTNER_IMG="UploadFiles/Partner/";//公益合作伙伴
    public static final String SERVER_GOODS_IMG="UploadFiles/Goods/";//商品图片
    public static final String SERVER_GIFT_IMG="UploadFiles/Gift/";//礼品赠送图片
}
