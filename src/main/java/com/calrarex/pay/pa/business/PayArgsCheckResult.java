/*
 * Defines the integer result codes reported when a payment order's arguments are checked, and
 * carries one outcome as a code plus message. The codes are public constants: 0 means the check
 * passed, codes 1000 to 1014 name a failed check, and 8888 marks a result not yet initialised. A
 * caller fills an instance through setCode and setMessage and reads it back with the getters.
 */
package com.calrarex.pay.pa.business;

/**
 * 订单信息校验结果码
 */
public class PayArgsCheckResult {

    /**
     * Sits outside the 0 and 1000–1014 ranges, so it cannot be mistaken for either a pass or a
     * specific failed check.
     */
    public static final int NOT_INIT =8888;

    /**
     * 验证通过
     */
    public static final int CHECK_RESULT_OK = 0;
    /**
     * 参数为null
     */
    public static final int CHECK_RESULT_NULL = 1000;
    /**
     * 支付回调为null
     */
    public static final int CHECK_RESULT_PAY_CALLBACK_NULL = 1001;
    /**
     * 无效金额
     */
    public static final int CHECK_RESULT_PAY_INVALID_AMOUNT = 1002;
    /**
     * 无效 游戏appId
     */
    public static final int CHECK_RESULT_PAY_INVALID_APP_ID = 1003;
    /**
     * 无效 游戏名称
     */
    public static final int CHECK_RESULT_PAY_INVALID_APP_NAME = 1004;
    /**
     * 无效 orderId ，游戏侧订单号
     */
    public static final int CHECK_RESULT_PAY_INVALID_ORDER_ID = 1005;
    /**
     * 无效 游戏侧用户Id
     */
    public static final int CHECK_RESULT_PAY_INVALID_APP_USER_ID = 1006;
    /**
     * 无效 游戏侧玩家昵称
     */
    public static final int CHECK_RESULT_PAY_INVALID_APP_USER_NAME = 1007;
    /**
     * 无效 通知地址
     */
    public static final int CHECK_RESULT_PAY_INVALID_NOTIFY_URI = 1008;
    /**
     * 无效下单用户的openUid
     */
    public static final int CHECK_RESULT_PAY_INVALID_OPEN_UID = 1009;
    /**
     * 无效产品ID
     */
    public static final int CHECK_RESULT_PAY_INVALID_PRODUCT_ID = 1010;
    /**
     * 无效产品名称
     */
    public static final int CHECK_RESULT_PAY_INVALID_PRODUCT_NAME = 1011;
    /**
     * 无效 appKey
     */
    public static final int CHECK_RESULT_PAY_INVALID_APP_KEY = 1012;
    /**
     * 无效 app私钥
     */
    public static final int CHECK_RESULT_PAY_INVALID_APP_PRIVATE_KEY = 1014;

    /**
     * Takes the value 1013, which the other constants skip between 1012 and 1014; any new code
     * must avoid reusing it.
     */
    public static final int CHECK_NOT_REALNAME = 1013;

    /**
     * Holds no explicit initial value, so a new instance reports 0, the same as CHECK_RESULT_OK,
     * until setCode is called.
     */
    private int code;

    private String message;

    public int getCode() {
        return code;
    }

    /**
     * Stores any int unchecked, so values outside the declared constants are accepted.
     */
    public void setCode(int result) {
        this.code = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
