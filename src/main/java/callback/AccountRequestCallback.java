/*
 * One method per outcome. Only success carries a LoginResultBean, and offLine takes no arguments.
 */
package callback;

import com.common.account.bean.LoginResultBean;

/**
 * The answer of an account server request (com.common.account.utils.AccountRequest): success
 * with the server's result, failure with its code and message, or offline when the server no
 * longer knows the session's token.
 */
public interface AccountRequestCallback {

    void offLine();

    void onFail(String code, String msg);

    void onSuccess(LoginResultBean loginResultBean);
}
