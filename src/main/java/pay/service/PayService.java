/*
 * Declares the payment operations: starting a payment, querying pending, fixed and refund orders,
 * and submitting, querying, binding, verifying and cancelling orders. Every method returns void
 * and reports its outcome through a callback. The payment and query calls take an Android Context,
 * and the order calls identify the order by number.
 */
package pay.service;

import android.content.Context;

import com.common.pay.NetResultBean;
import com.common.pay.PayQryFixOrderOut;
import com.common.pay.PayVerifyOrderNoResponse;
import com.common.pay.bean.PayQryPendingOrderOutV3;
import com.common.pay.PayVerifyCallback;
import com.common.pay.response.PayQryRefundProductOut;
import com.common.pay.PayCallback;

public interface PayService {

    /**
     * amout is a float in the currency named by sCurrency, and the raw PayCallback declares no
     * result type.
     */
    public  void startPayment(Context context, String type, String payDesc, String goodsId, float amout, String sCurrency, String extendJson, String pushPrice, PayCallback payResult);

    public  void queryPendingOrders(Context context, PayCallback<PayQryPendingOrderOutV3> payResult);

    public  void queryFixOrders(Context context,PayCallback<PayQryFixOrderOut> payQryRsp);

    public  void queryRefundProducts(Context context, PayCallback<PayQryRefundProductOut> onPayQryRefundProduct);

    /**
     * Sends the channel receipt and token with the order's count, currency and float amount; the
     * outcome arrives as a NetResultBean.
     */
    public  void submitOrder(String channelId

            , String channelToken

            , String orderNo

            , String channelUserId

            , int payCount

            , String currency

            , String receiptInfo

            ,float amount

            , String lotties

            , String channelAppId
            , int OsType
            ,  PayCallback<NetResultBean> doPayResult);

    public void queryOrder(String bill_no
            , PayCallback<NetResultBean> doPayResult);


    public  void bindAccount(String orderNo

            ,String userId

            ,String userName

            , PayCallback<NetResultBean> doResult);


    /**
     * Unlike the other order calls, the result comes through PayVerifyCallback typed to
     * PayVerifyOrderNoResponse, and isGuestVerify is an int, not a boolean.
     */
    public  void verifyOrder(String channelId

            , String channelToken

            , String orderNo

            , String channelUserId

            , int OsType

            , String extJson

            , int isGuestVerify

            , String bindKey

            ,  PayVerifyCallback<PayVerifyOrderNoResponse> doResult);

    public  void queryPayResult(String channelId

            , String channelToken

            , String orderNo

            , String bindKey

            , String extJson

            , PayCallback<NetResultBean> doPayResult);


    /**
     * Like startPayment, this uses a raw PayCallback, so the result has no declared type.
     */
    public  void cancelOrder(String orderNo
            ,int cancelCode
            ,PayCallback payResultListener);
}
