/*
 * Collects the server addresses and action strings the app refers to by name, so every request URL
 * and notification name comes from a single place. Most endpoint URLs are built by joining one of
 * two base addresses with a relative path, while some are written out in full as literals. The
 * action strings share one dotted prefix and differ only in their suffix. Nearly all fields are
 * static final Strings built from constant expressions, so Java copies their values into any class
 * that uses them when that class is compiled. A few fields are mutable statics that any code can
 * reassign at run time.
 */
package com.lantebex.constant;

/**
 * Holds only static fields and no methods, so members are read as Constant.NAME and no instance is
 * ever needed.
 */
public class Constant {

     /**
      * The trailing slash is required because every path joined to this base, such as
      * "user/register", has no leading slash. Removing it would merge the last segment with the
      * path. As a compile-time constant it is copied into every class that uses it, so changing it
      * means recompiling those classes.
      */
     public static final String BaseUrl = "https://203.0.113.10/api/v1/";
    /**
     * The second base address, with the same trailing-slash rule. Each endpoint chooses its base
     * on its own, even within a group: ACCOUNT_UPDATE_ICON_URL joins this base, while the other
     * account URLs join BaseUrl.
     */
    public static final String BaseKaKaTool = "https://api.cardservice.example/v1/";
    /**
     * 注册
     */
    public static final String ACCOUNT_REG = BaseUrl + "user/register";
    /**
     * 短信验证码
     */
    public static final String ACCOUNT_SENDSMSCODE = BaseUrl + "user/getsmscheckcode";
    /**
     * 短信验证码验证
     */
    public static final String ACCOUNT_SMSVERFYCODE = BaseUrl + "user/getsmsverifycode";
    /**
     * 修改密码URL
     */
    public static final String ACCOUNT_RESET_PSW_URL = BaseUrl + "user/changepasswd";
    /**
     * 忘记密码URL
     */
    public static final String ACCOUNT_FORGET_PSW_URL = BaseUrl + "user/getcode4findpassword";
    /**
     * Uses the path "user/resetpassword", which is separate from ACCOUNT_FORGET_PSW_URL's
     * "user/getcode4findpassword" and from ACCOUNT_RESET_PSW_URL's "user/changepasswd". The three
     * must not be swapped.
     */
    public static final String ACCOUNT_HOME_FORGET_PSW_URL = BaseUrl + "user/resetpassword";
    /**
     * Its path is "user/checksmscheckcode", which is different from ACCOUNT_SMSVERFYCODE's
     * "user/getsmsverifycode", although both sit under BaseUrl.
     */
    public static final String ACCOUNT_SMS_CHECKCODE_URL = BaseUrl + "user/checksmscheckcode";
    /**
     * 修改手机
     */
    public static final String ACCOUNT_UPDATEMOBILE_URL = BaseUrl + "user/updatemobile";
    /**
     * 更新用户信息
     */
    public static final String ACCOUNT_UPDATE_URL = BaseUrl + "user/update";
    /**
     * 更新用户头像
     */
    public static final String ACCOUNT_UPDATE_ICON_URL = BaseKaKaTool + "user/updateavatar";

    /**
     * 登录URL
     */
    public static final String ACCOUNT_LOGIN = BaseUrl + "user/loginbykkt";
    /**
     * A login variant on the same base as ACCOUNT_LOGIN, differing only in the path suffix
     * "login4invitecode".
     */
    public static final String ACCOUNT_CODE_LOGIN = BaseUrl + "user/login4invitecode";
    /**
     * Another login variant; only the suffix "login4color" sets it apart from the other two login
     * paths.
     */
    public static final String ACCOUNT_COLOR_LOGIN = BaseUrl + "user/login4color";

