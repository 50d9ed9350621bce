/*
 * Turns each platform event into a numeric string tag and a small parameter map, or a list of
 * string maps, and hands it to dispatchCallback or dispatchListCallback, which the chosen subclass
 * implements. Every public callback runs the same three steps: log through logCallback, build the
 * map with fixed key names, then dispatch. The key names are therefore the contract with whatever
 * receives each tag. getInstance both picks the single concrete helper and refreshes the static
 * appType that logCallback and loginCallback2 read, so appType is process-wide state shared by
 * every instance. The abstract event and value hooks are left wholly to subclasses.
 */
package game.callback;

import com.common.common.AppType;
import com.common.common.UserApp;
import com.common.common.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 回调包装器基类, 根据app类型创建对应实现, 各回调统一通过 {@link #dispatchCallback} 或 {@link #dispatchListCallback} 分发
 */
public abstract class GameCallbackHelper {

    //回调对象包装器基类的实例
    protected static volatile GameCallbackHelper instance = null;

    //日志标签
    private static String logTag = "COM-GameCallbackHelper";
    //app类型, 用于日志前缀和回调参数判断
    private static String appType = "Undefined";

    /**
     * The constructor is protected so that only subclasses can create instances. getInstance
     * decides which subclass becomes the shared one.
     */
    protected GameCallbackHelper() {

    }

    /**
     * 获取GameCallbackHelper实例
     */
    public static GameCallbackHelper getInstance() {
        // appType is read again from UserApp on every call, even after the instance exists. Log
        // prefixes and the -1 rule in loginCallback2 therefore follow the latest value, while the
        // implementation class stays the one chosen on the first call.
        appType = UserApp.getAppType();
        // The volatile instance lets later calls skip the lock. The second null check inside the
        // lock stops two racing first calls from each creating a helper.
        if (instance == null) {
            // The class object is the lock, and it is held only while instance is still null, so
            // once a helper exists no call here ever synchronizes.
            synchronized (GameCallbackHelper.class) {
                if (instance == null) {
                    // Only C_GAME_APP gets GameAppCallbackHelper. Every other type, including
                    // U3D_GAME_APP and "Undefined", gets DefaultCallbackHelper.
                    if (AppType.C_GAME_APP.equals(appType)) {
                        instance = new GameAppCallbackHelper();
                    } else {
                        // A null app type also lands here, because C_GAME_APP.equals(null) is
                        // false under the equals contract.
                        instance = new DefaultCallbackHelper();
                    }
                }
            }
        }
        // For example, a first call under C_GAME_APP builds GameAppCallbackHelper. A later call
        // after UserApp reports U3D_GAME_APP returns that same object, yet loginCallback2 then
        // sends -1 unchanged.
        return instance;
    }

    /**
     * 第三方检测敏感回调
     *
     * @param value - 检测结果
     */
    public void checkThirdSensitiveInfoCallback2(String value) {
        // Tag 60 forwards the check result as a plain string with no parsing, and a null value
        // still creates the result key because HashMap accepts null values.
        logCallback("checkThirdSensitiveInfoCallback(60)---result:" + value);

        // Initial capacities are only sizing hints. With HashMap's 0.75 load factor, capacity 2
        // holds 1 entry and capacity 4 holds 3 before growing. A map that exceeds its hint still
        // works and just resizes once.
        HashMap<String, Object> hashMap = new HashMap<>(2);
        // Through DefaultCallbackHelper, a value of ok goes out as
        // {"tag":"60","data":{"result":"ok"}}.
        hashMap.put("result", value);
        // Each dispatch tag is the decimal string shown in the log label's parentheses, here 60,
        // so log lines and dispatched tags can be matched one to one.
        dispatchCallback("60", hashMap);
    }

    /**
     * 文件选择回调
     *
     * @param path - 选择的文件路径
     */
    public void serverFileSelectorCallBack(String path) {
        // Tag 81 logs no path, unlike most callbacks here, so the selected file path appears only
        // in the dispatched map.
        logCallback("serverFileSelectorCallBack(81)");

        HashMap<String, Object> hashMap = new HashMap<>(2);
        // A null path is kept as a null entry, so a DefaultCallbackHelper receiver sees
        // "path":null rather than a missing key.
        hashMap.put("path", path);
        dispatchCallback("81", hashMap);
    }

    /**
     * 二维码识别回调
     *
     * @param value - 识别结果
     */
    public void qrCodeCallback(String value) {
        // The whole recognised text is written to the log before dispatch, whatever its length.
        logCallback("获取二维码的回调(42), path:" + value);

        // The recognised QR text is sent under the key "path", the same key the file selector
        // uses.
        HashMap<String, Object> hashMap = new HashMap<>(2);
        hashMap.put("path", value);
        dispatchCallback("42", hashMap);
    }

    /**
     * 兑换码检验结果回调
     *
     * @param code - code
     * @param msg  - msg
     */
    public void exchangeCodeVerifyCallback2(String code, String msg) {
        // Tag 53 keeps code as a String, unlike the int codes of the login, archive and rank
        // callbacks, so a receiver must not expect a JSON number here.
        logCallback("exchangeCodeVerifyCallback(53)---code:" + code + ",msg:" + msg);

        HashMap<String, Object> hashMap = new HashMap<>(4);
        hashMap.put("code", code);
        // Key order in the sent JSON follows HashMap iteration, not the order of these put calls,
        // so receivers should read every map by key name.
        hashMap.put("msg", msg);
        dispatchCallback("53", hashMap);
    }

    /**
     * 上传游戏日志回调-成功
     */
    public void gameLogUploadSusCallback2() {
        // Tags 93, 7, 6, 87, 88, 4, 5, 8 and 102 all dispatch a null map, so every
        // dispatchCallback implementation has to accept null as the no-data case.
        logCallback("gameLogUploadSusCallback(93)");

        // No param
        dispatchCallback("93", null);
    }

    /**
     * 视频播放回调
     *
     * @param videoFlag  - 视频播放标识
     * @param iPlayState - 播放状态
     * @param actionTime - 时间戳
     */
    public void videoPlayCallback(int videoFlag, int iPlayState, long actionTime) {
        // videoPlayNoResultCallback also routes through this method, so the same log text and
        // three-key map appear whether the result came from a player or was fixed at 0.
        logCallback("视频播放回调(67), videoFlag:" + videoFlag + ",result:" + iPlayState);

        HashMap<String, Object> hashMap = new HashMap<>(4);
        // With videoFlag 2, iPlayState 1 and actionTime 5000, the map holds videoFlag=2, result=1
        // and actionTime=5000, and the play state is renamed to result.
        hashMap.put("videoFlag", videoFlag);
        hashMap.put("result", iPlayState);
        // actionTime is stored as a boxed Long, not an Integer.
        hashMap.put("actionTime", actionTime);
        dispatchCallback("67", hashMap);
    }

    /**
     * 广告收益回调
     *
     * @param adId  - 广告位id
     * @param value - 收益
     */
    public void adValueCallBack2(String adId, double value, HashMap<String, Object> adInfo) {
        // The log line includes adInfo, but only adzCode and revenue are put into the map.
        logCallback("adValueCallBack(68), adzCode:" + adId + " revenue:" + value + " gameParam:" + adInfo);

        HashMap<String, Object> hashMap = new HashMap<>(4);
        hashMap.put("adzCode", adId);
        // The revenue is stored as a boxed Double, so receivers get a double, not a string.
        hashMap.put("revenue", value);
        // Tags 68 and 69 both carry ad money as doubles, but 68 keys the ad by its adzCode string
        // while 69 keys it by the int adzType.
        dispatchCallback("68", hashMap);
    }

    /**
     * 无界面登录账号退出回调
     */
    public void serverNoUiLoginAccountExitCallBack2() {
        // Nothing about the exiting account is sent, so a receiver learns only that tag 7 fired.
        logCallback("serverNoUiLoginAccountExitCallBack(7)");

        // Tag 7 carries no parameters and passes null, not an empty map.
        dispatchCallback("7", null);
    }

    /**
     * 查询退款商品回调
     *
     * @param refundProducts - 商品列表
     */
    public void getRefundProductCallback2(List<Map<String, String>> refundProducts) {
        // Tag 30 is one of five list tags, 26, 27, 28, 30 and 31, all sent through
        // dispatchListCallback and never through dispatchCallback.
        logCallback("getRefundProductCallback(30)");

        // The list is handed on as received. A null or empty list reaches dispatchListCallback as
        // is, with no wrapping map.
        dispatchListCallback("30", refundProducts);
    }

    /**
     * 用户中心兑换码验证回调
     *
     * @param code - code
     * @param msg  - msg
     */
    public void redeemVerifyCodeCallback2(String code, String msg) {
        // Tags 53 to 58 all send a code/msg pair of strings, so one receiver shape can read any
        // redeem or exchange-code result.
        logCallback("redeemVerifyCodeCallback(57)---code:" + code + ",msg:" + msg);

        HashMap<String, Object> hashMap = new HashMap<>(4);
        hashMap.put("code", code);
        hashMap.put("msg", msg);
        dispatchCallback("57", hashMap);
    }

    /**
     * 取消向手表发送文件结果回调
     *
     * @param result - 结果码
     */
    public void cancelFileToWatchCancelResultCallBack2(int result) {
        // Tag 114 logs no result, so the cancel outcome is visible only in the dispatched map.
        logCallback("cancelFileToWatchCancelResultCallBack(114)");

        HashMap<String, Object> hashMap = new HashMap<>(2);
        // The result code is sent under "code", the same key the send result callbacks use.
        hashMap.put("code", result);
        dispatchCallback("114", hashMap);
    }

    /**
     * 游戏登入回调包装器方法
     *
     * @param code     - 错误代码; 非U3D游戏时-1按0回调
     * @param userInfo - 账号信息
     */
    public void loginCallback2(int code, String userInfo) {
        logCallback("loginCallback(11) 游戏登入回调, code:" + code + ",userInfo:" + userInfo);
        int resCode = code;
        // -1 becomes 0 for every app type except U3D_GAME_APP, and no other code is changed. For
        // example, -1 under C_GAME_APP goes out as 0, -1 under U3D_GAME_APP stays -1, and 5 stays
        // 5 everywhere. If getInstance has never run, appType is still "Undefined" and the mapping
        // applies.
        if (!AppType.U3D_GAME_APP.equals(appType) && code == -1) {
            resCode = 0;
        }
        HashMap<String, Object> hashMap = new HashMap<>(4);
        // resCode, not the raw code, is what receivers get, while the log line above printed the
        // raw value. For example, a logged code:-1 under C_GAME_APP arrives as 0.
        hashMap.put("code", resCode);
        hashMap.put("userInfo", userInfo);
        dispatchCallback("11", hashMap);
    }

    /**
     * 反馈意见结束回调
     *
     * @param pID - 反馈标记
     */
    public void feedbackOverCallback2(String pID) {
        // Tag 92 sends the feedback mark under the map key tag, which is separate from the
        // dispatch tag "92" itself.
        logCallback("feedbackOverCallback(92) tag:" + pID);

        HashMap<String, Object> hashMap = new HashMap<>(2);
        hashMap.put("tag", pID);
        dispatchCallback("92", hashMap);
    }

    /**
     * 用户中心上传服务器数据回调
     *
     * @param resultCode - 结果码
     * @param key        - 服务器存储的key
     */
    public void serverLoginUploadDataCallBack2(int resultCode, String key) {
        // Tag 9 pairs an int code with the server-side key, and tags 10, 13 and 49 reuse the same
        // code and key names.
        logCallback("serverLoginUploadDataCallBack(9)");

        HashMap<String, Object> hashMap = new HashMap<>(4);
        // resultCode is renamed to code here, the key most int results in this class use.
        hashMap.put("code", resultCode);
        hashMap.put("key", key);
        dispatchCallback("9", hashMap);
    }

    /**
     * 无界面登录回调
     *
     * @param userId     - 登录状态
     * @param serverCode - 服务器id
     */
    public void serverNoUiLoginCallBack2(String userId, String serverCode) {
        logCallback("serverNoUiLoginCallBack(2) -- state:" + userId + " serverCode:" + serverCode);

        // userId is sent under the key "state", matching the log text and the parameter doc.
        HashMap<String, Object> hashMap = new HashMap<>(4);
        hashMap.put("state", userId);
        hashMap.put("serverCode", serverCode);
        // Both values are strings passed through as given, and a null serverCode stays as a null
        // entry rather than being dropped.
        dispatchCallback("2", hashMap);
    }

    /**
     * 无播放结果的视频播放回调, 结果按0回调
     *
     * @param videoFlag  - 视频id
     * @param actionTime - 时间戳
     */
    public void videoPlayNoResultCallback(int videoFlag, long actionTime) {
        // This reuses tag 67 with result fixed at 0, and the map still carries videoFlag and
        // actionTime.
        videoPlayCallback(videoFlag, 0, actionTime);
    }

    /**
     * 广告类型点击回调
     *
     * @param type - 广告类型
     */
    public void onAdsClick2(int type) {
        // Tag 71 reports the clicked ad type as an Integer under adzType, the same key and type
        // that tag 69 uses.
        logCallback("onAdsClick(71)---adzType: " + type);

        HashMap<String, Object> hashMap = new HashMap<>(2);
        hashMap.put("adzType", type);
        dispatchCallback("71", hashMap);
    }

    /**
     * 接收手表传过来的消息回调
     *
     * @param msg - 消息
     */
    public void receiveMessageFromWatchCallBack2(String msg) {
        // Tag 108 forwards the watch message text unchanged, and the log line leaves the text out.
        logCallback("receiveMessageFromWatchCallBack(108)");

        HashMap<String, Object> hashMap = new HashMap<>(2);
        hashMap.put("msg", msg);
        dispatchCallback("108", hashMap);
    }

    /**
     * 第三方结果回调-失败订单列表
     *
     * @param orders - 失败订单列表
     */
    public void getFailedOrdersByPlatCallback2(List<Map<String, String>> orders) {
        // Tags 27 and 28 both carry order lists with the same element type, so only the tag number
        // tells failed orders from pending ones.
        logCallback("getFailedOrdersByPlatCallback(27)");

        dispatchListCallback("27", orders);
    }

    /**
     * 查询赠送礼物回调
     *
     * @param discountData - 礼物数据
     */
    public void getQryGivenGiftCallback2(List<Map<String, String>> discountData) {
        // Tag 31 passes the gift list straight through, and the keys inside each element are
        // whatever the caller built.
        logCallback("getQryGivenGiftCallback(31)");

        dispatchListCallback("31", discountData);
    }

    /**
     * 登录态退出回调
     */
    public void serverLoginStateExitCallBack2() {
        // Tag 6 and tag 3 both signal that a login state has ended, but 6 sends null while 3 sends
        // an empty map.
        logCallback("serverLoginStateExitCallBack(6)");

        // No param
        dispatchCallback("6", null);
    }

    /**
     * APP进入前台 回调
     */
    public void onAppEnterForeground2() {
        // Tags 87 and 88 form a foreground/background pair with no payload, so a receiver tells
        // them apart by tag alone.
        logCallback("onAppEnterForeground(87)");

        // No param
        dispatchCallback("87", null);
    }

    /**
     * 下载google游戏asset成功回调
     *
     * @param moduleName - 模块名称
     * @param assetPath  - asset路径
     */
    public void downloadGoogleAssetSuccessCallBack2(String moduleName, String assetPath) {
        // Tags 76, 77 and 78 cover one asset download's progress, success and failure, and all
        // three carry the module under moduleName.
        logCallback("downloadGoogleAssetSuccessCallBack(77)");

        HashMap<String, Object> hashMap = new HashMap<>(4);
        hashMap.put("moduleName", moduleName);
        hashMap.put("assetPath", assetPath);
        dispatchCallback("77", hashMap);
    }

    /**
     * 初始化手表返回回调
     *
     * @param state - 手表连接状态
     */
    public void initWatchConnect2(int state) {
        // Tag 107 sends the connection state as a boxed Integer, and no value of it is mapped or
        // checked here.
        logCallback("initWatchConnect(107)");

        HashMap<String, Object> hashMap = new HashMap<>(2);
        hashMap.put("state", state);
        dispatchCallback("107", hashMap);
    }

    /**
     * 第三方结果回调-待处理订单列表
     *
     * @param orders - 待处理订单列表
     */
    public void getFixOrdersByPlatCallback2(List<Map<String, String>> orders) {
        // A null orders list reaches dispatchListCallback unchanged, and DefaultCallbackHelper
        // then sends "data":null because its Gson keeps nulls.
        logCallback("getFixOrdersByPlatCallback(28)");

        dispatchListCallback("28", orders);
    }

    /**
     * 系统申请麦克风权限回调
     *
     * @param result - 是否申请成功
     */
    public void requestRecordAudioPermissionCallback2(boolean result) {
        // Tag 119 stores the permission outcome as a Boolean, so a JSON receiver sees true or
        // false, not 1 or 0.
        logCallback("requestRecordAudioPermissionCallback(119), success:" + result);

        HashMap<String, Object> hashMap = new HashMap<>(2);
        hashMap.put("result", result);
        dispatchCallback("119", hashMap);
    }

    /**
     * 无界面登录登录无效回调
     */
    public void serverNoUiLoginTokenInvalidCallBack2() {
        // Tags 4 and 5 both end a no-UI login with a null map, so only the tag number separates an
        // invalid token from an account switch.
        logCallback("serverNoUiLoginTokenInvalidCallBack(4)");

        // No param
        dispatchCallback("4", null);
    }

    /**
     * 无界面登录并需切换账号回调
     */
    public void serverLoginUserOverCallBack2() {
        logCallback("serverLoginUserOverCallBack(5)");

        // No param
        dispatchCallback("5", null);
    }

    /**
     * 设置游戏广告配置回调
     *
     * @param adConf - 广告配置
     */
    public void setGameAdsConfig2(HashMap<String, Object> adConf) {
        // adConf is passed on as the caller's own map, not a newly built one. Its keys are
        // whatever the caller put in, and a null adConf reaches dispatchCallback as null.
        logCallback(" setGameAdsConfig(72) gameAdsConfig " + adConf);
        //这里直接返回Map
        dispatchCallback("72", adConf);
    }

    /**
     * 账号注销状态回调
     *
     * @param code   - 错误代码
     * @param status - 注销状态
     * @param msg    - 提示信息
     */
    public void getCancelAccountStatusCallback2(int code, int status, String msg) {
        // Tags 15 and 16 build the same three keys from the same arguments, with msg sent under
        // result as the log label shows, so only the tag separates them.
        logCallback("getCancelAccountStatusCallback(15)---code:" + code + ",status:" + status + ",result:" + msg);

        HashMap<String, Object> hashMap = new HashMap<>(4);
        hashMap.put("code", code);
        hashMap.put("status", status);
        hashMap.put("result", msg);
        dispatchCallback("15", hashMap);
    }

    /**
     * 游戏结束大广告请求回调
     *
     * @param videoFlag - 结果
     */
    public void requestGameOverBigAdsCallback2(int videoFlag) {
        logCallback("requestGameOverBigAdsCallback(70),result:" + videoFlag);

        // The argument named videoFlag is sent under "result", as the log line shows.
        HashMap<String, Object> hashMap = new HashMap<>(2);
        hashMap.put("result", videoFlag);
        dispatchCallback("70", hashMap);
    }

    /**
     * 关闭积分墙页面回调
     *
     * @param adsCode - 广告code
     */
    public void closedOfferWallAdsPageCallback2(String adsCode) {
        // Tags 97 and 98 share the adsCode key, so a receiver can pair a page close with a reward
        // for the same code.
        logCallback("closedOfferWallAdsPageCallback(97)---adsCode:" + adsCode);

        HashMap<String, Object> hashMap = new HashMap<>(2);
        hashMap.put("adsCode", adsCode);
        dispatchCallback("97", hashMap);
    }

    /**
     * 视频播放回调
     *
     * @param videoFlag  - 视频播放标识
     * @param iPlayState - 播放状态
     */
    public void videoPlayResultCallback(int videoFlag, int iPlayState) {
        // This uses the same tag 67 as videoPlayCallback but adds no actionTime key. Whatever
        // handles tag 67 sees maps both with and without actionTime.
        logCallback("视频播放回调(67), videoFlag:" + videoFlag + ",result:" + iPlayState);

        HashMap<String, Object> hashMap = new HashMap<>(2);
        hashMap.put("videoFlag", videoFlag);
        hashMap.put("result", iPlayState);
        dispatchCallback("67", hashMap);
    }

    /**
     * 实名认证回调
     *
     * @param result - 实名认证状态
     */
    @Deprecated
    public void needCertificationCallback2(int result) {
        // @Deprecated only warns callers at compile time, and the method still logs and dispatches
        // tag 20 like any current callback.
        logCallback("needCertificationCallback(20)---result:" + result);

        HashMap<String, Object> hashMap = new HashMap<>(2);
        hashMap.put("result", result);
        // This is the same map shape as certificationCallback2, sent under tag 20.
        dispatchCallback("20", hashMap);
    }

    /**
     * 兑换码获取优惠码回调
     *
     * @param timestamp - code
     * @param offerCode - 优惠码
     */
    public void redeemOffCodeCallback2(String timestamp, String offerCode) {
        logCallback("redeemOffCodeCallback(58)---code:" + timestamp + ",msg:" + offerCode);

        // timestamp goes out as code and offerCode as msg, the same code/msg pair the other redeem
        // callbacks use.
        HashMap<String, Object> hashMap = new HashMap<>(4);
        hashMap.put("code", timestamp);
        hashMap.put("msg", offerCode);
        dispatchCallback("58", hashMap);
    }

    /**
     * 登录结果回调
     *
     * @param resultCode - 类型
     * @param msg        - 服务器code
     */
    public void serverLoginResultCallBack(int resultCode, String msg) {
        logCallback("serverLoginResultCallBack(1)---type:" + resultCode + " serverCode:" + msg);

        HashMap<String, Object> hashMap = new HashMap<>(4);
        // resultCode is sent under "type" and msg under "serverCode".
        hashMap.put("type", resultCode);
        hashMap.put("serverCode", msg);
        // Tag 1 is the only login result sent with the key type, so a receiver looking for code in
        // it finds none.
        dispatchCallback("1", hashMap);
    }

    /**
     * 排行榜查询排行榜列表的回调
     *
     * @param code    - 状态码
     * @param hiScore - 查询结果
     */
    public void ranklistQueryRankListCallback2(int code, String hiScore) {
        // Tags 34 to 37 all send code as an Integer and the returned text under result. Only the
        // tag tells the rank, add-score, user-list and list answers apart.
        logCallback("ranklistQueryRankListCallback(37), code:" + code + ",result:" + hiScore);

        HashMap<String, Object> hashMap = new HashMap<>(4);
        hashMap.put("code", code);
        hashMap.put("result", hiScore);
        dispatchCallback("37", hashMap);
    }

    /**
     * 上传用户数据回调
     *
     * @param code - 状态码
     * @param key  - 回调key
     */
    public void loginUploadUserDataCallback2(int code, String key) {
        // Tag 13's code/key pair matches tag 9, and tag 14 sends the same two keys plus info.
        logCallback("loginUploadUserDataCallback(13), code:" + code + ",key:" + key);

        HashMap<String, Object> hashMap = new HashMap<>(4);
        hashMap.put("code", code);
        hashMap.put("key", key);
        dispatchCallback("13", hashMap);
    }

    /**
     * 排行榜查询排名的回调
     *
     * @param code    - 状态码
     * @param hiScore - 查询结果
     */
    public void ranklistQueryRankCallback2(int code, String hiScore) {
        logCallback("ranklistQueryRankCallback(34), code:" + code + ",result:" + hiScore);

        HashMap<String, Object> hashMap = new HashMap<>(4);
        hashMap.put("code", code);
        hashMap.put("result", hiScore);
        dispatchCallback("34", hashMap);
    }

    /**
     * APP进入后台 回调
     */
    public void onAppEnterBackground2() {
        logCallback("onAppEnterBackground(88)");

        // No param
        dispatchCallback("88", null);
    }

    /**
     * 用户中心获取自己存到服务器数据回调
     *
     * @param resultCode - 结果码
     * @param key        - 服务器存储的key
     * @param value      - 从服务器拉取到的数据
     */
    public void serverLoginGetDataCallBack2(int resultCode, String key, String value) {
        // Tag 10 logs neither key nor value, so fetched data never reaches the log through this
        // method.
        logCallback("serverLoginGetDataCallBack(10)");

        HashMap<String, Object> hashMap = new HashMap<>(4);
        hashMap.put("code", resultCode);
        hashMap.put("key", key);
        hashMap.put("value", value);
        dispatchCallback("10", hashMap);
    }

    /**
     * 游戏服务登录回调
     *
     * @param code    - 错误代码;
     * @param message - error message
     */
    public void gameServiceSignInCallback2(int code, String message) {
        // Tag 118 is the only callback that uses message as a key; other text results travel as
        // msg, result or info.
        logCallback("gameServiceSignInCallback(118)---code:" + code + "---message:" + message);

        // This uses the default capacity of 16, far more than the 2 entries put in.
        HashMap<String, Object> hashMap = new HashMap<>();
        // code is boxed to an Integer and message is kept as given, so code 0 with a null message
        // gives the map code=0, message=null.
        hashMap.put("code", code);
        hashMap.put("message", message);
        dispatchCallback("118", hashMap);
    }

    /**
     * inapp形式展示GDPR调用结果回调
     *
     * @param requestType - 调用类型
     * @param code        - 状态码
     * @param msg         - 调用结果
     */
    public void showGDPRInAppCallback2(int requestType, int code, String msg) {
        // Tag 96 sends requestType and code as Integers and msg as a string, and its log line
        // prints every value it dispatches.
        logCallback("showGDPRInAppCallback(96)---requestType:" + requestType + ",code:" + code + ",msg:" + msg);

        HashMap<String, Object> hashMap = new HashMap<>(4);
        hashMap.put("requestType", requestType);
        hashMap.put("code", code);
        hashMap.put("msg", msg);
        dispatchCallback("96", hashMap);
    }

    /**
     * 手机向手表发送文件结果回调
     *
     * @param code - 结果码
     */
    public void sendFileToWatchSendResultCallBack(int code) {
        // Tags 111, 112 and 114 each send one Integer under code, so the tag alone tells a message
        // send, a file send and a cancel apart.
        logCallback("sendFileToWatchSendResultCallBack(112)");

        HashMap<String, Object> hashMap = new HashMap<>(2);
        hashMap.put("code", code);
        dispatchCallback("112", hashMap);
    }

    /**
     * 用户中心界面关闭
     */
    public void serverLoginUserCenterCloseCallBack2() {
        logCallback("serverLoginUserCenterCloseCallBack(8)");

        // No param
        dispatchCallback("8", null);
    }

    /**
     * 用户中心兑换码获取全部信息回调
     *
     * @param code     - code
     * @param jsonInfo - jsonInfo
     */
    public void redeemGetAllInfoCallback2(String code, String jsonInfo) {
        // jsonInfo is forwarded as one string under msg and is not parsed, so through
        // DefaultCallbackHelper it arrives as a JSON string with its quotes escaped.
        logCallback("redeemGetAllInfoCallback(55)---code:" + code + ",msg:" + jsonInfo);

        HashMap<String, Object> hashMap = new HashMap<>(4);
        hashMap.put("code", code);
        hashMap.put("msg", jsonInfo);
        dispatchCallback("55", hashMap);
    }

    /**
     * 用户中心获取存档回调
     *
     * @param resultCode - 结果码
     * @param msg        - 消息
     * @param archiveId  - 存档key
     * @param category   - 存档内容
     */
    public void pullCloudArchiveCallback2(int resultCode, String msg, String archiveId, String category) {
        // Tag 50 logs none of its four values, so the archive contents travel only in the map.
        logCallback("pullCloudArchiveCallback(50)");

        // archiveId is sent as key and category as value, which is the key/value layout tag 10
        // also uses. Four entries exceed capacity 4's threshold of 3, so the map resizes once.
        HashMap<String, Object> hashMap = new HashMap<>(4);
        hashMap.put("code", resultCode);
        hashMap.put("msg", msg);
        hashMap.put("key", archiveId);
        hashMap.put("value", category);
        dispatchCallback("50", hashMap);
    }

    /**
     * 手机向手表发送文件进度回调
     *
     * @param percent - 发送进度
     */
    public void querySendFileToWatchProgress2(long percent) {
        // Tag 113 logs no progress value, so only the map carries the percent.
        logCallback("querySendFileToWatchProgress(113)");

        HashMap<String, Object> hashMap = new HashMap<>(2);
        // The progress value is stored as a boxed Long.
        hashMap.put("progress", percent);
        dispatchCallback("113", hashMap);
    }

    /**
     * 用户中心删除存档回调
     *
     * @param code   - 状态码
     * @param msg    - 返回的消息体
     * @param errIds - 存档key
     */
    public void deleteCloudArchiveCallback2(int code, String msg, String errIds) {
        // Tag 51 logs none of its values, so the failed ids show up only in the dispatched map.
        logCallback("deleteCloudArchiveCallback(51)");

        // errIds is sent under the plural key "keys", unlike the singular "key" of the upload and
        // pull archive callbacks.
        HashMap<String, Object> hashMap = new HashMap<>(4);
        hashMap.put("code", code);
        hashMap.put("msg", msg);
        hashMap.put("keys", errIds);
        dispatchCallback("51", hashMap);
    }

    /**
     * 获取用户数据回调
     *
     * @param code     - 状态码
     * @param gameId   - 用户id
     * @param nickName - 数据key
     * @param imageUrl - 数据
     */
    public void loginGetUserDataCallback2(int code, String gameId, String nickName, String imageUrl) {
        logCallback("loginGetUserDataCallback(52), code:" + code + ",userId:" + gameId + ",key:" + nickName + ",info:" + imageUrl);

        // nickName and imageUrl go out under key and info, matching the parameter docs. Capacity 8
        // holds these 4 entries without growing.
        HashMap<String, Object> hashMap = new HashMap<>(8);
        hashMap.put("code", code);
        hashMap.put("userId", gameId);
        hashMap.put("key", nickName);
        hashMap.put("info", imageUrl);
        // Tag 52 differs from tag 14 only by the extra userId entry; both send code, key and info.
        dispatchCallback("52", hashMap);
    }

    /**
     * 图片相册和拍照权限的回调
     *
     * @param result - 是否获得权限
     */
    public void photoPermissionCallback(boolean result) {
        // Tag 44 is the only boolean callback keyed permission, while tags 91, 95 and 119 send
        // their booleans under result.
        logCallback("图片相册和拍照获取成功的回调(44), permission:" + result);

        HashMap<String, Object> hashMap = new HashMap<>(2);
        hashMap.put("permission", result);
        dispatchCallback("44", hashMap);
    }

    /**
     * 请求地区是否在EEA或未知的回调
     *
     * @param result - 调用结果
     */
    public void isRequestLocationInEeaOrUnknownCallback2(boolean result) {
        // Tag 91 passes the EEA-or-unknown answer through unchanged as a Boolean under result.
        logCallback("isRequestLocationInEeaOrUnknownCallback(91)，result：" + result);

        HashMap<String, Object> hashMap = new HashMap<>(2);
        hashMap.put("result", result);
        dispatchCallback("91", hashMap);
    }

    /**
     * 开始恢复购买回调
     *
     * @param info - 恢复商品列表
     */
    public void startRestoreStaticCallback2(List<Map<String, String>> info) {
        // Tag 26 sends the restore list as the whole payload. Through DefaultCallbackHelper an
        // empty list serializes as [] and a null list as null.
        logCallback("startRestoreStaticCallback(26)");

        dispatchListCallback("26", info);
    }

    /**
     * 外部支付成功后的回调
     *
     * @param orderID - 订单ID
     * @param userID  - 错误信息
     */
    public void onExternalPurchaseSuccessCallBack2(String orderID, String userID) {
        logCallback("onExternalPurchaseSuccessCallBack(117)");

        // The second argument is sent under errorMsg, matching its doc. The map is sized 2, so
        // with the 0.75 load factor it grows once on the second entry.
        HashMap<String, Object> hashMap = new HashMap<>(2);
        hashMap.put("orderID", orderID);
        hashMap.put("errorMsg", userID);
        dispatchCallback("117", hashMap);
    }

    /**
     * 游戏服务获取用户信息回调
     *
     * @param code     - 状态码
     * @param userInfo - 用户信息
     */
    public void gameServiceGetUserInfoCallback2(int code, String userInfo) {
        // Tag 38 uses the same code/userInfo pair as tags 11 and 12 and applies no code mapping.
        logCallback("gameServiceGetUserInfoCallback(38)---code:" + code + ",userInfo:" + userInfo);

        HashMap<String, Object> hashMap = new HashMap<>(4);
        hashMap.put("code", code);
        hashMap.put("userInfo", userInfo);
        dispatchCallback("38", hashMap);
    }

    /**
     * 在线参数加载回调
     *
     * @param code - 状态码
     */
    public void onlineParamLoadStateCallBack2(int code) {
        // Tag 83 forwards the load code exactly as given and leaves any reading of its values to
        // the receiver.
        logCallback("onlineParamLoadStateCallBack(83)，code：" + code);

        HashMap<String, Object> hashMap = new HashMap<>(2);
        hashMap.put("code", code);
        dispatchCallback("83", hashMap);
    }

    /**
     * 设置激励视频按钮状态
     *
     * @param status - 按钮状态
     */
    public void setRewardVideoButtonStateCallback(int status) {
        // Tag 66 sends the button status as an Integer under status, a key that only tags 15, 16,
        // 40 and 66 use.
        logCallback("设置激励视频按钮状态(66), status:" + status);

        HashMap<String, Object> hashMap = new HashMap<>(2);
        hashMap.put("status", status);
        dispatchCallback("66", hashMap);
    }

    /**
     * 登录态失效
     */
    public void serverLoginStateInvalidCallBack2() {
        logCallback("serverLoginStateInvalidCallBack(3)");

        // This sends an empty map rather than null, unlike no-parameter callbacks such as tags 6
        // and 93. dispatchCallback implementations therefore get two different shapes for "no
        // data".
        dispatchCallback("3", new HashMap<>(2));
    }

    /**
     * 账号注销回调
     *
     * @param code   - 错误代码
     * @param status - 注销状态
     * @param msg    - 提示信息
     */
    public void cancelAccountCallback2(int code, int status, String msg) {
        logCallback("cancelAccountCallback(16)---code:" + code + ",status:" + status + ",result:" + msg);

        HashMap<String, Object> hashMap = new HashMap<>(4);
        hashMap.put("code", code);
        hashMap.put("status", status);
        hashMap.put("result", msg);
        dispatchCallback("16", hashMap);
    }

    /**
     * 发送支付结果到平台服务器
     *
     * @param ordrID         - 订单号
     * @param ordrStatus     - 订单状态
     * @param resMsg         - 消息
     * @param third_OrderID  - 平台方的订单号
     * @param finishDate     - 订单完成时间
     * @param ransactionData - 交易信息
     */
    public void trackPlatPayResultToServer2(String ordrID, String ordrStatus, String resMsg, String third_OrderID
            , long finishDate, String ransactionData) {
        // Tag 33 logs orderStatus where the map key is ordrStatus, and every other log label
        // matches its key, so search logs and payloads by their own spellings.
        logCallback("trackPlatPayResultToServer(33)---ordrID:" + ordrID + ",orderStatus:" + ordrStatus + ",resMsg:" + resMsg + ",platOrderID:" + third_OrderID + ",finishDate:" + finishDate + ",receipt:" + ransactionData);

        // Capacity 8 has a threshold of 6, so these 6 entries fit without a resize. A seventh key
        // would trigger one.
        HashMap<String, Object> hashMap = new HashMap<>(8);
        hashMap.put("ordrID", ordrID);
        hashMap.put("ordrStatus", ordrStatus);
        hashMap.put("resMsg", resMsg);
        // third_OrderID is sent under "platOrderID".
        hashMap.put("platOrderID", third_OrderID);
        // finishDate is stored as a boxed Long under the key "finishDate".
        hashMap.put("finishDate", finishDate);
        // ransactionData is sent under "receipt".
        hashMap.put("receipt", ransactionData);
        dispatchCallback("33", hashMap);
    }

    /**
     * 新增或更新排行榜分数回调
     *
     * @param code    - 状态码
     * @param hiScore - 结果
     */
    public void ranklistAddRankDataCallback2(int code, String hiScore) {
        logCallback("ranklistAddRankDataCallback(35), code:" + code + ",result:" + hiScore);

        HashMap<String, Object> hashMap = new HashMap<>(4);
        hashMap.put("code", code);
        hashMap.put("result", hiScore);
        dispatchCallback("35", hashMap);
    }

    /**
     * 处理uatt回调
     *
     * @param code - 回调值
     */
    public void uattCallback(String code) {
        // The log line omits the argument, so the uatt value travels only in the map.
        logCallback("uattCallBack(106)");

        HashMap<String, Object> hashMap = new HashMap<>(4);
        // code is always 1 here, and the method's argument travels under "value".
        hashMap.put("code", 1);
        hashMap.put("value", code);
        dispatchCallback("106", hashMap);
    }

    /**
     * 解压文件回调
     *
     * @param resultCode - 结果码
     * @param resultMsg  - 结果msg
     * @param dstPath    - 标记
     */
    public void unZipPathToPathCallback2(int resultCode, String resultMsg, String dstPath) {
        // Tag 90 renames all three arguments, resultCode to code, resultMsg to info and dstPath to
        // mark, and only the mark appears in the log.
        logCallback("unZipPathToPathCallback(90), mark: " + dstPath);

        HashMap<String, Object> hashMap = new HashMap<>(4);
        hashMap.put("code", resultCode);
        hashMap.put("info", resultMsg);
        hashMap.put("mark", dstPath);
        dispatchCallback("90", hashMap);
    }

    /**
     * 插屏广告关闭后回调
     */
    public void showInterstitialCloseCallback2() {
        // Tag 65 pairs with tag 64: 64 reports the show with a result and a timestamp, and 65
        // reports the close with an empty map.
        logCallback("插屏广告关闭回调 showInterstitialCloseCallback(65)");

        // This uses the same empty-map form as tag 3, not the null used by other no-parameter
        // callbacks.
        dispatchCallback("65", new HashMap<>(2));
    }

    /**
     * 连接手表状态回调
     *
     * @param code - 连接状态
     */
    public void receiveMessageConnectStateCallBack2(int code) {
        logCallback("receiveMessageConnectStateCallBack(110)");

        HashMap<String, Object> hashMap = new HashMap<>(2);
        // The argument named code is sent under "state", as in initWatchConnect2.
        hashMap.put("state", code);
        dispatchCallback("110", hashMap);
    }

    /**
     * 用户中心兑换码获取验证码回调
     *
     * @param code - code
     * @param msg  - msg
     */
    public void redeemGetCodeCallback2(String code, String msg) {
        logCallback("redeemGetCodeCallback(56)---code:" + code + ",msg:" + msg);

        HashMap<String, Object> hashMap = new HashMap<>(4);
        hashMap.put("code", code);
        hashMap.put("msg", msg);
        dispatchCallback("56", hashMap);
    }

    /**
     * 接收手表发过来的文件回调
     *
     * @param fullPath - 接收到的文件的路径
     */
    public void receiveFileFromWatchCallBack(String fullPath) {
        // Tag 109 is the only callback that sends a path under filePath; tags 42, 43 and 81 use
        // path.
        logCallback("receiveFileFromWatchCallBack(109)");

        HashMap<String, Object> hashMap = new HashMap<>(2);
        hashMap.put("filePath", fullPath);
        dispatchCallback("109", hashMap);
    }

    /**
     * 设置壁纸回调接口
     *
     * @param result - 设置结果
     */
    public void setWallpaperForResult2(boolean result) {
        // Tag 95 sends the wallpaper outcome as a Boolean under result.
        logCallback("setWallpaperForResult(95)---result:" + result);

        HashMap<String, Object> hashMap = new HashMap<>(2);
        hashMap.put("result", result);
        dispatchCallback("95", hashMap);
    }

    /**
     * 获取定位回调
     *
     * @param code        - 状态码
     * @param countryCode - 国家
     * @param state       - 州
     * @param city        - 城市
     * @param subLocality - 区
     * @param lat         - lat
     * @param lng         - lng
     */
    public void locationCallback2(int code, String countryCode, String state, String city, String subLocality, double lat, double lng) {
        // Tag 63 renames countryCode to country, and every other key keeps its parameter's name.
        logCallback("locationCallback(63), code:" + code + ",country:" + countryCode + ",state:" + state + ",city:" + city + ",subLocality:" + subLocality + ",lat:" + lat + ",lng:" + lng);

        // Capacity 16 has a threshold of 12, which covers these 7 entries.
        HashMap<String, Object> hashMap = new HashMap<>(16);
        // Seven entries go out: code as an Integer, four strings and two doubles, each taken from
        // the arguments with no checks.
        hashMap.put("code", code);
        hashMap.put("country", countryCode);
        hashMap.put("state", state);
        hashMap.put("city", city);
        hashMap.put("subLocality", subLocality);
        // lat and lng are stored as boxed Doubles, while the text fields may be null.
        hashMap.put("lat", lat);
        hashMap.put("lng", lng);
        dispatchCallback("63", hashMap);
    }

    /**
     * 实名认证回调
     *
     * @param result - 实名认证状态
     */
    public void certificationCallback2(int result) {
        logCallback("certificationCallback(21)---result:" + result);

        HashMap<String, Object> hashMap = new HashMap<>(2);
        // This is the same result-only map shape as tag 20 and tag 22.
        hashMap.put("result", result);
        dispatchCallback("21", hashMap);
    }

    /**
     * 插屏广告展示回调, 附带当前时间戳
     *
     * @param result - 展示结果
     */
    public void showInterstitialResultCallback2(int result) {
        logCallback("插屏广告展示回调 showInterstitialResultCallback(64)---result:" + result);

        HashMap<String, Object> hashMap = new HashMap<>(4);
        hashMap.put("result", result);
        // actionTime is read when this method runs rather than supplied by the caller, so it
        // records the dispatch moment.
        hashMap.put("actionTime", System.currentTimeMillis());
        // Because the time is read here, two calls a few milliseconds apart get different
        // actionTime values even with the same result.
        dispatchCallback("64", hashMap);
    }

    /**
     * 获取国家ISO代码回调
     *
     * @param isoCode - 字符串代码
     */
    public void onlineIsoCountryCodeCallback(String isoCode) {
        // Tag 61 sends the ISO code under result, whereas tag 62 sends its ISO code under msg.
        logCallback("OnlineIsoCountryCodeCallback(61)---result:" + isoCode);

        HashMap<String, Object> hashMap = new HashMap<>(2);
        hashMap.put("result", isoCode);
        dispatchCallback("61", hashMap);
    }

    /**
     * 下载Google 游戏asset 进度回调
     *
     * @param moduleName   - 模块名称
     * @param currentPages - 总大小
     * @param totalPages   - 已下载大小
     */
    public void downloadGoogleAssetScheduleCallBack2(String moduleName, long currentPages, long totalPages) {
        logCallback("downloadGoogleAssetScheduleCallBack(76)");

        // Keys follow argument position: the first count goes out as totalSize and the second as
        // downloadSize. Called with (name, 100, 40), the map holds totalSize 100 and downloadSize
        // 40, so callers must pass the total first.
        HashMap<String, Object> hashMap = new HashMap<>(4);
        hashMap.put("moduleName", moduleName);
        // currentPages lands in totalSize.
        hashMap.put("totalSize", currentPages);
        // totalPages lands in downloadSize.
        hashMap.put("downloadSize", totalPages);
        dispatchCallback("76", hashMap);
    }

    /**
     * 用户中心上传存档回调
     *
     * @param code    - 状态码
     * @param msg     - 消息
     * @param gameKey - 本次上传存档的key
     */
    public void uploadCloudArchiveCallback2(int code, String msg, String gameKey) {
        // Tag 49 sends the uploaded archive's key under key, the same name tag 50 uses for a
        // pulled archive.
        logCallback("uploadCloudArchiveCallback(49)");

        HashMap<String, Object> hashMap = new HashMap<>(4);
        hashMap.put("code", code);
        hashMap.put("msg", msg);
        hashMap.put("key", gameKey);
        dispatchCallback("49", hashMap);
    }

    /**
     * 通过IP获取位置回调
     *
     * @param countryName    - code
     * @param countryISOCode - msg
     */
    public void locationByIpCallback2(String countryName, String countryISOCode) {
        logCallback("locationByIpCallback(62)---code:" + countryName + ",msg:" + countryISOCode);

        HashMap<String, Object> hashMap = new HashMap<>(4);
        // The country name is sent under code and the ISO code under msg, so receivers reading
        // "code" get the name.
        hashMap.put("code", countryName);
        hashMap.put("msg", countryISOCode);
        dispatchCallback("62", hashMap);
    }

    /**
     * 图片相册和拍照获取成功的回调
     *
     * @param type   - 类型
     * @param result - 结果
     */
    public void photoAlbumSuccessCallback(int type, int result) {
        // Tag 39 logs type and result with no separator, so type 1 and result 0 print as
        // type:1result:0, while the map keeps them as two Integers.
        logCallback("图片相册和拍照获取成功的回调(39), type:" + type + "result:" + result);

        HashMap<String, Object> hashMap = new HashMap<>(4);
        hashMap.put("type", type);
        hashMap.put("result", result);
        dispatchCallback("39", hashMap);
    }

    /**
     * 通知屏幕尺寸变化回调
     *
     * @param width  - 屏幕宽度
     * @param heigth - 屏幕高度
     */
    public void notifyScreenSizeChanged2(int width, int heigth) {
        // Tag 86 logs no size, so the new width and height appear only in the map.
        logCallback("notifyScreenSizeChanged(86)");

        // The parameter is spelled heigth, but the key sent is "height".
        HashMap<String, Object> hashMap = new HashMap<>(4);
        hashMap.put("width", width);
        // Width and height are sent as the raw ints the caller passed.
        hashMap.put("height", heigth);
        dispatchCallback("86", hashMap);
    }

    /**
     * 排行榜查询用户排行榜的回调
     *
     * @param code    - 状态码
     * @param hiScore - 查询结果
     */
    public void ranklistQueryUserRankListCallback2(int code, String hiScore) {
        logCallback("ranklistQueryUserRankListCallback(36), code:" + code + ",result:" + hiScore);

        HashMap<String, Object> hashMap = new HashMap<>(4);
        hashMap.put("code", code);
        hashMap.put("result", hiScore);
        dispatchCallback("36", hashMap);
    }

    /**
     * 获取用户信息回调
     *
     * @param userInfo - 用户信息
     */
    public void loginGetUserInfoCallback2(String userInfo) {
        logCallback("loginGetUserInfoCallback(17)---userInfo:" + userInfo);

        HashMap<String, Object> hashMap = new HashMap<>(2);
        // This is a single entry, so capacity 2 fits it without growing.
        hashMap.put("userInfo", userInfo);
        dispatchCallback("17", hashMap);
    }

    /**
     * 拷贝到系统相册目录回调
     *
     * @param code - 状态
     */
    public void copy2SystemDCIMCallback2(int code) {
        logCallback("copy2SystemDCIMCallback(40)---status:" + code);

        // The argument named code is sent under "status", not "code".
        HashMap<String, Object> hashMap = new HashMap<>(2);
        hashMap.put("status", code);
        // Tags 40 and 66 are the only callbacks whose sole key is status.
        dispatchCallback("40", hashMap);
    }

    /**
     * 手机向手表发送消息结果回调
     *
     * @param code - 结果码
     */
    public void sendMessageToWatchSendResultCallBack2(int code) {
        logCallback("sendMessageToWatchSendResultCallBack(111)");

        HashMap<String, Object> hashMap = new HashMap<>(2);
        hashMap.put("code", code);
        dispatchCallback("111", hashMap);
    }

    /**
     * 分享后回调
     *
     * @param code - 平台类型
     */
    public void afterShareApp2(int code) {
        logCallback("afterShareApp(84)，platType：" + code);

        // The argument named code is sent under "platType".
        HashMap<String, Object> hashMap = new HashMap<>(2);
        hashMap.put("platType", code);
        dispatchCallback("84", hashMap);
    }

    /**
     * AD ECPM arrived
     *
     * @param adzType    - ad type
     * @param adValue    - ecpm
     */
    public void adECPMCallBack2(int adzType, double adValue) {
        // The ecpm double is passed on unrounded, so 1.25 stays 1.25 in the map and serializes as
        // 1.25.
        logCallback("adECPMCallBack(69), adzType:" + adzType + " ecpm:" + adValue);
        HashMap<String, Object> hashMap = new HashMap<>(4);
        hashMap.put("adzType", adzType);
        // The ECPM is stored as a boxed Double under "ecpm".
        hashMap.put("ecpm", adValue);
        dispatchCallback("69", hashMap);
    }

    /**
     * 检查实名认证回调
     *
     * @param result - 实名认证状态
     */
    public void checkCertificationedCallback2(int result) {
        logCallback("checkCertificationedCallback(22)---result:" + result);

        HashMap<String, Object> hashMap = new HashMap<>(2);
        hashMap.put("result", result);
        // This has the same shape as tag 21 but a different tag.
        dispatchCallback("22", hashMap);
    }

    /**
     * 图片相册和拍照获取成功的回调
     *
     * @param path - 图片的路径
     */
    public void photoAlbumPathCallback(String path) {
        logCallback("图片相册和拍照获取成功的回调(43), path:" + path);

        HashMap<String, Object> hashMap = new HashMap<>(2);
        hashMap.put("path", path);
        dispatchCallback("43", hashMap);
    }

    /**
     * 兑换码确认回调
     *
     * @param code - code
     * @param msg  - msg
     */
    public void exchangeCodeConfirmCallback2(String code, String msg) {
        logCallback("exchangeCodeConfirmCallback(54)---code:" + code + ",msg:" + msg);

        HashMap<String, Object> hashMap = new HashMap<>(4);
        hashMap.put("code", code);
        hashMap.put("msg", msg);
        dispatchCallback("54", hashMap);
    }

    /**
     * 积分墙奖励回调
     *
     * @param code - 广告code
     * @param msg  - 奖励
     */
    public void offerWallAdsRewardCallback2(String code, int msg) {
        logCallback("offerWallAdsRewardCallback(98)---adsCode:" + code + ",reward:" + msg);

        HashMap<String, Object> hashMap = new HashMap<>(4);
        hashMap.put("adsCode", code);
        // The int argument named msg is sent under "reward", and the string named code under
        // "adsCode".
        hashMap.put("reward", msg);
        dispatchCallback("98", hashMap);
    }

    /**
     * 下载Google 游戏asset 失败回调
     *
     * @param tag  - 模块名称
     * @param code - 错误码
     */
    public void downloadGoogleAssetFailCallBack2(String tag, int code) {
        // Tag 78 sends errorCode as an Integer, and its log line prints neither the module nor the
        // code.
        logCallback("downloadGoogleAssetFailCallBack(78)");

        HashMap<String, Object> hashMap = new HashMap<>();
        // tag goes out under "moduleName", the same key used by the success and progress asset
        // callbacks.
        hashMap.put("moduleName", tag);
        hashMap.put("errorCode", code);
        dispatchCallback("78", hashMap);
    }

    /**
     * 登录服务器回调
     *
     * @param code     - 错误代码;
     * @param userInfo - 用户信息
     */
    public void loginAppServerCallback2(int code, String userInfo) {
        logCallback("loginAppServerCallback(12), code:" + code + ",userInfo:" + userInfo);

        HashMap<String, Object> hashMap = new HashMap<>(4);
        hashMap.put("code", code);
        // This is the same code/userInfo pair as tag 11, but without the -1 to 0 rule.
        hashMap.put("userInfo", userInfo);
        dispatchCallback("12", hashMap);
    }

    /**
     * 查询订阅结果回调
     *
     * @param currentPackageName - 商品ID
     * @param state              - 订阅状态
     * @param endTime            - 过期时间
     */
    public void getSubscriptionResultCallBack2(String currentPackageName, int state, String endTime) {
        logCallback("getSubscriptionResultCallBack(29), pProductID:" + currentPackageName + ",iStatue:" + state + ",expiresDate:" + endTime);

        // The key spellings pProductID, iStatue and expiresDate are sent exactly as written.
        // Renaming one changes the map every dispatchCallback receives.
        HashMap<String, Object> hashMap = new HashMap<>(4);
        hashMap.put("pProductID", currentPackageName);
        // state goes out under "iStatue".
        hashMap.put("iStatue", state);
        // endTime is passed through as a string and is not parsed here.
        hashMap.put("expiresDate", endTime);
        dispatchCallback("29", hashMap);
    }

    /**
     * 获取用户数据回调
     *
     * @param code - 状态码
     * @param key  - 回调key
     * @param info - 数据
     */
    public void loginGetUserDataWithKeyCallback(int code, String key, String info) {
        // The log labels this tag 14 call loginGetUserDataCallback, the same name tag 52 logs, so
        // only the number in parentheses tells the two apart.
        logCallback("loginGetUserDataCallback(14), code:" + code + ",key:" + key + ",info:" + info);

        HashMap<String, Object> hashMap = new HashMap<>(4);
        hashMap.put("code", code);
        hashMap.put("key", key);
        hashMap.put("info", info);
        dispatchCallback("14", hashMap);
    }

    /**
     * 编辑框键盘返回回调
     */
    public void backKeyBoard2() {
        logCallback("backKeyBoard(102)");

        // Tag 102 carries no parameters and passes null.
        dispatchCallback("102", null);
    }

    /**
     * These abstract hooks are not called anywhere in this class. Each subclass decides what they
     * mean.
     */
    public abstract void onResultEvent(String event, int type, String msg);

    public abstract void onStatusEvent(int status);

    public abstract int onValueEvent(int i);

    public abstract int onQueryResult(int code, String msg);

    public abstract void onDefaultEvent();

    public abstract void onMessageEvent(String msg);

    /**
     * isGameApp lets callers ask the shared instance which subclass getInstance chose: true for
     * GameAppCallbackHelper and false for DefaultCallbackHelper.
     */
    public abstract boolean isGameApp();

    /**
     * 分发对应的回调
     *
     * @param tag - 回调业务对应的id
     * @param map - 回调参数, 无参数时为null
     */
    protected abstract void dispatchCallback(String tag, HashMap<String, Object> map);

    /**
     * This has no default. Every subclass must return its own value.
     */
    public abstract int getCodeValue();

    /**
     * getStateValue pairs with getCodeValue, and DefaultCallbackHelper and its subclass return 0
     * from both.
     */
    public abstract int getStateValue();

    /**
     * 分发对应的列表回调
     *
     * @param tag  - 回调业务对应的id
     * @param list - 回调参数
     */
    protected abstract void dispatchListCallback(String tag, List<Map<String, String>> list);

    /**
     * This is abstract and not used by the dispatch helpers here.
     */
    public abstract void onPairEvent(String tag, String path);

    /**
     * 日志输出, 以app类型为前缀
     *
     * @param msg - 输出信息
     */
    protected void logCallback(String msg) {
        // The prefix is "Undefined" until getInstance has run once, and after that it is whatever
        // UserApp last reported.
        LogUtils.log(logTag, appType+" "+msg);
    }
}
