/*
 * Adds no members, so all handling comes from the inherited payment callback activity.
 */
package danmu.xaxige.com.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity{

}