    /**
     * 注册设备
     */
    public static final String REGISTE_DEVICE_URL = BaseKaKaTool + "pushtoken/regtoken";
    /**
     * 注销设备
     */
    public static final String UNREGISTE_DEVICE_URL = BaseUrl + "user/logout";
    /**
     * 检查注册情况
     */
    public static final String CHECK_DEVICE_URL = BaseKaKaTool + "pushtoken/checktoken";
    /**
     * 获取短信消息
     */
    public static final String CHECK_MSG_URL = BaseKaKaTool + "bizmessage/checkmsg";
    /**
     * A full literal over plain http that ends in "?", so a caller appends a query string
     * directly. It is not built from either base, so editing those bases leaves it unchanged.
     */
    public static final String ORDER_LIST_URL = "http://api.cardservice.example/production/index.html?";
    /**
     * Java names are case-sensitive, so this ORDER_lIST_URL (lowercase l) is a separate constant
     * from ORDER_LIST_URL above, with a different value.
     */
    public static final String ORDER_lIST_URL = BaseKaKaTool + "bizorder/getlist";
    /**
     * Order detail path on BaseKaKaTool, next to the list and cancel paths under "bizorder/".
     */
    public static final String ORDER_DETAIL_URL = BaseKaKaTool + "bizorder/getinfo";
    /**
     * Order cancel path; it shares the "bizorder/" prefix with the two entries above.
     */
    public static final String ORDER_CANCEL_URL = BaseKaKaTool + "bizorder/cancel";

    /**
     * Spelled with a lowercase l like ORDER_lIST_URL, so callers must match that exact case.
     */
    public static final String CONSUME_lIST_URL = BaseKaKaTool + "transaction/trslist";

    /**
     * Shares the "transaction/" prefix with the list path above and differs only in the "delete"
     * suffix.
     */
    public static final String CONSUME_DEL_URL = BaseKaKaTool + "transaction/delete";


    /**
     * The "v3" is part of the path string itself, not a version chosen elsewhere.
     */
    public static final String MESSAGE_CENTER_TRSINFOV3 = BaseKaKaTool + "transaction/trsinfov3";

    /**
     * 获取最新消息
     */
    public static final String CHECK_MSG_UPDATE_URL = BaseKaKaTool + "bizmessage/checkmsgupdate";

    /**
     * 获取会员卡列表
     */

    public static final String CARD_LIST_URL = BaseUrl + "membercard/cardlist";
    /**
     * 获取线下会员卡信息
     */
    public static final String CARD_OFFLINE_INFO_URL = BaseUrl + "membercard/get";
    /**
     * 获取线上会员卡信息
     */
    public static final String CARD_INFO_URL = BaseKaKaTool + "membercard/getcardinfo";

    /**
     * 获取所有会员卡信息
     */
    public static final String CARD_BIZ_URL = BaseKaKaTool + "bizstore/get4Open";

    /**
     * 获取积分列表
     */
    public static final String CARD_INTEGRAL_URL = BaseKaKaTool + "pointstransaction/trslist";

    /**
     * The trailing "2" belongs to both the name and the path "getonlinecardmsg2", so renaming one
     * does not change the other.
     */
    public static final String CARD_SALSE_PROMOTION_URL2 = BaseKaKaTool + "bizmessage/getonlinecardmsg2";


    /**
     * QR endpoints on BaseKaKaTool start here; this one uses the "corp/" path rather than
     * "membercard/".
     */
    public static final String QR_UID_URL = BaseKaKaTool + "corp/qrcode";

    /**
     * Adds an online card through the "membercard/" path, the counterpart of
     * CARD_REMOVE_ONLINE_URL further down.
     */
    public static final String QR_ADDCARD_URL = BaseKaKaTool + "membercard/addonlinecard";
    /**
     * Shop information path with a "v3" suffix inside the path string.
     */
    public static final String QR_GETSHOPINFO_URL = BaseKaKaTool + "membercard/getshopinfov3";
    /**
     * Card transfer path under "membercard/".
     */
    public static final String QR_TRANSFERCARD_URL = BaseKaKaTool + "membercard/transfercard";
    /**
     * Looks up a transaction by the "trsinfobytnum" path; POINT_QR_TRANSFERCARDURL uses the same
     * suffix under "pointstransaction/".
     */
    public static final String QR_TRANSACTION_URL = BaseKaKaTool + "transaction/trsinfobytnum";
    /**
     * Confirmation path for ordinary transactions, paired with the lookup above.
     */
    public static final String QR_TRANSACTION_CONFIRM_URL = BaseKaKaTool + "transaction/confirmtrsrequest";

    /**
     * Temporary-card information path under "membercard/".
     */
    public static final String QR_TEMPMEMBER_URL = BaseKaKaTool + "membercard/gettempcardinfo";

    //积分转入
    public static final String POINT_QR_TRANSFERCARDURL = BaseKaKaTool + "pointstransaction/trsinfobytnum";

    /**
     * Mirrors QR_TRANSACTION_CONFIRM_URL, but under "pointstransaction/" instead of
     * "transaction/". Using one in place of the other sends the request to a different resource.
     */
    public static final String POINT_QR_CONFIRM_URL = BaseKaKaTool + "pointstransaction/confirmtrsrequest";

    /**
     * Removes an online card; the opposite of QR_ADDCARD_URL on the same base.
     */
    public static final String CARD_REMOVE_ONLINE_URL = BaseKaKaTool + "membercard/removeonlinecard";

    /**
     * Search and top-search are on BaseUrl, not BaseKaKaTool like most other "membercard/" paths.
     */
    public static final String CARD_STORE_SEARCH_URL = BaseUrl + "membercard/search";
    /**
     * Differs from CARD_STORE_SEARCH_URL only by the "top" prefix in the path.
     */
    public static final String CARD_STORE_TOPSEARCH_URL = BaseUrl + "membercard/topsearch";

    /**
     * Recommended-card path, also on BaseUrl.
     */
    public static final String CARD_RECOMMEND_URL = BaseUrl + "membercard/recommendcard";


    /**
     * 更新社区信息
     */
    public static final String ACTION_C1 = "com.lantebex.weitown.notice.ACTION_C1";

    /**
     * 删除会员卡
     */
    public static final String ACTION_C2 = "com.lantebex.weitown.notice.ACTION_C2";

    /**
     * 获取会员卡信息
     */
    public static final String ACTION_C3 = "com.lantebex.weitown.notice.ACTION_C3";
    /**
     * 会员卡同步
     */
    public static final String ACTION_C4 = "com.lantebex.weitown.notice.ACTION_C4";

    /**
     * 交易流水
     */
    public static final String ACTION_C5 = "com.lantebex.weitown.notice.ACTION_C5";

    /**
     * 添加喜爱会员卡商家
     */
    public static final String ACTION_C6 = "com.lantebex.weitown.notice.ACTION_C6";

    /**
     * 开门
     */
    public static final String ACTION_C7 = "com.lantebex.weitown.notice.ACTION_C7";

    /**
     * c8	添加喜爱会员卡商家成功

     t	会员卡ID
     */
    public static final String ACTION_C8 = "com.lantebex.weitown.notice.ACTION_C8";


    /**
     * Follows the same prefix-plus-suffix form as the other ACTION_C values. Only the "C20" suffix
     * distinguishes it, so each suffix must stay unique.
     */
    public static final String ACTION_C20 = "com.lantebex.weitown.notice.ACTION_C20";


    /**
     * C9     移除最爱商家成功
     */
    public static final String ACTION_C9 = "com.lantebex.weitown.notice.ACTION_C9";
    /**
     * C10   购买会员卡
     */
    public static final String ACTION_C10 = "com.lantebex.weitown.notice.ACTION_C10";
    /**
     * C11   公告同步
     */
    public static final String ACTION_C11 = "com.lantebex.weitown.notice.ACTION_C11";
    /**
     * C12  会员卡打开最近交易记录
     */
    public static final String ACTION_C12 = "com.lantebex.weitown.notice.ACTION_C12";
    /**
     * C13    会员卡打开积分流水记录
     */
    public static final String ACTION_C13 = "com.lantebex.weitown.notice.ACTION_C13";

    /**
     * c14	公告已读
     */
    public static final String ACTION_C14 = "com.lantebex.weitown.notice.ACTION_C14";

    /**
     * 推送注册
     */
    public static final String ACTION_PUSHMESSAGE_REG = "com.lantebex.weitown.notice.ACTION_PUSHMESSAGE_REG";
    /**
     * 反馈同步
     */
    public static final String ACTION_C15 = "com.lantebex.weitown.notice.ACTION_C15";
    /**
     * 反馈受理&结果&反馈内容
     */
    public static final String ACTION_C16 = "com.lantebex.weitown.notice.ACTION_C16";

    /**
     * c18	抽奖周期更新
     */
    public static final String ACTION_C18 = "com.lantebex.weitown.notice.ACTION_C18";
    /**
     * c19	参与抽奖成功失败
     */
    public static final String ACTION_C19 = "com.lantebex.weitown.notice.ACTION_C19";
    /**
     * 退出界面登陆
     */
    public static final String ACTION_W90 = "com.lantebex.weitown.notice.ACTION_W90";
    /**
     * Shares its prefix with ACTION_W90 and differs only in the "W91" suffix.
     */
    public static final String ACTION_W91 = "com.lantebex.weitown.notice.ACTION_W91";

    /**
     * 广播消息 本地刷新首页
     */
    public static final String ACTION_LOCAL_REFRESH_HOME_CARD = "ACTION_LOCAL_REFRESH_HOME_CARD";
    /**
     * 广播 添加会员卡
     */
    public static final String ACTION_ADD_CARD = "ACTION_ADD_CARD";
    /**
     * 广播 开门第一入口刷新
     */
    public static final String ACTION_OPENDOOR_CHANGE_COMMUNITY = "ACTION_OPENDOOR_CHANGE_COMMUNITY";
    /**
     * 删除卡商家
     */
    public static final String DEL_CARDSTORERESP = "DEL_CARDSTORERESP";
    /**
     * 图片缓存文件夹
     */
    public static final String IMAGE_CACHE_DIR = "images";
    /**
     * Neither final nor a constant expression, so it is not copied at compile time. Every read
     * sees whatever value was last assigned. The relative path ends in "/" so a file name can be
     * appended.
     */
    public static String downloadDir = "app/download/";
    /**
     * 积分消息跳转
     */
    public static final int ALL_DETAILS_BACK_ISREAD = 66;
    /**
     * 消息中心
     */
    public static final String MESSAGE_CENTER_URL = BaseUrl + "messagecenter/getlist";

    /**
     * Message center paths mostly use BaseUrl. The points and delete entries below use
     * BaseKaKaTool instead.
     */
    public static final String MESSAGE_CENTER_UNREADLIST = BaseUrl + "messagecenter/getunreadlist";
    /**
     * Unread-count path, separate from the unread-list path above.
     */
    public static final String MESSAGE_CENTER_COUNTUNREAD = BaseUrl + "messagecenter/countunread";
    /**
     * Marks selected messages as read, while the next entry marks all of them.
     */
    public static final String MESSAGE_CENTER_SETREADLIST = BaseUrl + "messagecenter/setread";
    /**
     * The "setallread" path, the bulk form of "setread".
     */
    public static final String MESSAGE_CENTER_SETALLREADLIST = BaseUrl + "messagecenter/setallread";
    /**
     * Unlike its neighbours it joins BaseKaKaTool, under "pointstransaction/" rather than
     * "messagecenter/".
     */
    public static final String MESSAGE_CENTER_POINTS = BaseKaKaTool + "pointstransaction/detailinfo4msgcenter";
    /**
     * Appointment detail path under the message center.
     */
    public static final String MESSAGE_CENTER_BOOK = BaseUrl + "messagecenter/getappointmentinfo";
    /**
     * Feedback detail path under the message center.
     */
    public static final String MESSAGE_CENTER_FEEDBACK = BaseUrl + "messagecenter/getfeedbackinfo";
    /**
     * General message detail path under the message center.
     */
    public static final String MESSAGE_CENTER_MSG = BaseUrl + "messagecenter/getmsginfo";
    /**
     * Uses the "messagecenter/" path but on BaseKaKaTool, so changing BaseUrl does not move it.
     */
    public static final String MESSAGE_CENTER_DEL = BaseKaKaTool + "messagecenter/delmsg";


    /**
     * 是否加载快递,外卖
     */
    public static boolean EXPRESSDELIVERY = false;
    /**
     * 预约动态
     */
    public static final String BOOK_LIST_URL = BaseKaKaTool + "appointment/getlistbybid";
    /**
     * 预约
     */
    public static final String BOOK_ADD_URL = BaseKaKaTool + "membercard/appointment";

    /**
     * 反馈
     */
    public static final String FEEDBACK_LIST_URL = BaseKaKaTool + "feedback/getlistbybid";
    /**
     * Adding feedback goes through the "membercard/" path, while the feedback list above uses
     * "feedback/".
     */
    public static final String FEEDBACK_ADD_URL = BaseKaKaTool + "membercard/feedback";
    /**
     * 添加喜爱会员卡商家
     */
    public static final String FAV_CARD_ADD_URL = BaseKaKaTool + "favcard/addfav";
    /**
     * 移除会员卡商家收藏
     */
    public static final String FAV_CARD_REMOVE_URL = BaseKaKaTool + "favcard/removefav";

    /**
     * app版本号
     */
    public static String app_versionName = "";
    /**
     * 检查是否已经参与过投票
     */
    public static final String VOTE_CHECKED_URL = BaseKaKaTool + "vote/checked";
    /**
     * 检查社区
     */
    public static final String COMMUNITYALLLIST_URL = BaseUrl + "user/communityalllist";
    /**
     * 社区列表
     */
    public static final String COMMUNITYLIST_URL = BaseUrl + "user/communitylist";

    /**
     * 检查app版本
     */
    public static final String GETVERSION = BaseUrl + "version/ver";

    /**
     * 查询小区
     */
    public static final String GET_SEARCH_COMMINITY = BaseKaKaTool + "community/search";
    /**
     * 查询学校
     */
    public static final String GET_SEARCH_SCHOOLE = BaseUrl + "community/search";/** 学校列表 */
    /**
     * Written as a full literal on the same host as BaseUrl but under a different path root, so it
     * does not follow changes to BaseUrl.
     */
    public static final String SCHOOL_LIST_URL = "https://203.0.113.10/api/umi/school/getlist";

    /**
     * 获取附近小区
     */
    public static final String GET_Nearby_COMMINITY = BaseKaKaTool + "community/getnearestcommunity";
    /**
     * Local-community path, a sibling of the nearest-community path above.
     */
    public static final String GET_LOCAL_COMMINITY = BaseKaKaTool + "community/getlocalcommunity";
    /**
     * 小区列表
     */
    public static final String GET_DISTRICT_COMMUNITY_LIST = BaseKaKaTool + "community/getlist";

    /**
     * 授权列表
     */
    public static final String AUTHORIZATION_LIST = BaseUrl + "authorization/getlist4top";
    /**
     * 审批申请
     */
    public static final String APPLY_APPROVE = BaseUrl + "apply/approve";
    /**
     * 取消授权
     */
    public static final String AUTHORIZATION_CANCEL = BaseUrl + "authorization/unauthorize";

    /**
     * 查询区下面的所有小区
     */
    public static final String GET_Authorization_COMMINITY = BaseUrl + "authorization/listCommunityCard";

    /**
     * Mobile application path "apply4mobile", distinct from APPLY_REAPPLY's "apply1".
     */
    public static final String APPLY_APPLY1 = BaseUrl + "apply/apply4mobile";
    /**
     * 申请历史
     */
    public static final String APPLYFOR_HISTORY_LIST = BaseUrl + "apply/gethistorylist";
    /**
     * 授权历史
     */
    public static final String AUTHORIZATION_HISTORY_LIST = BaseUrl + "authorization/gethistorylist";
    /**
     * 申请授权历史
     */
    public static final String APPLY_HISTORY_LIST = BaseUrl + "authorization/getlist4topByToID";
    /**
     * 申请授权
     */
    public static final String AUTHORIZATION_AUTHORIZE = BaseUrl + "authorization/authorize4mobile";


    /**
     * 送货上门声明
     */
    public static final String COMINGSOON_URL = "https://203.0.113.10/api/umi/comingsoon/like";

    /**
     * Full literal next to COMINGSOON_URL; both must be edited by hand if the host changes.
     */
    public static final String COMINGSOON_COUNT_URL = "https://203.0.113.10/api/umi/comingsoon/getLikeCount";

    /**
     * 第三方门禁查询
     */
    public static final String ThirdPartQuery = "http://203.0.113.20:8080/jymf.app/ThirdPartQuery";

    /**
     * 再次申请授权
     */
    public static final String APPLY_REAPPLY = BaseUrl + "apply/apply1";
    /**
     * 授权通过校门开门
     */
    public static final String AUTHORIZATION_RE_AUTHORIZE = BaseUrl + "authorization/authorize";
    /**
     * 校门开门
     */
    public static final String AUTHORIZATION_IS_GRANTED = BaseUrl + "authorization/isgranted";
    /**
     * 校车是否刷卡
     */
    public static final String SCHOOL_TAKE_BUS = BaseUrl + "coupon/useasticket";
    /**
     * 广告天气
     */
    public static final String ADWEATHER_URL = "http://api.36wu.com/Weather/GetWeatherByLocation";

//    广告
    public static final String NOTICE_GETADV = BaseUrl + "notice/getadv";
    /**
     * 公告
     */
    public static final String NOTICE_GETNOTICE = BaseUrl + "notice/getnotice";
    /**
     * 刷卡开门
     */
    public static final String DOOR_OPEN = BaseUrl + "door/open";
    /**
     * 获取门禁信息
     */
    public static final String DOOR_GET_INFO = BaseUrl + "door/get";
    /**
     * 申请项目
     */
    public static final String MODULE_GET_URL = BaseUrl + "module/get";
    /**
     * 更多项目
     */
    public static final String MODULE_MORE_URL = BaseUrl + "module/more";
    /**
     * 外卖及快递通知
     */
    public static final String DELIVERY_LIST_URL = "https://203.0.113.10/api/umi/delivery/noticelist";
    /**
     * Full literal sharing the "delivery/" root with DELIVERY_LIST_URL.
     */
    public static final String DELIVERY_NEARBY_LIST_URL = "https://203.0.113.10/api/umi/delivery/aroundshoplist";

    /**
     * 送货上门订单创建
     */
    public static final String SENDEVENT_URL = BaseKaKaTool + "events/selected";

    /**
     * Coupon information fetched after a scan, on BaseKaKaTool.
     */
    public static final String SCANRESULT_COUPON = BaseKaKaTool + "coupon/getinfo4scan";

    /**
     * The user's own coupon list comes from BaseUrl, unlike the other coupon paths here.
     */
    public static final String DISCOUNT_GET_MY_LIST = BaseUrl + "coupon/getmylist";

    /**
     * Sends several coupons to friends in one request, as the "multi" path suggests.
     */
    public static final String DISCOUNT_GIVE_MULTI_TO_FRIEND = BaseKaKaTool + "coupon/givenmultitofriends";

    /**
     * Coupon push path triggered by a scan.
     */
    public static final String SCAN_PUSH_COUPON = BaseKaKaTool + "coupon/push4scan";

    /**
     * The path ends in "4open", like CARD_BIZ_URL's "get4Open", although the letter case differs.
     */
    public static final String DISCOUNT_COUPON_NEW_INFO_URL = BaseKaKaTool + "coupon/getcouponlistbysnid4open";

    /**
     * A QR transaction request under "transaction/".
     */
    public static final String QR_CODE_MODE_INFO_URL = BaseKaKaTool + "transaction/qrtrsrequest";

    /**
     * Shop search path under "community/" with a "4open" suffix.
     */
    public static final String SEARCH_SURROUNDING_SHOP = BaseKaKaTool + "community/searchbygis4open";

    /**
     * Membership check path under "bizstore/".
     */
    public static final String CHECK_IF_MEMBER_URL = BaseKaKaTool + "bizstore/checkIfMember";




    /**
     * The URLs below write this same prefix out in full instead of joining this field. Editing
     * this value alone does not change any of them.
     */
    public static final String BaseUrlYSSH = "http://estate.service.example/api/yssh/";
    /**
     * 投诉申请
     */
    public static final String COMPLAINT_APPLY = "http://estate.service.example/api/yssh/complain/apply";
    /**
     * 投诉历史
     */
    public static final String COMPLAINT_HISTORY = "http://estate.service.example/api/yssh/complain/listuncomments";
    /**
     * 投诉评价
     */
    public static final String COMPLAINT_COMMENT = "http://estate.service.example/api/yssh/complain/comments";
    /**
     * 维修评价
     */
    public static final String REPAIR_COMMENT = "http://estate.service.example/api/yssh/maintain/comments";
    /**
     * 维修历史
     */
    public static final String REPAIR_HISTORY = "http://estate.service.example/api/yssh/maintain/listuncomments";
    /**
     * 获取子类型
     */
    public static final String REPAIR_SUBTYPE = "http://estate.service.example/api/yssh/maintain/subtypes";
    /**
     * 维修提交
     */
    public static final String REPAIR_APPLY = "http://estate.service.example/api/yssh/maintain/apply";
    /**
     * 获取单元
     * sn	sn码
     */
    public static final String REPAIR_GETUNIT = "http://estate.service.example/api/yssh/maintain/getunit";
}
